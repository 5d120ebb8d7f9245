package com.pelrevio.android.parkeren.activity;

import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

/**
 * Base for the screens that use the location client: it is connected while the screen is
 * started. Screens override onConnected to act once it is.
 */
public class LocationAwareActivity extends PelreVioBaseActivity implements
		GooglePlayServicesClient.ConnectionCallbacks {

	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocationClient = new LocationClient(this, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mLocationClient.connect();
	}

	@Override
	protected void onStop() {
		mLocationClient.disconnect();
		super.onStop();
	}

	/**
	 * True when Google Play services are there to give a location client.
	 */
	public boolean isGooglePlayServicesConnected() {
		return mLocationClient != null;
	}

	public LocationClient getLocationClient() {
		return mLocationClient;
	}

	@Override
	public void onConnected(Bundle dataBundle) {
	}

	@Override
	public void onDisconnected() {
	}
}
