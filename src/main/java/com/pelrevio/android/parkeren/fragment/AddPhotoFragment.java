package com.pelrevio.android.parkeren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import be.pelrevio.android.parkeren.R;

/**
 * Offers the camera or the gallery as the source of a new photo; the choice goes to the hosting
 * activity through AddPhotoCallback.
 */
public class AddPhotoFragment extends DialogFragment {

	public static final String TAG = AddPhotoFragment.class.getName();
	private AddPhotoCallback mcallback;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] choices = new String[] { getString(R.string.add_photo_camera),
				getString(R.string.add_photo_gallery) };

		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.add_photo_title)
		.setItems(choices, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Row 0 is the camera, row 1 the gallery.
				if (which == 0) {
					mcallback.showCamera();
				} else {
					mcallback.showGallery();
				}
			}
		})
		.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement AddPhotoCallback.
		mcallback = (AddPhotoCallback) activity;
	}

	public interface AddPhotoCallback {
		void showCamera();

		void showGallery();
	}
}
