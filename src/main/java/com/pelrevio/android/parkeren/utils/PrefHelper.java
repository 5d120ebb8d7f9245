package com.pelrevio.android.parkeren.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrevio.android.parkeren.PelreVioApplication;
import com.pelrevio.android.parkeren.entity.CategoryEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Static access to the app's default preferences. A car location or comment is stored with the
 * time it was set, so the newer of the two can be chosen.
 */
public class PrefHelper {

	private static final String LAST_APP_VERSION = "LAST_APP_VERSION";
	private static final String MY_CAR_LAT = "MY_CAR_LAT";
	private static final String MY_CAR_LNG = "MY_CAR_LNG";
	private static final String MY_CAR_LATLNG_LAST_UPDATED = "MY_CAR_LATLNG_LAST_UPDATED";
	private static final String MY_CAR_COMMENT = "MY_CAR_COMMENT";
	private static final String MY_CAR_COMMENT_LAST_UPDATED = "MY_CAR_COMMENT_LAST_UPDATED";
	private static final String SELECTED_CATEGORIES = "SELECTED_CATEGORIES";

	private PrefHelper() {
	}

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(PelreVioApplication.getInstance());
	}

	/**
	 * @return the version stored by the last start, or null before the first one
	 */
	public static String getLastAppVersion() {
		return getPreferences().getString(LAST_APP_VERSION, null);
	}

	public static void setLastAppVersion(String version) {
		getPreferences().edit().putString(LAST_APP_VERSION, version).commit();
	}

	/**
	 * Doubles are kept as their long bits, so no precision is lost.
	 */
	public static void setMyCarLatLng(double lat, double lng) {
		getPreferences().edit().putLong(MY_CAR_LAT, Double.doubleToLongBits(lat))
				.putLong(MY_CAR_LNG, Double.doubleToLongBits(lng))
				.putLong(MY_CAR_LATLNG_LAST_UPDATED, new Date().getTime()).commit();
	}

	/**
	 * @return latitude and longitude, or nulls when never set
	 */
	public static Double[] getMyCarLatlng() {
		SharedPreferences preferences = getPreferences();
		if (!preferences.contains(MY_CAR_LAT)) {
			return new Double[] { null, null };
		}
		return new Double[] { Double.longBitsToDouble(preferences.getLong(MY_CAR_LAT, 0)),
				Double.longBitsToDouble(preferences.getLong(MY_CAR_LNG, 0)) };
	}

	/**
	 * @return the time the coordinates were set, 0 when never
	 */
	public static long getMyCarLatLngLastUpdated() {
		return getPreferences().getLong(MY_CAR_LATLNG_LAST_UPDATED, 0);
	}

	public static void setMyCarComment(String comment) {
		getPreferences().edit().putString(MY_CAR_COMMENT, comment)
				.putLong(MY_CAR_COMMENT_LAST_UPDATED, new Date().getTime()).commit();
	}

	public static String getMyCarComment() {
		return getPreferences().getString(MY_CAR_COMMENT, "");
	}

	/**
	 * @return the time the comment was set, 0 when never
	 */
	public static long getMyCarCommentLastUpdated() {
		return getPreferences().getLong(MY_CAR_COMMENT_LAST_UPDATED, 0);
	}

	/**
	 * @return the stored categories in declaration order; every category before any was stored
	 */
	public static ArrayList<CategoryEnum> getSelectedCategories() {
		Set<String> ids = getPreferences().getStringSet(SELECTED_CATEGORIES, null);
		if (ids == null) {
			return new ArrayList<CategoryEnum>(Arrays.asList(CategoryEnum.values()));
		}
		ArrayList<CategoryEnum> categories = new ArrayList<CategoryEnum>();
		for (CategoryEnum category : CategoryEnum.values()) {
			if (ids.contains(category.id)) {
				categories.add(category);
			}
		}
		return categories;
	}

	/**
	 * A null list leaves the stored categories as they are.
	 */
	public static void setSelectedCategories(ArrayList<CategoryEnum> categories) {
		if (categories == null) {
			return;
		}
		Set<String> ids = new HashSet<String>();
		for (CategoryEnum category : categories) {
			ids.add(category.id);
		}
		getPreferences().edit().putStringSet(SELECTED_CATEGORIES, ids).commit();
	}
}
