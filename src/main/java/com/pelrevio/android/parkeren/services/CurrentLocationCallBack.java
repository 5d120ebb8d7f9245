/*
 * Receives the result of a location search: a Location on success, or one of the three reason
 * codes below on failure.
 */
package com.pelrevio.android.parkeren.services;

import android.location.Location;

public interface CurrentLocationCallBack
{
	static public final int NO_LOCATION_SERVICE = 1;
	static public final int NO_INTERNET_SERVICE = 2;
	static public final int NO_LOCATION_YET = 3;

	void locationResponseFailed(int reason);

	void locationResponseSuccess(Location location);
}
