package com.pelrevio.android.parkeren.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrevio.android.parkeren.data.PelreVioContract.Locations;
import com.pelrevio.android.parkeren.data.PelrevioProvider;

import java.util.ArrayList;

/**
 * One garage, passed between screens as a Parcelable and stored through the provider at
 * CONTENT_URI. Free spaces, capacity and height are kept as text, as the table stores them.
 */
public class Garage implements Parcelable
{
	public static final Uri CONTENT_URI = Uri.parse("content://" + PelrevioProvider.AUTHORITY + "/"
			+ Locations.TABLE_NAME);

	private String name;
	private String address;
	private String zipCode;
	private String city;
	private String country;
	private String identifier;
	private String avaliableSpaces;
	private String totalSpace;
	private String maxHeight;
	private String phone;
	private String paymentMethods;
	private double latitude;
	private double longitude;
	private float distance;
	private ArrayList<OpeningHours> openingHoursList;

	public Garage() {
	}

	/**
	 * Reads the cursor's current row; the columns are those written by getLocationsContentValue.
	 */
	public void populateData(Cursor cursor) {
		name = cursor.getString(cursor.getColumnIndex(Locations.COL_NAME));
		address = cursor.getString(cursor.getColumnIndex(Locations.COL_ADDRESS));
		zipCode = cursor.getString(cursor.getColumnIndex(Locations.COL_ZIPCODE));
		city = cursor.getString(cursor.getColumnIndex(Locations.COL_CITY));
		country = cursor.getString(cursor.getColumnIndex(Locations.COL_COUNTRY));
		identifier = cursor.getString(cursor.getColumnIndex(Locations.COL_IDENTIFIER));
		avaliableSpaces = cursor.getString(cursor.getColumnIndex(Locations.COL_AVAILABLESPACES));
		totalSpace = cursor.getString(cursor.getColumnIndex(Locations.COL_TOTALSPACE));
		maxHeight = cursor.getString(cursor.getColumnIndex(Locations.COL_MAXHEIGHT));
		phone = cursor.getString(cursor.getColumnIndex(Locations.COL_PHONE));
		paymentMethods = cursor.getString(cursor.getColumnIndex(Locations.COL_PAYMENTMETHODS));
		latitude = cursor.getDouble(cursor.getColumnIndex(Locations.COL_LATITUDE));
		longitude = cursor.getDouble(cursor.getColumnIndex(Locations.COL_LONGITUDE));
	}

	/**
	 * The opening hours are left out; they go to their own table.
	 */
	public ContentValues getLocationsContentValue() {
		ContentValues values = new ContentValues();
		values.put(Locations.COL_NAME, name);
		values.put(Locations.COL_ADDRESS, address);
		values.put(Locations.COL_ZIPCODE, zipCode);
		values.put(Locations.COL_CITY, city);
		values.put(Locations.COL_COUNTRY, country);
		values.put(Locations.COL_IDENTIFIER, identifier);
		values.put(Locations.COL_AVAILABLESPACES, avaliableSpaces);
		values.put(Locations.COL_TOTALSPACE, totalSpace);
		values.put(Locations.COL_MAXHEIGHT, maxHeight);
		values.put(Locations.COL_PHONE, phone);
		values.put(Locations.COL_PAYMENTMETHODS, paymentMethods);
		values.put(Locations.COL_LATITUDE, String.valueOf(latitude));
		values.put(Locations.COL_LONGITUDE, String.valueOf(longitude));
		return values;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getAvaliableSpaces() {
		return avaliableSpaces;
	}

	public void setAvaliableSpaces(String avaliableSpaces) {
		this.avaliableSpaces = avaliableSpaces;
	}

	public String getTotalSpace() {
		return totalSpace;
	}

	public void setTotalSpace(String totalSpace) {
		this.totalSpace = totalSpace;
	}

	public String getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(String maxHeight) {
		this.maxHeight = maxHeight;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPaymentMethods() {
		return paymentMethods;
	}

	public void setPaymentMethods(String paymentMethods) {
		this.paymentMethods = paymentMethods;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the distance in km from the location the list was built for; 0 when unknown
	 */
	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public ArrayList<OpeningHours> getOpeningHoursList() {
		return openingHoursList;
	}

	public void setOpeningHoursList(ArrayList<OpeningHours> openingHoursList) {
		this.openingHoursList = openingHoursList;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	private Garage(Parcel in) {
		name = in.readString();
		address = in.readString();
		zipCode = in.readString();
		city = in.readString();
		country = in.readString();
		identifier = in.readString();
		avaliableSpaces = in.readString();
		totalSpace = in.readString();
		maxHeight = in.readString();
		phone = in.readString();
		paymentMethods = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		distance = in.readFloat();
		openingHoursList = in.createTypedArrayList(OpeningHours.CREATOR);
	}

	public static final Parcelable.Creator<Garage> CREATOR = new Parcelable.Creator<Garage>() {
		public Garage createFromParcel(Parcel in) {
			return new Garage(in);
		}

		public Garage[] newArray(int size) {
			return new Garage[size];
		}
	};

	/**
	 * Field order here must stay identical to the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(name);
		out.writeString(address);
		out.writeString(zipCode);
		out.writeString(city);
		out.writeString(country);
		out.writeString(identifier);
		out.writeString(avaliableSpaces);
		out.writeString(totalSpace);
		out.writeString(maxHeight);
		out.writeString(phone);
		out.writeString(paymentMethods);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeFloat(distance);
		out.writeTypedList(openingHoursList);
	}
}
