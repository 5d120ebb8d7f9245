/*
 * Saves where the user parked and later routes back on foot. Saving stores the last known
 * location, or, when there is none, asks for a text comment through ParkingCommentFragment.
 * PrefHelper keeps both with timestamps. Finding uses whichever was saved more recently, and the
 * label shows the newer timestamp.
 */
package com.pelrevio.android.parkeren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.entity.DirectionModeEnum;
import com.pelrevio.android.parkeren.fragment.ParkingCommentFragment;
import com.pelrevio.android.parkeren.utils.AppUtils;
import com.pelrevio.android.parkeren.utils.PrefHelper;

import java.util.Date;

public class FindMyCarActivity extends LocationAwareActivity implements
		View.OnClickListener, ParkingCommentFragment.Callback {

	private View setMycar;
	private View findMycar;
	private TextView title;
	private TextView lastUpdated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_my_car);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.general_menu_parking);

		setMycar = findViewById(R.id.setMyCar);
		setMycar.setOnClickListener(this);
		findMycar = findViewById(R.id.findMyCar);
		findMycar.setOnClickListener(this);
		lastUpdated = (TextView) findViewById(R.id.lastUpdated);
		showLastUpdated();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setMyCar:
			setMyCar();
			break;
		case R.id.findMyCar:
			findMyCar();
			break;
		default:
			break;
		}
	}

	private void setMyCar() {
		// Nothing happens until Play services are connected.
		if (isGooglePlayServicesConnected()) {
			// First attempt to take using Google Location Service.
			Location location = getLocationClient().getLastLocation();
			if (location != null) {
				PrefHelper.setMyCarLatLng(location.getLatitude(), location.getLongitude());
				showLastUpdated();
				Toast.makeText(this, getResources().getText(R.string.findmycar_message_car_location_updated),
						Toast.LENGTH_SHORT).show();
			} else {
				// No location, so ask for a textual comment instead.
				ParkingCommentFragment fragment = new ParkingCommentFragment();
				fragment.show(getSupportFragmentManager(), ParkingCommentFragment.TAG);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean display = super.onCreateOptionsMenu(menu);
		menu.removeItem(R.id.refresh);
		return display;
	}

	@Override
	public void onSave(String comment) {
		// Null or empty comments are ignored, so an earlier saved place stays.
		if (comment != null && !comment.isEmpty()) {
			PrefHelper.setMyCarComment(comment);
			showLastUpdated();
			Toast.makeText(this, getResources().getText(R.string.findmycar_message_car_location_updated),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Goes to the parent activity instead of the previous screen in the back stack.
		NavUtils.navigateUpFromSameTask(this);
	}

	private void findMyCar() {
		if (isGooglePlayServicesConnected()) {
			// Use whichever of latlng or comment was set last, else show a
			// message.
			Double fromLat = null;
			Double fromLng = null;
			long locationLastSet = PrefHelper.getMyCarLatLngLastUpdated();
			long commentLastUpdated = PrefHelper.getMyCarCommentLastUpdated();

			// A timestamp of 0 means never saved. With the location saved at 1000 and the comment
			// at 2000, the comment dialog is shown; equal times also go to the comment.
			if (locationLastSet != 0 && locationLastSet > commentLastUpdated) {
				Double[] toLatlng = PrefHelper.getMyCarLatlng();
				Location location = getLocationClient().getLastLocation();
				// Without a current location the start coordinates stay null and are passed on as
				// null.
				if (location != null) {
					fromLat = location.getLatitude();
					fromLng = location.getLongitude();
				}
				AppUtils.showRouteInMap(this, fromLat, fromLng, toLatlng[0], toLatlng[1], null,
						DirectionModeEnum.WALKING);

			} else if (commentLastUpdated != 0) {
				// Shows the saved comment and offers a walking route to it, treated as a text
				// address.
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setMessage(
								getResources().getString(R.string.general_location,
										PrefHelper.getMyCarComment().trim()))
						.setPositiveButton(R.string.detail_Open_in_Maps,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										String toAddress = PrefHelper.getMyCarComment().trim();
										Double fromLat = null;
										Double fromLng = null;
										// The location is read again at click time, since it may
										// have changed while the dialog was open.
										Location location = getLocationClient().getLastLocation();
										if (location != null) {
											fromLat = location.getLatitude();
											fromLng = location.getLongitude();
										}
										AppUtils.showRouteInMap(FindMyCarActivity.this, fromLat, fromLng, toAddress,
												DirectionModeEnum.WALKING);
									}
								})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				Toast.makeText(this, getResources().getText(R.string.findmycar_message_location_not_set),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showLastUpdated() {
		long locationLastSet = PrefHelper.getMyCarLatLngLastUpdated();
		long commentLastUpdated = PrefHelper.getMyCarCommentLastUpdated();
		// Takes the newer of the two; the result is 0 only when neither was saved, which hides the
		// label.
		long lastUpdatedTime = Math.max(locationLastSet, commentLastUpdated);
		if (lastUpdatedTime > 0) {
			String formattedDate = AppUtils.getFormattedDate(new Date(lastUpdatedTime), "HH:mm  dd/MM/yyyy");
			lastUpdated.setText(getResources().getString(R.string.findmycar_msg_lastupdatedon, formattedDate));
			lastUpdated.setVisibility(View.VISIBLE);
		} else {
			lastUpdated.setVisibility(View.GONE);
		}

	}

}
