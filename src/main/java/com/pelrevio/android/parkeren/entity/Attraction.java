package com.pelrevio.android.parkeren.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place from the places nearby search, shown as a marker on the attractions map.
 */
public class Attraction implements Parcelable
{
	public String id;
	public String name;
	public String icon;
	public double lat;
	public double lng;

	public Attraction() {
	}

	private Attraction(Parcel in) {
		id = in.readString();
		name = in.readString();
		icon = in.readString();
		lat = in.readDouble();
		lng = in.readDouble();
	}

	public static final Parcelable.Creator<Attraction> CREATOR = new Parcelable.Creator<Attraction>() {
		public Attraction createFromParcel(Parcel in) {
			return new Attraction(in);
		}

		public Attraction[] newArray(int size) {
			return new Attraction[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(id);
		out.writeString(name);
		out.writeString(icon);
		out.writeDouble(lat);
		out.writeDouble(lng);
	}
}
