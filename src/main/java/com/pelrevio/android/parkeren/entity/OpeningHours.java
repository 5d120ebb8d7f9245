/*
 * Holds one day's opening and closing times for a garage, tied to it by dynamicId. Rows come in
 * from a content-provider cursor through populateData and go out as ContentValues through
 * getOpeningHoursContentValue. The object can also pass between components as a Parcelable, and
 * writeToParcel and readFromParcel must handle the fields in the same order.
 */
package com.pelrevio.android.parkeren.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.pelrevio.android.parkeren.data.PelreVioContract;
import com.pelrevio.android.parkeren.data.PelrevioProvider;

public class OpeningHours implements Parcelable
{
	private String day;
	private String openingTime;
	private String closingTime;
	private String dynamicId;
	private int id;
	
	/**
	 * MIME types and a URI under the app's provider authority for the opening-hours table. The dir
	 * type covers a set of rows and the item type a single row.
	 */
	public static final String CONTENT_TYPE =  "vnd.android.cursor.dir/vnd.pelrevio.openinghours";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.pelrevio.openinghours";
	public static final Uri CONTENT_URI = Uri.parse("content://" + PelrevioProvider.AUTHORITY + "/"
			+ PelreVioContract.OpeningHours.TABLE_NAME);
	
	
	/**
	 * Reads the cursor's current row, so the cursor must already be positioned on a row.
	 * getColumnIndex returns -1 for a column the query did not select, so the projection must
	 * include _ID, day, opening time, closing time and dynamic id.
	 */
	public void populateData(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		day = cursor.getString(cursor.getColumnIndex(PelreVioContract.OpeningHours.COL_DAY));
		openingTime = cursor.getString(cursor.getColumnIndex(PelreVioContract.OpeningHours.COL_OPENINGTIME));
		closingTime = cursor.getString(cursor.getColumnIndex(PelreVioContract.OpeningHours.COL_CLOSINGTIME));
		dynamicId = cursor.getString(cursor.getColumnIndex(PelreVioContract.OpeningHours.COL_DYNAMICID));
	}
	/**
	 * @return the dynamicId
	 */
	public String getDynamicId()
	{
		return dynamicId;
	}
	/**
	 * @param dynamicId the dynamicId to set
	 */
	public void setDynamicId(String dynamicId)
	{
		this.dynamicId = dynamicId;
	}

	/**
	 * @return the openingTime
	 */
	public String getOpeningTime() {
		return openingTime;
	}
	/**
	 * @param openingTime the openingTime to set
	 */
	public void setOpeningTime(String openingTime) {
		this.openingTime = openingTime;
	}
	
	
	/**
	 * @return the closingTime
	 */
	public String getClosingTime() {
		return closingTime;
	}
	/**
	 * @param closingTime the closingTime to set
	 */
	public void setClosingTime(String closingTime) {
		this.closingTime = closingTime;
	}
	
	
	
	/**
	 * @return the day
	 */
	public String getDay() {
		return day;
	}
	/**
	 * @param day the day to set
	 */
	public void setDay(String day) {
		this.day = day;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	public OpeningHours(){

	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * Called only from CREATOR to rebuild an instance from a parcel.
	 */
	private OpeningHours(Parcel in){
		readFromParcel(in);
	}
	public static final Parcelable.Creator<OpeningHours> CREATOR = new Parcelable.Creator<OpeningHours>() {
	    public OpeningHours createFromParcel(Parcel in) {
	        return new OpeningHours(in);
	    }

	    public OpeningHours[] newArray(int size) {
	        return new OpeningHours[size];
	    }
	};
	
	/**
	 * Writes day, openingTime, closingTime, dynamicId and then id. readFromParcel reads them back
	 * in exactly this order, so both methods must change together.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(day);
		out.writeString(openingTime);
		out.writeString(closingTime);
		out.writeString(dynamicId);
		out.writeInt(id);
	}
	
	public void readFromParcel(Parcel in){
		day = in.readString();
		openingTime = in.readString();
		closingTime = in.readString();
		dynamicId = in.readString();
		id = in.readInt();
	}

	/**
	 * Puts day, both times and dynamicId, but not id, so the values never set _ID. The link to the
	 * garage is the dynamicId column.
	 */
	public ContentValues getOpeningHoursContentValue() {
		ContentValues values = new ContentValues();
		values.put(PelreVioContract.OpeningHours.COL_DAY, getDay());
		values.put(PelreVioContract.OpeningHours.COL_OPENINGTIME, getOpeningTime());
		values.put(PelreVioContract.OpeningHours.COL_CLOSINGTIME, getClosingTime());
		values.put(PelreVioContract.OpeningHours.COL_DYNAMICID, getDynamicId());
		return values;
	}
}
