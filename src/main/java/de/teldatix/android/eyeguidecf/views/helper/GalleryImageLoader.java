/*
 * Shows images in ImageViews from an in-memory cache of soft-referenced bitmaps, or else through a
 * background ImageGalleryLoaderTask. On a cache miss the view first gets a black LoadedDrawable
 * that points at its task, so the task can later check that the view still wants its result. The
 * task's addBmpToCache callback then stores the decoded bitmap under the requested path.
 */
package de.teldatix.android.eyeguidecf.views.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public class GalleryImageLoader {
	private String pathName;
	private final LinkedHashMap<String, SoftReference<Bitmap>> cache = new LinkedHashMap<String, SoftReference<Bitmap>>(4, 0.75f, true);

	public void loadImage(final String imagePath, ImageView imageView) {
		pathName = imagePath;

		// A key can remain while its soft reference has been cleared, so the reference and its
		// bitmap are both checked; if either is gone, the image is decoded again.
		if (cache.containsKey(imagePath) && cache.get(imagePath) != null && cache.get(imagePath).get() != null) {
			imageView.setImageBitmap(cache.get(imagePath).get());
		} else {
			ImageGalleryLoaderTask ilt = new ImageGalleryLoaderTask(imageView) {
				@Override
				protected void addBmpToCache(Bitmap bitmap) {
					// cache under the path this task loaded, not the most recently requested one
					addImageToCache(imagePath, bitmap);
				}
			};
			LoadedDrawable ld = new LoadedDrawable(ilt);
			imageView.setImageDrawable(ld);
			ilt.execute(imagePath);
		}
	}

	/**
	 * Stores the bitmap under pathName, which the latest loadImage call set.
	 */
	protected void addImageToCache(Bitmap bitmap) {
		addImageToCache(pathName, bitmap);
	}

	private void addImageToCache(String path, Bitmap bitmap) {
		// Null bitmaps from failed decodes are dropped, so they are never cached.
		if (bitmap != null) {
			synchronized (cache) {
				cache.put(path, new SoftReference<Bitmap>(bitmap));
			}
		}
	}
}
