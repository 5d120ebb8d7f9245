package com.pelrevio.android.parkeren.utils;

/**
 * Keys and analytics event names shared by the screens and services.
 */
public class PelrevioUtils {

	/**
	 * Placeholder: the places search key is not part of the source.
	 */
	public static final String GOOGLE_PLACES_PROD_KEY = "GOOGLE_PLACES_KEY";

	private PelrevioUtils() {
	}

	public static class FlurryAnalytics {
		public static final String FA_STARTUP = "Startup";
		public static final String FA_SEARCHKEYWORD = "SearchKeyword";
	}
}
