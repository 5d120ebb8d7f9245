/*
 * Turns XML garage feeds into data using XmlPullParser. parseLocations builds Garage objects with
 * address, capacity, coordinates and opening hours, taken from the given XML or, when it is null,
 * from the bundled locations resource. parseDynamics reads free-space counts and writes each one
 * into the matching garage row through the content provider. It then records the update time in
 * shared preferences and notifies observers of the garage URI. Both use the same event loop, in
 * which a ParkingLocation start tag opens a garage and its end tag closes it.
 */
package com.pelrevio.android.parkeren.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.activity.PelreVioBaseActivity;
import com.pelrevio.android.parkeren.data.PelreVioContract.Locations;
import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.entity.OpeningHours;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

	private static final String TAG = "XmlParser";

	/**
	 * Returns null on a resource, encoding or parse failure and an empty list when no
	 * ParkingLocation element closes. A blank string also ends in null, since no parser is created
	 * and the later getEventType call fails inside the catch.
	 */
	public static ArrayList<Garage> parseLocations(Context context, String xml) {
		XmlPullParser parser = null;
		ArrayList<Garage> locationsList = new ArrayList<>();
		Garage garage = new Garage();
		boolean done = false;
		ArrayList<OpeningHours> openingHoursList = null;
		String identifier = "";
		// Without a response, fall back to the bundled locations.xml
		if (xml == null) {
			try {
				parser = context.getResources().getXml(R.xml.locations);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			try {
				String xmlString = xml.trim().replace("\t", "");
				if (!TextUtils.isEmpty(xmlString)) {
					parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(xmlString
							.getBytes("UTF-8")), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("ParkingLocation")) {
							// Resetting openingHoursList keeps one garage's hours from carrying
							// over to the next.
							garage = new Garage();
							openingHoursList = null;
						} else if (garage != null) {
							if (name.equalsIgnoreCase("Name")) {
								garage.setName(parser.nextText());
							} else if (name.equalsIgnoreCase("Carpark_address")) {
								garage.setAddress(parser.nextText());
							} else if (name.equalsIgnoreCase("Carpark_Zipcode")) {
								garage.setZipCode(parser.nextText());
							} else if (name.equalsIgnoreCase("Location")) {
								garage.setCity(parser.nextText());
							} else if (name.equalsIgnoreCase("Carpark_country")) {
								garage.setCountry(parser.nextText());
							} else if (name.equalsIgnoreCase("Identifier")) {
								// identifier is kept outside the garage so that later
								// OpeningHoursRecord entries can use it as their dynamicId. The
								// Identifier tag must come before a location's records, or they
								// get the previous location's id.
								identifier = parser.nextText();
								garage.setIdentifier(identifier);
							} else if (name.equalsIgnoreCase("Capacity")) {
								garage.setTotalSpace(parser.nextText());
							} else if (name.equalsIgnoreCase("Carpark_maxheight")) {
								garage.setMaxHeight(parser.nextText());
							} else if (name.equalsIgnoreCase("Carpark_phonenumber")) {
								garage.setPhone(parser.nextText());
							} else if (name.equalsIgnoreCase("Carpark_paymentmethods_paystation")) {
								garage.setPaymentMethods(parser.nextText());
							} else if (name.equalsIgnoreCase("Carpark_Ycoordinate")) {
								String longitudeText = parser.nextText().replace(",", ".");
								double longitude = 0.0;
								try {
									longitude = Double.parseDouble(longitudeText);
								} catch (Exception e) {
								}
								garage.setLongitude(longitude);
							} else if (name.equalsIgnoreCase("Carpark_Xcoordinate")) {
								String latitudeText = parser.nextText().replace(",", ".");
								double latitude = 0.0;
								try {
									latitude = Double.parseDouble(latitudeText);
								} catch (Exception e) {
								}
								garage.setLatitude(latitude);
							} else if (name.equalsIgnoreCase("OpeningHours")) {
								openingHoursList = new ArrayList<>();
							} else if (name.equalsIgnoreCase("OpeningHoursRecord")) {
								OpeningHours ohrs = new OpeningHours();
								// Day and times come from attributes rather than element text; a
								// missing attribute gives null.
								ohrs.setDay(parser.getAttributeValue(null, "Day"));
								ohrs.setOpeningTime(parser.getAttributeValue(null, "OpeningTime"));
								ohrs.setClosingTime(parser.getAttributeValue(null, "ClosingTime"));
								ohrs.setDynamicId(identifier);
								openingHoursList.add(ohrs);
							}
							// Runs after each child tag, so the garage always holds the current
							// list reference, which is null until an OpeningHours tag appears.
							garage.setOpeningHoursList(openingHoursList);
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						// Only a ParkingLocation that closes is added to the result, and the
						// garage is then cleared.
						if (name.equalsIgnoreCase("ParkingLocation")
								&& garage != null) {
							locationsList.add(garage);
							garage = null;
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return locationsList;
	}

	/**
	 * The returned list is always empty: the counts are written to the provider instead of
	 * collected. xml must be non-null, since it is trimmed before the try block.
	 */
	public static ArrayList<Garage> parseDynamics(Context context, String xml) {
		ArrayList<Garage> dynamicList = new ArrayList<>();
		Garage garageDynamic = null;
		XmlPullParser parser = null;
		String xmlString = xml.trim().replace("\t", "");
		boolean done = false;
		try {
			if (!TextUtils.isEmpty(xmlString)) {
				parser = Xml.newPullParser();
				parser.setInput(new ByteArrayInputStream(xmlString
						.getBytes("UTF-8")), null);
			}

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;

				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("ParkingLocation")) {
							garageDynamic = new Garage();
						}

						else if (garageDynamic != null) {
							if (name.equalsIgnoreCase("Identifier")) {
								garageDynamic.setIdentifier(parser.nextText());
							}
							if (name.equalsIgnoreCase("FreeParkingSpots")) {
								String availablespaces = parser.nextText();
								if ("" != availablespaces) {
									garageDynamic.setAvaliableSpaces(availablespaces);
								} else {
									garageDynamic.setAvaliableSpaces("");
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("ParkingLocation")
								&& garageDynamic != null) {
							String avlspace = "";
							if (!garageDynamic.getAvaliableSpaces()
									.equals("")) {
								avlspace = garageDynamic.getAvaliableSpaces();
							}
							ContentValues values=new ContentValues();
							values.put(Locations.COL_AVAILABLESPACES, avlspace);
							// Targets the garage row whose identifier column equals this
							// location's Identifier, bound as a parameter. When no row matches,
							// nothing is changed or inserted.
							String where="identifier = ? ";
							String identifier[]=new String[1];
							identifier[0]=garageDynamic.getIdentifier();
							context.getContentResolver().update(Garage.CONTENT_URI, values,where, identifier);
							garageDynamic = null;
						}
						break;
				}
				eventType = parser.next();
			}

			// Reached only when the whole document parses, so the timestamp and notification mark
			// a complete refresh. After a parse or I/O error they are skipped, but rows updated
			// before the error stay changed.
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(PelreVioBaseActivity.LAST_DYNAMIC_UPDATE_DATE, new Date().getTime());
			editor.commit();

			// Notifies observers of the garage URI once, after the loop has finished all updates.
			context.getContentResolver().notifyChange(Garage.CONTENT_URI, null);

		}catch (XmlPullParserException e){
			Log.e(TAG, "Unable to read XML with dynamic garage data", e);
		}catch (IOException e){
			Log.e(TAG, "Unable to read stream with dynamic garage data", e);
		}
		return dynamicList;
	}
}
