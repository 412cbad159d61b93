/*
 * Decodes an image file off the UI thread, gives the bitmap to the subclass's addBmpToCache and
 * shows it in the target ImageView. The view is set only if its current drawable is a
 * LoadedDrawable that points back at this same task. A recycled view that has since asked for
 * another image therefore keeps the newer request's drawable.
 */
package de.teldatix.android.eyeguidecf.views.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public abstract class ImageGalleryLoaderTask extends AsyncTask<String, Void, Bitmap> {
	private final SoftReference<ImageView> imageViewReference;
	private String url;

	public ImageGalleryLoaderTask(ImageView imageView) {
		imageViewReference = new SoftReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... urlString) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		// Keeps one pixel in four in each direction, so a 2000x1600 file gives about a 500x400
		// bitmap, a sixteenth of the memory.
		options.inSampleSize = 4;

		url = urlString[0];
		// decodeFile returns null for a missing or undecodable file, and that null is passed on to
		// addBmpToCache.
		return BitmapFactory.decodeFile(url, options);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
		}
		addBmpToCache(bitmap);

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			// Gives null when the soft reference was cleared or the view shows some other
			// drawable; then this == loaderTask is false and the null view is never used.
			ImageGalleryLoaderTask loaderTask = getImageGalleryLoaderTask(imageView);
			if (this == loaderTask) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	protected abstract void addBmpToCache(Bitmap bitmap);

	private static ImageGalleryLoaderTask getImageGalleryLoaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof LoadedDrawable) {
				final LoadedDrawable loadedDrawable = (LoadedDrawable) drawable;
				return loadedDrawable.getLoaderTask();
			}
		}
		return null;
	}
}
