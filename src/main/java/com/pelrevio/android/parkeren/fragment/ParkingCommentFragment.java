package com.pelrevio.android.parkeren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import be.pelrevio.android.parkeren.R;

/**
 * Asks where the car is parked when no location is known; the text goes to the hosting activity
 * through Callback.
 */
public class ParkingCommentFragment extends DialogFragment {

	public static final String TAG = ParkingCommentFragment.class.getName();
	private Callback mcallback;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText comment = new EditText(getActivity());
		comment.setHint(R.string.findmycar_comment_hint);

		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.findmycar_comment_title)
		.setView(comment)
		.setPositiveButton(R.string.findmycar_comment_save, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mcallback.onSave(comment.getText().toString().trim());
			}
		})
		.setNegativeButton(android.R.string.cancel, null)
		.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callback.
		mcallback = (Callback) activity;
	}

	public interface Callback {
		void onSave(String comment);
	}
}
