/*
 * Lists the place categories a user can filter attractions by. Each constant pairs a lowercase
 * string id with a string resource for its display label, and getValue maps an id back to its
 * constant.
 */
package com.pelrevio.android.parkeren.entity;

import be.pelrevio.android.parkeren.R;

public enum CategoryEnum{
	/**
	 * SHOW_GARAGES is the one entry the filter dialog does not count as a real category when it
	 * checks a selection.
	 */
	SHOW_GARAGES("show_garages", R.string.attractions_filter_show_garages),
	AMUSEMENT_PARK("amusement_park", R.string.amusement_park),
	ATM("atm", R.string.atm),
	BANK("bank", R.string.bank),
	BAR("bar", R.string.bar),
	BUS_STATION("bus_station",R.string.bus_station),
	CAFE("cafe",R.string.cafe),
	CHURCH("church",R.string.church),
	CITY_HALL("city_hall",R.string.city_hall),
	DEPARTMENT_STORE("department_store",R.string.department_store),
	ELECTRONICS_STORE("electronics_store",R.string.electronics_store),
	GAS_STATION("gas_station",R.string.gas_station),
	HOSPITAL("hospital",R.string.hospital),
	LOCAL_GOVERNMENT_OFFICE("local_government_office",R.string.local_government_office),
	MUSEUM("museum",R.string.museum),
	PARK("park",R.string.park),
	PHARMACY("pharmacy",R.string.pharmacy),
	RESTAURANT("restaurant",R.string.restaurant),
	SHOPPING_MALL("shopping_mall",R.string.shopping_mall),
	STADIUM("stadium",R.string.stadium),
	SUBWAY_STATION("subway_station",R.string.subway_station),
	TAXI_STAND("taxi_stand",R.string.taxi_stand),
	TOWN_HALL("town_hall",R.string.town_hall),
	TRAIN_STATION("train_station",R.string.train_station),
	UNIVERSITY("university",R.string.university),
	ZOO("zoo",R.string.zoo);

	public final String id;
	public final int resId;

	CategoryEnum(String id, int res){
		this.id = id;
		this.resId = res;
	}

	/**
	 * Scans every constant and compares ids exactly, so the match is case-sensitive. It returns
	 * null for an unknown or null id rather than throwing, so callers must check the result.
	 */
	public static CategoryEnum getValue(String id){
		for (CategoryEnum ce : CategoryEnum.values()) {
			if (ce.id.equals(id)){
				return ce;
			}
		}
		return null;
	}

}
