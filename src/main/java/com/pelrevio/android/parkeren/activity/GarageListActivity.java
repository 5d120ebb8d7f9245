/*
 * Lists garages either near the device or matching a keyword, depending on the SEARCH_MODE extra,
 * through a NearestPlaceAdapterCursor. In near mode the list waits for a location: onResume starts
 * a CurrentLocation search, and locationResponseSuccess stores the fix and repopulates. Location
 * failures clear the list and reveal a hint view. A content observer registered in onResume and
 * removed in onPause repopulates the list when garage data changes. Tapping a row opens
 * GarageInfoActivity with that Garage, and the card opens MapsActivity.
 */
package com.pelrevio.android.parkeren.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.services.CurrentLocationCallBack;
import com.pelrevio.android.parkeren.utils.CurrentLocation;

import java.util.Comparator;

public class GarageListActivity extends LocationAwareActivity implements
		CurrentLocationCallBack {
	static final String TAG = "GarageListActivity";
	public static final String SEARCH_KEYWORD = "SEARCH_KEYWORD";
	public static final int SEARCHLOCATION_SCREENCODE = 0;
	public static final int NEARESTPLACE_SCREENCODE = 1;
	private TextView heading;
	private TextView title;
	private ListView placeList;
	ImageView card;
	String distanceBtwnLoc;
	String mSearchMode;
	String mSearchKeyword;
	Location mLocation;
	String invalidSearch = "";
	private CurrentLocation currentLocation;
	private NearestPlaceAdapterCursor mAdapter;
	private ContentObserver mGarageObserver;

	private String QPARKNEAR;
	private Garage garageObj;
	Comparator<Garage> comparator;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nearest_place);
		QPARKNEAR = getResources().getText(R.string.search_result_label_nearby)
				.toString();
		this.heading = (TextView) findViewById(R.id.heading);
		this.heading.setText(QPARKNEAR);
		this.title = (TextView) findViewById(R.id.title);
		this.title.setText(R.string.search_title);

		this.placeList = (ListView) findViewById(R.id.lw_NearestPlace);
		card = (ImageView) this.findViewById(R.id.card);
		invalidSearch = getString(R.string.general_error_message_no_search_results);

		// Callers must start this activity with extras that hold SEARCH_MODE, since getExtras() is
		// dereferenced directly.
		mSearchMode = this.getIntent().getExtras().getString(HomeActivity.SEARCH_MODE);

		if (HomeActivity.NEAR.equals(mSearchMode)) {
			mAdapter = new NearestPlaceAdapterCursor(this, this.placeList);
			// Near mode caps the adapter at 10 entries, while keyword mode passes 0 instead.
			mAdapter.setMaxListSize(10);
			placeList.setAdapter(mAdapter);
		} else if (HomeActivity.KEYWORD.equals(mSearchMode)) {
			mSearchKeyword = this.getIntent().getExtras()
					.getString(SEARCH_KEYWORD);
			mAdapter = new NearestPlaceAdapterCursor(this, this.placeList);
			mAdapter.setMaxListSize(0);
			placeList.setAdapter(mAdapter);
			// A missing keyword still attaches the list, but with a bare heading and a no-results
			// toast.
			if (mSearchKeyword != null) {
				this.heading.setText(getResources().getString(
						R.string.search_result_label_search_for)
						+ " " + mSearchKeyword.toUpperCase());
			} else {
				this.heading.setText(getResources().getString(
						R.string.search_result_label_search_for));
				Toast.makeText(this, invalidSearch, Toast.LENGTH_SHORT).show();
			}
		}
		placeList.setDivider(null);
		placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AdapterView.OnItemClickListener#onItemClick(android
			 * .widget.AdapterView, android.view.View, int, long)
			 */

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View selectedView, final int position, final long id) {
				// The adapter's items are Garage objects, passed on under GarageInfoActivity's
				// extra key.
				garageObj = (Garage) parent.getItemAtPosition(position);
				Intent nearestPlaceDetailsIntent = new Intent(
						GarageListActivity.this, GarageInfoActivity.class);
				nearestPlaceDetailsIntent.putExtra(GarageInfoActivity.EXTRA_GARAGE,
						garageObj);
				startActivity(nearestPlaceDetailsIntent);

			}

		});
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				// The map opens only while Google Play services are connected; otherwise the tap
				// does nothing.
				if (isGooglePlayServicesConnected()) {
					Intent mapIntent = new Intent(GarageListActivity.this,
							MapsActivity.class);
					mapIntent.putExtra(MapsActivity.LOCATION, mLocation);
					mapIntent.putExtra(HomeActivity.SEARCH_MODE, mSearchMode);
					// mLocation can still be null here in keyword mode or before the first fix
					// arrives.
					mapIntent.putExtra(MapsActivity.GARAGES, mAdapter.garageList);
					startActivity(mapIntent);
				}
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		dynamicHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (HomeActivity.NEAR.equals(mSearchMode)) {
			// A new search starts on every resume and is abandoned in onPause.
			currentLocation = new CurrentLocation(GarageListActivity.this, this);
			currentLocation.searchLocation();
		}

		// The handler is created on the UI thread, so observer callbacks and repopulation run
		// there.
		final Handler handler = new Handler();
		mGarageObserver = new ContentObserver(handler) {
			private Runnable updateRunner = new Runnable() {
				@Override
				public void run() {
					// This uses the same guard as locationResponseSuccess: in near mode nothing is
					// populated until a location is known.
					if (!HomeActivity.NEAR.equals(mSearchMode) || mLocation != null) {
						mAdapter.populateList();
					}
				}
			};

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.database.ContentObserver#onChange(boolean)
			 */
			@Override
			public void onChange(final boolean selfChange) {
				super.onChange(selfChange);
				// Removing the pending runnable before posting it again collapses a burst of
				// change notifications into one repopulation.
				handler.removeCallbacks(updateRunner);
				handler.post(updateRunner);
			}
		};
		this.getContentResolver().registerContentObserver(Garage.CONTENT_URI,
				true, mGarageObserver);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// This pairs with the registration in onResume, so changes made while paused do not touch
		// the list. A fresh observer is created on each resume.
		this.getContentResolver().unregisterContentObserver(mGarageObserver);
		if (currentLocation != null) {
			currentLocation.abondonSearchLocation();
		}
	}

	@Override
	public void locationResponseSuccess(final Location location) {
		this.mLocation = location;
		if (!HomeActivity.NEAR.equals(mSearchMode) || mLocation != null) {
			mAdapter.populateList();
		}
		if (this.mLocation != null) {
			// Both hint views are hidden, whichever failure revealed one earlier.
			this.findViewById(R.id.no_location_redirect).setVisibility(
					View.GONE);
			this.findViewById(R.id.no_location_yet).setVisibility(View.GONE);
			// The adapter is reattached because NO_LOCATION_SERVICE and NO_LOCATION_YET detach it.
			placeList.setAdapter(mAdapter);
		}
	}

	@Override
	public void locationResponseFailed(final int reason) {
		// NO_INTERNET_SERVICE only shows a toast and keeps the current list. The other two clear
		// the list and reveal their hint view.
		switch (reason) {
		case NO_INTERNET_SERVICE:
			Toast.makeText(this,
					getResources().getText(R.string.general_error_message_cannot_search_local_area),
					Toast.LENGTH_LONG).show();
			break;

		case NO_LOCATION_SERVICE:
			this.placeList.setAdapter(null);
			this.findViewById(R.id.no_location_redirect).setVisibility(
					View.VISIBLE);
			break;

		case NO_LOCATION_YET:
			this.placeList.setAdapter(null);
			this.findViewById(R.id.no_location_yet).setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Opens the search screen and finishes this one, so pressing back from the search screen does
	 * not return to these results.
	 */
	public void searchOnKeyword(final View v) {
		final Intent i = new Intent(GarageListActivity.this,
				SearchPlaceActivity.class);
		startActivity(i);
		finish();
	}
}
