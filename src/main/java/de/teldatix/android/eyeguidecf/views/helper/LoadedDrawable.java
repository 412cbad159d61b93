/*
 * Acts as a black placeholder drawable that holds a soft reference to the loader task filling its
 * ImageView. getLoaderTask returns null once that reference is cleared.
 */
package de.teldatix.android.eyeguidecf.views.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.SoftReference;

public class LoadedDrawable extends ColorDrawable {
	private final SoftReference<ImageGalleryLoaderTask> loaderReference;

	public LoadedDrawable(ImageGalleryLoaderTask loaderTask) {
		super(Color.BLACK);
		loaderReference = new SoftReference<ImageGalleryLoaderTask>(loaderTask);
	}

	public ImageGalleryLoaderTask getLoaderTask() {
		return loaderReference.get();
	}
}
