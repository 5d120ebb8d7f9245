/*
 * Base activity that gives screens the shared menu and keeps the stored garage data in step with
 * downloads. getLocations queues a GetLocationsService on the application's operations queue. On
 * success, onGetLocationsServiceFinished replaces the stored garages and opening hours, records
 * the update time and messages dynamicHandler. dynamicHandler clears the available-space column
 * and queues a GetDynamicsService when the last dynamic update is old enough. On failure,
 * locationHandler retries a minute later.
 */
package com.pelrevio.android.parkeren.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.PelreVioApplication;
import com.pelrevio.android.parkeren.data.PelreVioContract;
import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.entity.OpeningHours;
import com.pelrevio.android.parkeren.services.GetDynamicsService;
import com.pelrevio.android.parkeren.services.GetLocationsService;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class PelreVioBaseActivity extends FragmentActivity implements
		GetLocationsService.GetLocationsServiceListener {
	private static final String TAG = PelreVioBaseActivity.class.getSimpleName();
	protected static final long MILISECONDSPERDAY = 1000 * 60 * 60 * 24;
	protected static final long MILISECONDSPERMINUTE = 1000 * 60;

	protected static final String LAST_UPDATE_DATE = "LAST_UPDATE_DATE";
	public static final String LAST_DYNAMIC_UPDATE_DATE = "LAST_DYNAMIC_UPDATE_DATE";
	private SharedPreferences app_preferences;
	private ContentResolver currentContentResolver;
	private Dialog dialog;

	/**
	 * Posted by the failure callback. Without a connection the message is dropped, which ends the
	 * retry chain until something calls getLocations again.
	 */
	public Handler locationHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isNetworkAvailable(PelreVioBaseActivity.this)) {
				getLocations();
			}
		}
	};

	public Handler dynamicHandler = new Handler() {
		public void handleMessage(Message msg) {
			long previousUpdated = app_preferences.getLong(
					LAST_DYNAMIC_UPDATE_DATE, 0);

			long currentTime = new Date().getTime();
			// Integer division counts whole minutes only. For example, 200,000 ms since the last
			// update gives 3, which is not above 3, so at least four full minutes must pass. With
			// no stored date the default 0 gives a huge diff, so a refresh runs.
			long diff = (currentTime - previousUpdated) / MILISECONDSPERMINUTE;
			// Only refresh the dynamics when they are older than three minutes
			if (diff > 3) {
				// The clearing runs even without a network, so the screens then show no available
				// spaces until a later refresh succeeds.
				clearDynamics();
				if (isNetworkAvailable(PelreVioBaseActivity.this)) {
					getDynamics();
				}
			}
		}
	};

	/**
	 * The preferences and resolver set here are read by both handlers and by the download
	 * callback, so those must not run before onCreate.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);

		currentContentResolver = getContentResolver();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.home:
			item.setIcon(R.drawable.ihome);
			Intent intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP reuses an existing HomeActivity in the task and closes the activities
			// stacked above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.refresh:
			item.setIcon(R.drawable.refresh_btn);
			// A manual refresh goes through the same minute check, so pressing it again within
			// that window does nothing.
			dynamicHandler.sendEmptyMessage(0);
			break;
		case R.id.parking:
			Intent findCar = new Intent(this, FindMyCarActivity.class);
			startActivity(findCar);
			break;

		case R.id.info:
			Intent contactUsIntent = new Intent(this, CustomerDeskActivity.class);
			startActivity(contactUsIntent);
			break;


		default:
			break;
		}
		// The superclass result is returned for every item, whether or not the switch handled it.
		return super.onOptionsItemSelected(item);
	}

	private void getDynamics() {
		GetDynamicsService dynamicsRunnable = new GetDynamicsService(
				getApplicationContext());
		PelreVioApplication.operationsQueue.execute(dynamicsRunnable);
	}

	private void clearDynamics() {
		ContentValues values = new ContentValues();
		// With a null selection, every garage row gets an empty available-space value.
		// notifyChange then tells observers of the garage URI to reload.
		values.put(PelreVioContract.Locations.COL_AVAILABLESPACES, "");
		getContentResolver().update(Garage.CONTENT_URI, values, null, null);
		getContentResolver().notifyChange(Garage.CONTENT_URI, null);
	}

	public void getLocations() {
		GetLocationsService locationsService = new GetLocationsService();

		locationsService.setListener(this);
		PelreVioApplication.operationsQueue.execute(locationsService);
	}

	@Override
	public void onGetLocationsServiceFinished(ArrayList<Garage> garagesCollection) {
		// The array matches the list size, or is empty when the list is null.
		ContentValues[] garageContentValues = new ContentValues[garagesCollection == null ? 0
				: garagesCollection.size()];
		
		ContentValues[] openingHoursContentValues;
		
		LinkedList<ContentValues> openingHoursCollection = new LinkedList<ContentValues>();

		// A null or empty download leaves the stored data untouched, but the update date below is
		// still written.
		if (garagesCollection != null && garagesCollection.size() > 0) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this)
					.edit();
			// Removing the dynamic date makes the check at the end of this method see 0, so fresh
			// garages always get their dynamics fetched right away.
			edit.remove(LAST_DYNAMIC_UPDATE_DATE);

			edit.commit();
			ArrayList<OpeningHours> openingHoursList;
			// All garage rows are deleted before the insert, so the table holds only this
			// download.
			currentContentResolver.delete(Garage.CONTENT_URI, null, null);

			Garage locationDetail;
			for (int i = 0; i < garagesCollection.size(); i++) {
				locationDetail = garagesCollection.get(i);

				openingHoursList = locationDetail.getOpeningHoursList();
				if (openingHoursList != null && openingHoursList.size() > 0) {
					for (int j = 0; j < openingHoursList.size(); j++) {
						openingHoursCollection.add(openingHoursList
								.get(j).getOpeningHoursContentValue());
					}
				}

				garageContentValues[i] = garagesCollection.get(i)
						.getLocationsContentValue();

			}
			
			// Opening hours from every garage are flattened into one array, so they go in with a
			// single bulk insert.
			openingHoursContentValues = openingHoursCollection.toArray(new ContentValues[0]);
			
			currentContentResolver.bulkInsert(OpeningHours.CONTENT_URI,
					openingHoursContentValues);
			
			currentContentResolver.bulkInsert(Garage.CONTENT_URI,
					garageContentValues);
		}
		SharedPreferences.Editor edit = app_preferences.edit();
		edit.putLong(LAST_UPDATE_DATE, new Date().getTime());
		edit.commit();

		dynamicHandler.sendEmptyMessage(0);

	}

	@Override
	public void onGetLocationsServiceFailed(int code) {
		// A failure retries the download a minute later, for as long as a network connection is
		// reported.
		locationHandler.sendEmptyMessageDelayed(0, MILISECONDSPERMINUTE);

	}

	/**
	 * Static so it can be used with any Context. It returns true only when an active network
	 * exists and reports itself connected.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Checks only the network location provider; a missing LocationManager gives false.
	 */
	public boolean checkNetworkStatus() {
		LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		return LocationManager.NETWORK_PROVIDER != null
				&& mLocationManager != null
				&& mLocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * True when either the GPS or the network location provider is enabled.
	 */
	public boolean isSomeLocationProviderEnabled() {
		LocationManager locationManager = (LocationManager) getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
