package de.teldatix.android.eyeguidecf.views.helper;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Shows the tapped picture note of a gallery large in a dialog. The gallery item's tag holds the
 * picture's file path; a tap on the picture closes the dialog.
 */
public class ImageGalleryOnClickListener implements AdapterView.OnItemClickListener {

	private final GalleryImageLoader imageLoader = new GalleryImageLoader();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view.getTag() instanceof String) {
			final Dialog dialog = new Dialog(parent.getContext());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(true);

			final ImageView imageView = new ImageView(parent.getContext());
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(imageView);

			// The picture is decoded off the UI thread; a black placeholder shows meanwhile.
			imageLoader.loadImage((String) view.getTag(), imageView);
			dialog.show();
		}
	}
}
