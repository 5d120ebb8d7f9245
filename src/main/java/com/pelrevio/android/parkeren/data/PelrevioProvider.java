/*
 * Exposes the two local SQLite tables, locations and openinghours, to the rest of the app through
 * the content resolver. Each call matches the request URI against sUriMatcher, picks the table
 * from the match code, and runs the operation on a database opened through DBHelper, which builds
 * the schema from PelreVioContract. Insert, bulk insert and delete then post a change notification
 * on the matching entity's CONTENT_URI, and query registers its cursor for notifications on the
 * requested URI. An unknown URI throws in every operation except getType, which returns null.
 */
package com.pelrevio.android.parkeren.data;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.entity.OpeningHours;

import java.util.HashMap;

/**
 * This class descripes the different contentprovider actions and its
 * operations.
 * 
 */
public class PelrevioProvider extends ContentProvider {

	public final static String AUTHORITY = "be.pelrevio.android.parkeren.data.PelrevioProvider";
	private static final String DATABASE_NAME = "pelrevio.db";
	/**
	 * Any change of this number, up or down, makes DBHelper drop and recreate both tables, so all
	 * stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final int LOCATIONS = 1;
	private static final int OPENINGHOURS = 2;
	private DBHelper mOpenHelper;

	private static class DBHelper extends SQLiteOpenHelper {
		@SuppressWarnings("unused")
		private static final String TAG = "DBHelper";
		/**
		 * Kept so notifyChange can reach the content resolver.
		 */
		private Context mContext;

		DBHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		public void onCreate(final SQLiteDatabase db) {
			db.execSQL(PelreVioContract.SQL_CREATE_TABLE_LOCATIONS);
			db.execSQL(PelreVioContract.SQL_CREATE_TABLE_OPENINGHOURS);
		}

