/*
 * Holds the SQL text and the table and column names for the two tables of the local database,
 * locations and openinghours, so the provider's create, drop and query code share one set of
 * names. Each nested class names one table and its columns, and the SQL strings are built from
 * those constants.
 */
package com.pelrevio.android.parkeren.data;

import android.provider.BaseColumns;

/**
 * Define different SQL strings for the query to create the required tables.
 * 
 */
public final class PelreVioContract {
	/**
	 * Private so the class stays a holder of constants and is never instantiated.
	 */
	private PelreVioContract() {
	}

	/**
	 * Every column except _id is declared text, so coordinates, space counts and height come back
	 * as strings. Changing any name or type here also needs DATABASE_VERSION raised in
	 * PelrevioProvider, or existing databases keep the old table.
	 */
	public static final String SQL_CREATE_TABLE_LOCATIONS = "CREATE TABLE IF NOT EXISTS " + Locations.TABLE_NAME
			+ " ( " + Locations._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Locations.COL_NAME + " text, "
			+ Locations.COL_ADDRESS + " text, " + Locations.COL_ZIPCODE + " text, " + Locations.COL_CITY + " text, "
			+ Locations.COL_COUNTRY + " text, " + Locations.COL_PHONE + " text, " + Locations.COL_AVAILABLESPACES
			+ " text, " + Locations.COL_TOTALSPACE + " text, " + Locations.COL_MAXHEIGHT + " text, "
			+ Locations.COL_IDENTIFIER + " text, " + Locations.COL_LATITUDE + " text, " + Locations.COL_LONGITUDE
			+ " text, " + Locations.COL_PAYMENTMETHODS + " text" + " " + " );";

	/**
	 * As in the locations table, every column but _id is text, so day and times are stored and
	 * read back as strings.
	 */
	public static final String SQL_CREATE_TABLE_OPENINGHOURS = "CREATE TABLE IF NOT EXISTS "
			+ OpeningHours.TABLE_NAME + " ( " + OpeningHours._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ OpeningHours.COL_DYNAMICID + " text, " + OpeningHours.COL_DAY + " text, "
			+ OpeningHours.COL_CLOSINGTIME + " text, " + OpeningHours.COL_OPENINGTIME + " text"
			+ " " + " );";
	/**
	 * Both drop statements use IF EXISTS, so they also succeed on a database where a table was
	 * never created.
	 */
	public static final String SQL_DROP_TABLE_LOCATIONS = "DROP TABLE IF EXISTS " + Locations.TABLE_NAME;
	public static final String SQL_DROP_TABLE_OPENINGHOURS = "DROP TABLE IF EXISTS " + OpeningHours.TABLE_NAME;

	/**
	 * BaseColumns supplies _ID, whose value "_id" becomes the autoincrement key in the create
	 * statement.
	 */
	public static abstract class Locations implements BaseColumns {
		public static final String TABLE_NAME = "locations";
		public static final String COL_NAME = "name";
		public static final String COL_ADDRESS = "address";
		public static final String COL_CITY = "city";
		public static final String COL_COUNTRY = "country";
		public static final String COL_ZIPCODE = "zipcode";
		public static final String COL_IDENTIFIER = "identifier";
		public static final String COL_AVAILABLESPACES = "availablespaces";
		public static final String COL_TOTALSPACE = "totalspace";
		/**
		 * Latitude and longitude are stored in columns named xcordinate and ycordinate, so raw SQL
		 * and projections must use these stored names, which differ from the constant names.
		 */
		public static final String COL_LATITUDE = "xcordinate";
		public static final String COL_LONGITUDE = "ycordinate";
		public static final String COL_MAXHEIGHT = "maxheight";
		public static final String COL_PHONE = "phone";
		public static final String COL_PAYMENTMETHODS = "paymentmethods";

	}

	/**
	 * Shares its simple name with the entity class that PelrevioProvider imports, so code using
	 * both must qualify one of them.
	 */
	public static abstract class OpeningHours implements BaseColumns {
		public static final String TABLE_NAME = "openinghours";
		public static final String COL_DYNAMICID = "dynamicId";
		public static final String COL_DAY = "day";
		public static final String COL_CLOSINGTIME = "closingtime";
		public static final String COL_OPENINGTIME = "openingtime";
	}
}
