/*
 * Finds the device position from the network and GPS providers and reports it through
 * CurrentLocationCallBack. searchLocation reports any cached fix at once, then registers listeners
 * that each remove themselves after their first update, so the callback can fire several times,
 * first from cache and later from live updates. When nothing is cached, it reports a failure code
 * instead. abondonSearchLocation removes both listeners to stop pending updates.
 */
package com.pelrevio.android.parkeren.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelrevio.android.parkeren.services.CurrentLocationCallBack;

/**
 * Searches for current location and gives response via
 * {@link CurrentLocationCallBack}
 * 
 * @see CurrentLocationCallBack
 * 
 */
public class CurrentLocation {

	private static final String TAG = "CurrentLocation";
	private Activity mActivity;

	private CurrentLocationCallBack mCurrentLocationCallBack;

	public double currentLatitude;
	public double currentLongitude;

	public CurrentLocation(Activity pActivity,
			CurrentLocationCallBack pCurrentLocationCallBack) {
		mActivity = pActivity;
		this.mCurrentLocationCallBack = pCurrentLocationCallBack;
	}

	private LocationManager mLocationManager;
	private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onLocationChanged(Location location) {

			setCurrentLocation(location);
			// mLocationManager is set by searchLocation before this listener is registered;
			// removing the listener here makes it deliver only one fix.
			mLocationManager.removeUpdates(this);
		}
	};

	private LocationListener mNetworkLocationListener = new LocationListener() {

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onLocationChanged(Location location) {

			setCurrentLocation(location);
			mLocationManager.removeUpdates(this);
		}
	};

	public void searchLocation() {

		boolean isLocationRequested = false;

		mLocationManager = (LocationManager) mActivity
				.getSystemService(Context.LOCATION_SERVICE);

		Location networkLocation = null;
		Location gpsLocation = null;

		// A cached network fix is reported immediately, and network updates are requested only
		// when there is no cached fix.
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			networkLocation = mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			setCurrentLocation(networkLocation);
			if (networkLocation == null) {
				// Minimum time 0 and distance 0 ask for updates as often as the provider gives
				// them; without a Looper argument, updates arrive on the calling thread's Looper,
				// so this must run on a thread that has one.
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0.0f,
						mNetworkLocationListener);
				isLocationRequested = true;
			}
		}

		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			gpsLocation = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			// Example: with a network fix at time 1000 and a GPS fix at 900, the GPS fix is not
			// reported because it is older; GPS updates are still requested whenever the provider
			// is enabled, even if a cached fix exists.
			if (gpsLocation != null
					&& (networkLocation == null || (gpsLocation.getTime() > networkLocation
							.getTime()))) {
				setCurrentLocation(gpsLocation);
			}
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0.0f, mLocationListener);
			isLocationRequested = true;

		}

		// No cached fix and no request can only mean both providers are disabled, so this reports
		// NO_LOCATION_SERVICE; with a request pending it reports NO_LOCATION_YET, and a success
		// may still follow.
		if (networkLocation == null && gpsLocation == null && !isLocationRequested) {
			mCurrentLocationCallBack
					.locationResponseFailed(CurrentLocationCallBack.NO_LOCATION_SERVICE);
		} else if (networkLocation == null && gpsLocation == null && isLocationRequested) {
			mCurrentLocationCallBack.locationResponseFailed(CurrentLocationCallBack.NO_LOCATION_YET);
		}

	}

	/**
	 * Null fixes are dropped here, so locationResponseSuccess only ever receives a non-null
	 * Location.
	 */
	private void setCurrentLocation(Location location) {
		if (location != null) {
			mCurrentLocationCallBack.locationResponseSuccess(location);
		}
	}

	/**
	 * Does nothing before searchLocation has run, because mLocationManager is still null then.
	 */
	public void abondonSearchLocation() {
		if ((mLocationManager != null) && (mLocationListener != null)) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		if ((mLocationManager != null) && (mNetworkLocationListener != null)) {
			mLocationManager.removeUpdates(mNetworkLocationListener);
		}
	}
}