		/**
		 * No migration takes place: the old tables are dropped, opening hours before locations,
		 * and onCreate builds them empty, so going from version 3 to 4 discards every stored
		 * location.
		 */
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			db.execSQL(PelreVioContract.SQL_DROP_TABLE_OPENINGHOURS);
			db.execSQL(PelreVioContract.SQL_DROP_TABLE_LOCATIONS);
			onCreate(db);
		}

		/**
		 * Routed to onUpgrade so a lower version also rebuilds the schema; the default onDowngrade
		 * of SQLiteOpenHelper throws instead.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			onUpgrade(db, oldVersion, newVersion);
		}

		public void notifyChange(final Uri uri, ContentObserver observer) {
			mContext.getContentResolver().notifyChange(uri, observer);
		}
	}

	/**
	 * Only the exact paths locations and openinghours are registered, with no id pattern. A URI
	 * with an appended row id, such as the one insert returns, therefore gets NO_MATCH and is
	 * rejected.
	 */
	private static final UriMatcher sUriMatcher;

	/*
	 * Defines UriMatcher object to match the URIs for the Locations table
	 * and OpeningHours table.
	 */
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		sUriMatcher.addURI(AUTHORITY, PelreVioContract.Locations.TABLE_NAME, LOCATIONS);
		sUriMatcher.addURI(AUTHORITY, PelreVioContract.OpeningHours.TABLE_NAME, OPENINGHOURS);
	}

	/*
	 * Return the columns from the locations table
	 */
	private static HashMap<String, String> LocationProjectionMap;
	static {
		// Maps each column to itself. query sets this map only when projection is null, and
		// SQLiteQueryBuilder then selects every mapped column; the column order follows HashMap
		// iteration, so callers should read columns by name.
		LocationProjectionMap = new HashMap<String, String>();
		LocationProjectionMap.put(PelreVioContract.Locations._ID, PelreVioContract.Locations._ID);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_NAME, PelreVioContract.Locations.COL_NAME);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_ADDRESS, PelreVioContract.Locations.COL_ADDRESS);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_CITY, PelreVioContract.Locations.COL_CITY);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_COUNTRY, PelreVioContract.Locations.COL_COUNTRY);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_ZIPCODE, PelreVioContract.Locations.COL_ZIPCODE);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_AVAILABLESPACES, PelreVioContract.Locations.COL_AVAILABLESPACES);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_TOTALSPACE, PelreVioContract.Locations.COL_TOTALSPACE);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_LATITUDE, PelreVioContract.Locations.COL_LATITUDE);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_LONGITUDE, PelreVioContract.Locations.COL_LONGITUDE);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_MAXHEIGHT, PelreVioContract.Locations.COL_MAXHEIGHT);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_IDENTIFIER, PelreVioContract.Locations.COL_IDENTIFIER);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_PHONE, PelreVioContract.Locations.COL_PHONE);
		LocationProjectionMap.put(PelreVioContract.Locations.COL_PAYMENTMETHODS, PelreVioContract.Locations.COL_PAYMENTMETHODS);

	}

	/*
	 * Return the columns from the openinghours table
	 */
	private static HashMap<String, String> OpeningHoursMap;
	static {
		// Same identity mapping for the opening hours table, used by query in the same way.
		OpeningHoursMap = new HashMap<String, String>();
		OpeningHoursMap.put(PelreVioContract.OpeningHours._ID, PelreVioContract.OpeningHours._ID);
		OpeningHoursMap.put(PelreVioContract.OpeningHours.COL_DYNAMICID, PelreVioContract.OpeningHours.COL_DYNAMICID);
		OpeningHoursMap.put(PelreVioContract.OpeningHours.COL_DAY, PelreVioContract.OpeningHours.COL_DAY);
		OpeningHoursMap.put(PelreVioContract.OpeningHours.COL_OPENINGTIME, PelreVioContract.OpeningHours.COL_OPENINGTIME);
		OpeningHoursMap.put(PelreVioContract.OpeningHours.COL_CLOSINGTIME, PelreVioContract.OpeningHours.COL_CLOSINGTIME);

	}

	/**
	 * A null where deletes every row of the table. The notification goes to the entity's
	 * CONTENT_URI rather than to the passed uri, and is sent even when no row was deleted.
	 */
	@Override
	public int delete(final Uri uri, final String where, final String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case LOCATIONS:
			count = db.delete(PelreVioContract.Locations.TABLE_NAME, where, whereArgs);
			mOpenHelper.notifyChange(Garage.CONTENT_URI, null);
			break;
		case OPENINGHOURS:
			count = db.delete(PelreVioContract.OpeningHours.TABLE_NAME, where, whereArgs);
			mOpenHelper.notifyChange(OpeningHours.CONTENT_URI, null);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return count;
	}

	/**
	 * Both tables report a directory MIME type, since no single-row URI is matched.
	 */
	@Override
	public String getType(Uri uri) {
		String mimeType;
		switch (sUriMatcher.match(uri)) {
		case LOCATIONS:
			mimeType = "vnd.android.cursor.dir/vnd.pelrevio.locations";
			break;
		case OPENINGHOURS:
			mimeType = "vnd.android.cursor.dir/vnd.pelrevio.openinghours";
			break;
		default:
			mimeType = null;
			break;
		}
		return mimeType;
	}

	/**
	 * SQLiteDatabase.insert returns -1 on failure, so the result is then null while the change
	 * notification is still sent. On success the returned URI is the entity's CONTENT_URI with the
	 * new row id appended.
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		Uri insertedUri = null;
		switch (sUriMatcher.match(uri)) {

		case LOCATIONS:

			long rowId = db.insert(PelreVioContract.Locations.TABLE_NAME, null, values);
			if (rowId > 0) {
				insertedUri = ContentUris.withAppendedId(Garage.CONTENT_URI, rowId);
			}
			mOpenHelper.notifyChange(Garage.CONTENT_URI, null);
			break;
		case OPENINGHOURS:

			long rowId1 = db.insert(PelreVioContract.OpeningHours.TABLE_NAME, null, values);
			if (rowId1 > 0) {
				insertedUri = ContentUris.withAppendedId(OpeningHours.CONTENT_URI, rowId1);
			}
			mOpenHelper.notifyChange(OpeningHours.CONTENT_URI, null);
			break;
		default:
			throw new SQLException("Failed to insert row into " + uri);
		}
		return insertedUri;
	}

	/**
	 * All rows go in inside one transaction, committed only if the loop finishes without throwing;
	 * for an unknown URI the exception leaves the try, and finally ends the transaction without a
	 * commit. A failed row insert returns -1 without throwing, so that row is skipped yet still
	 * counted: 5 values with one rejected still return 5.
	 */
	@Override
	public int bulkInsert(final Uri uri, final ContentValues[] values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			db.beginTransaction();

			switch (sUriMatcher.match(uri)) {
			case LOCATIONS:
				for (ContentValues value : values) {

					db.insert(PelreVioContract.Locations.TABLE_NAME, null, value);
				}

				mOpenHelper.notifyChange(Garage.CONTENT_URI, null);
				break;
			case OPENINGHOURS:
				for (ContentValues value : values) {
					db.insert(PelreVioContract.OpeningHours.TABLE_NAME, null, value);
				}

				mOpenHelper.notifyChange(OpeningHours.CONTENT_URI, null);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);

			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return values.length;
	}

	/**
	 * Only builds the helper; the database file is opened or created on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new DBHelper(getContext());
		return true;
	}

	/**
	 * Selection, arguments and sort order pass straight to SQLiteQueryBuilder, with no grouping or
	 * having clause.
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String groupBy = null;
		String having = null;

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		switch (sUriMatcher.match(uri)) {
		case LOCATIONS:
			qb.setTables(PelreVioContract.Locations.TABLE_NAME);
			if (projection == null) {
				qb.setProjectionMap(LocationProjectionMap);
			}
			break;
		case OPENINGHOURS:
			qb.setTables(PelreVioContract.OpeningHours.TABLE_NAME);
			if (projection == null) {
				qb.setProjectionMap(OpeningHoursMap);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor cursor = qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
		// Registers the cursor on the requested uri, so observers of the cursor hear of later
		// notifyChange calls that reach this uri.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	/**
	 * Unlike insert and delete, update sends no change notification, so cursors from query are not
	 * told of updated rows; a null where updates every row.
	 */
	@Override
	public int update(final Uri uri, final ContentValues values, final String where, final String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case LOCATIONS:
			count = db.update(PelreVioContract.Locations.TABLE_NAME, values, where, whereArgs);
			break;
		case OPENINGHOURS:
			count = db.update(PelreVioContract.OpeningHours.TABLE_NAME, values, where, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		return count;
	}

}
