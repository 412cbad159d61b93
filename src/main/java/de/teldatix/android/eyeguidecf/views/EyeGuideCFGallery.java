/*
 * Implements a picture gallery whose long press opens a dialog to delete or share the currently
 * selected image. Each item view's tag holds the image file path. Deleting runs in an AsyncTask,
 * which removes the file and its database note, reloads the remaining picture notes, and installs
 * them through a new adapter. The overridden setAdapter notifies an optional
 * OnDataChangedListener, so that listener fires on every adapter change, including the one after a
 * deletion.
 */
package de.teldatix.android.eyeguidecf.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.adapters.ImageNotesGalleryAdapter;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.INotesEntity;
import de.teldatix.android.eyeguidecf.eular2012.R;

import java.io.File;

public class EyeGuideCFGallery extends Gallery {

	private OnDataChangedListener onDataChangedListener = null;

	private enum LongClickOptions {
		/**
		 * Each pos must match the item index in R.array.galleryLongClickOptions. Reordering that
		 * array means updating these values.
		 */
		DELETE(0), SEND1(1);

		private int pos;

		private LongClickOptions(int pos) {
			this.pos = pos;
		}

		public int getPos() {
			return pos;
		}
	}

	public EyeGuideCFGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EyeGuideCFGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EyeGuideCFGallery(Context context) {
		super(context);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		super.onLongPress(e);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle(R.string.choose_general);
		builder.setItems(R.array.galleryLongClickOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (LongClickOptions.DELETE.getPos() == item) {
					// The selected view is read when the dialog item is clicked, not when the long
					// press happened.
					deletePicture(getSelectedView());
				} else if (LongClickOptions.SEND1.getPos() == item) {
					sendPicture(getSelectedView());
				}
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void sendPicture(View sourceView) {
		if (sourceView.getTag()!=null){
			String path = (String) sourceView.getTag();
			File picFile = new File(path);
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/*");
			// Shares the image as a file Uri through a chooser, so the user picks the receiving
			// app.
			intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(picFile));
			getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.notes_share_image)));
		}
	}

	private void deletePicture(View selectedView) {
		if (selectedView.getTag() != null && selectedView.getTag() instanceof String) {
			final AsyncTask<String, Void, String[]> task = new AsyncTask<String, Void, String[]>() {
				@Override
				protected String[] doInBackground(String... paths) {
					/** get the persistent id from the second part of the path */
					String[] pathParts = paths[0].split("_");

					/** Load firmaNote */
					INotesEntity note = PublicDbDAO.INSTANCE.getCompanyByPersistentId(pathParts[1]);
					/** Load talkNote */
					if (note == null) {
						// The id is tried as a company first, then as a talk, then as a product,
						// and the first match is kept. For example, a path of "notes/pic_42_1.jpg"
						// splits on "_" into "notes/pic", "42" and "1.jpg", so "42" is the id
						// looked up.
						note = PublicDbDAO.INSTANCE.getTalkByPersistentId(pathParts[1]);
					}
					if (note == null) {
						note = PublicDbDAO.INSTANCE.getProductByPersistentId(pathParts[1]);
					}

					/** Delete picture and picture path in Db */
					File picFile = new File(paths[0]);
					// The file is removed before the note row, and the remaining notes are then
					// read back for the same entity.
					SDCard.INSTANCE.deleteFile(picFile);

					PrivateDbDAO.INSTANCE.deletePictureNote(paths[0], note);

					return PrivateDbDAO.INSTANCE.getPictureNotes(note);
				}

				// Runs on the UI thread. A null list hides the gallery, and any other list
				// replaces the adapter, which also notifies the listener.
				protected void onPostExecute(String[] result) {
					if (result != null) {
						EyeGuideCFGallery.this.setAdapter(new ImageNotesGalleryAdapter(result));
						setVisibility(View.VISIBLE);
					} else {
						setVisibility(View.GONE);
					}
				}
			};
			task.execute((String) selectedView.getTag());
		}
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		// Called after super.setAdapter so the listener already sees the new adapter.
		onDataChanged();
	}

	private void onDataChanged() {
		if(onDataChangedListener!=null){
			onDataChangedListener.onDataChanged();
		}
	}

	public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
		this.onDataChangedListener = onDataChangedListener;
	}

	public interface OnDataChangedListener{
		void onDataChanged();
	}
	
	
	
}
