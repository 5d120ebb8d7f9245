/*
 * Shows attractions and parking garages as markers on a map around the user. Garages are read once
 * from a content provider by FetchGaragesTask and drawn only while the SHOW_GARAGES category is
 * selected. Attractions are requested on the shared operationsQueue and come back through a local
 * broadcast that redraws them. The camera first centers on the lat/lng extras, then zooms to about
 * 2 km either side of the last location once the map has loaded and the location client is
 * connected. The keyword and selected categories are the filter state shared by the fetch, the
 * filter dialog and garage drawing.
 */
package com.pelrevio.android.parkeren.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import be.pelrevio.android.parkeren.R;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrevio.android.parkeren.PelreVioApplication;
import com.pelrevio.android.parkeren.entity.Attraction;
import com.pelrevio.android.parkeren.entity.CategoryEnum;
import com.pelrevio.android.parkeren.entity.DirectionModeEnum;
import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.fragment.AttractionFilterFragment;
import com.pelrevio.android.parkeren.services.GetAttractionsService;
import com.pelrevio.android.parkeren.utils.AppUtils;
import com.pelrevio.android.parkeren.utils.PrefHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class AttractionsMapActivity extends LocationAwareActivity implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, View.OnClickListener,
		AttractionFilterFragment.Callback {

	public static final String EXTRA_CURRENT_LAT = "EXTRA_CURRENT_LAT";
	public static final String EXTRA_CURRENT_LNG = "EXTRA_CURRENT_LNG";
	public static final String TAG = AttractionsMapActivity.class.getName();

	private GoogleMap map;
	/**
	 * Makes the first onConnected start one attraction fetch; later fetches come only from filter
	 * changes.
	 */
	private boolean isFirstFetchCalled;
	private View filterButton;

	private TextView title;
	private String keyword;
	/**
	 * Filled from the saved preference in init() and replaced whenever the filter dialog reports
	 * new categories.
	 */
	private final ArrayList<CategoryEnum> selectedCategories = new ArrayList<CategoryEnum>();
	private ProgressDialog loadingDialog;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("GET_ATTRACTIONS_RESPONSE".equalsIgnoreCase(intent.getAction())) {
				// Only 0 counts as success. Any other code, including the default 4 when RESPONSE
				// is missing, leaves the markers unchanged and only closes the loading dialog.
				int response = intent.getIntExtra("RESPONSE", 4);
				if (response == 0) {
					// received list of attractions
					ArrayList<Attraction> attractions = intent.getParcelableArrayListExtra("LIST");
					updateMarkers(attractions);
				} else {
					showLoading(false);
				}
			}
		}
	};

	/**
	 * Links each attraction marker to its item so clicks can find it; the keys' markers are
	 * removed from the map before this is cleared.
	 */
	private final HashMap<Marker, Attraction> mAttractionMap = new HashMap<Marker, Attraction>();

	private Bitmap drawableAvailable;

	private Bitmap drawableFull;

	/**
	 * The same for garage markers; an entry here is what makes onMarkerClick open the garage
	 * details.
	 */
	private final HashMap<Marker, Garage> mGaragesMap = new HashMap<Marker, Garage>();

	public final ArrayList<Garage> mGarages = new ArrayList<Garage>();

	/**
	 * Set by the first successful adjustMapBound, so the map-load and connection callbacks,
	 * whichever comes second, zoom the camera only once between them.
	 */
	private boolean isAdjustBoundRanOnce;

	protected boolean isMapLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attractions_map);
		init();
		drawableAvailable = AppUtils.drawTextToBitmap(this, R.drawable.ivrij_map, getResources().getString(
				R.string.search_result_text_available));
		drawableFull = AppUtils.drawTextToBitmap(this, R.drawable.ivol_map, getResources().getString(
				R.string.search_result_text_full));
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.general_nearby_attractions_title);
		filterButton = findViewById(R.id.filter);
		filterButton.setOnClickListener(this);

		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Intent intent = getIntent();
		// Missing extras give 0, so the camera then starts over latitude 0, longitude 0 at zoom 8.
		double lat = intent.getDoubleExtra(EXTRA_CURRENT_LAT, 0);
		double lng = intent.getDoubleExtra(EXTRA_CURRENT_LNG, 0);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 8));

		map.setInfoWindowAdapter(new CustomInfoWindow(this));
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);

		// Bounds are applied only after this flag is set, so adjustMapBound waits for it as well
		// as for a connected location client.
		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				isMapLoaded = true;
				if (!isAdjustBoundRanOnce) {
					adjustMapBound();
				}
			}
		});
		// The garage query runs off the main thread; its result is drawn in onPostExecute.
		new FetchGaragesTask(this).execute();

		// Listen for the attractions list
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("GET_ATTRACTIONS_RESPONSE"));
	}

	private void init() {
		selectedCategories.clear();
		selectedCategories.addAll(PrefHelper.getSelectedCategories());
		keyword = null;
	}

	protected void adjustMapBound() {
		// Does nothing until both conditions hold; onMapLoaded and onConnected each call it, so
		// the later of the two does the work.
		if (isMapLoaded && getLocationClient().isConnected()) {
			Location location = getLocationClient().getLastLocation();
			if (location != null) {
				double currentLat = location.getLatitude();
				double currentLng = location.getLongitude();

				map.setMyLocationEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(false);
				// Both corners share the current latitude, so the bounds are a horizontal span of
				// about 4 km centered on the user, with 0 pixels of padding.
				LatLngBounds bound = new LatLngBounds.Builder().include(getOffsetLatLng(currentLat, currentLng, 2000))
						.include(getOffsetLatLng(currentLat, currentLng, -2000)).build();
				CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bound, 0);
				map.animateCamera(update);
				isAdjustBoundRanOnce = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, so no broadcast reaches this activity after it is
		// destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void showLoading(boolean show) {
		if (show) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getResources().getString(R.string.general_message_loading));
			// Back cancels the dialog, and the cancel listener then closes the whole activity;
			// touches outside do not cancel it.
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					AttractionsMapActivity.this.finish();
				}
			});
		} else {
			// The null check lets both the success and failure paths close the dialog without
			// knowing whether one is open.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		// Only the first connection triggers a fetch; later reconnections do not fetch again.
		if (!isFirstFetchCalled) {
			fetchList();
			isFirstFetchCalled = true;
		}
		if (!isAdjustBoundRanOnce) {
			adjustMapBound();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Attraction markers are not in this map, so they return false and the map shows their
		// info window instead.
		Object item = mGaragesMap.get(marker);
		boolean result = false;
		if (item != null) {
			Intent intent = new Intent(this, GarageInfoActivity.class);
			intent.putExtra(GarageInfoActivity.EXTRA_GARAGE, (Garage) item);
			startActivity(intent);
			// Returning true consumes the click, so a garage marker opens GarageInfoActivity
			// without showing an info window.
			result = true;
		}
		return result;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Object item = mAttractionMap.get(marker);
		// Only attraction markers reach this branch; the route runs on foot from the last known
		// location. Without a connected client the click does nothing.
		if (item != null && item instanceof Attraction) {
			if (getLocationClient().isConnected()) {
				Attraction attraction = (Attraction) item;
				Location location = getLocationClient().getLastLocation();
				if (location != null) {
					AppUtils.showRouteInMap(this, location.getLatitude(), location.getLongitude(), attraction.lat,
							attraction.lng, null, DirectionModeEnum.WALKING);
				} else {
					// Something went wrong in acquiring current location.
					Toast.makeText(this, getResources().getText(R.string.general_error_message_cannot_search_local_area),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter:
			showFilter();
			break;
		default:
			break;
		}
	}

	@Override
	public void filterUpdated(String keyword, ArrayList<CategoryEnum> selectedCategories) {
		// Update the keyword.
		this.keyword = keyword;

		// Update the categories.
		if (selectedCategories != null) {
			// A null list keeps the previous categories in memory.
			this.selectedCategories.clear();
			this.selectedCategories.addAll(selectedCategories);
		}

		// Update the Preference.
		PrefHelper.setSelectedCategories(selectedCategories);

		// Now refresh the results.
		showGaragesMarkers();
		// Garage markers are redrawn at once from the cached list, while attractions are fetched
		// again and replace their markers when the broadcast arrives.
		fetchList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean display = super.onCreateOptionsMenu(menu);
		// Drops the inherited refresh item from this screen's menu.
		menu.removeItem(R.id.refresh);
		return display;
	}

	private LatLng getOffsetLatLng(double currentLat, double currentLng, double offset) {
		// About 10^7 meters span 90 degrees.
		double oneDegreeOn = Math.pow(10, 7) / 90;
		double longitude = currentLng + (offset / oneDegreeOn);
		return new LatLng(currentLat, longitude);
	}

	/**
	 * Searches a 10000 radius around the last location. The result comes back later through the
	 * GET_ATTRACTIONS_RESPONSE broadcast, which closes the loading dialog.
	 */
	private void fetchList() {
		Location location = getLocationClient().getLastLocation();
		if (location != null) {
			GetAttractionsService attractionsService = new GetAttractionsService.Builder()
					.setLat(location.getLatitude()).setLng(location.getLongitude()).setRadius(10000).setKeyword(keyword)
					.setCategories(selectedCategories).build();

			// The service runs on one of the pool's threads; showLoading follows so the dialog
			// stays open while it works.
			PelreVioApplication.operationsQueue.execute(attractionsService);
			showLoading(true);
		} else {
			// Something went wrong in acquiring current location.
			Toast.makeText(this, getResources().getText(R.string.general_error_message_cannot_search_local_area),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void removeGarageMarkers() {
		// Markers are taken off the map before the entries are cleared; otherwise they would stay
		// drawn with nothing left to find them by.
		Set<Marker> markers = mGaragesMap.keySet();
		for (Marker marker : markers) {
			marker.remove();
		}
		mGaragesMap.clear();
	}

	private void showGaragesMarkers() {
		// Old garage markers are always cleared first, so turning SHOW_GARAGES off just leaves
		// none.
		removeGarageMarkers();
		if (selectedCategories.contains(CategoryEnum.SHOW_GARAGES)) {
			for (Garage garage : mGarages) {
				LatLng latlng = new LatLng(garage.getLatitude(), garage.getLongitude());
				MarkerOptions markerOptions = new MarkerOptions().position(latlng);
				// The icons are the two labelled bitmaps built in onCreate.
				if (isGarageAvailabe(garage)) {
					markerOptions.icon(BitmapDescriptorFactory.fromBitmap(drawableAvailable));
				} else {
					markerOptions.icon(BitmapDescriptorFactory.fromBitmap(drawableFull));
				}
				Marker marker = map.addMarker(markerOptions);
				mGaragesMap.put(marker, garage);
			}
		}
	}

	private void removeAttractionMarkers() {
		Set<Marker> markers = mAttractionMap.keySet();
		for (Marker marker : markers) {
			marker.remove();
		}
		mAttractionMap.clear();
	}

	private void updateMarkers(ArrayList<Attraction> attractions) {
		removeAttractionMarkers();
		for (Attraction attraction : attractions) {
			LatLng latlng = new LatLng(attraction.lat, attraction.lng);
			Marker marker = map.addMarker(new MarkerOptions().title(attraction.name).position(latlng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.attraction_pin)));
			mAttractionMap.put(marker, attraction);
		}
		// Zooms around the user again after every result, not only the first.
		adjustMapBound();
		showLoading(false);
	}

	private void showFilter() {
		AttractionFilterFragment fragment = new AttractionFilterFragment();
		Bundle extras = new Bundle();
		extras.putString(AttractionFilterFragment.EXTRA_KEYWORD, keyword);
		// Passes the list itself; the fragment reports changes back through filterUpdated.
		extras.putSerializable(AttractionFilterFragment.EXTRA_CATEGORIES_SELECTED, selectedCategories);
		fragment.setArguments(extras);
		fragment.show(getSupportFragmentManager(), AttractionFilterFragment.TAG);
	}

	/**
	 * Null means full, empty text means available, and otherwise the parsed number decides, so "0"
	 * is full and "12" is available. Text that is not an integer makes parseInt throw
	 * NumberFormatException.
	 */
	private boolean isGarageAvailabe(Garage garage) {
		boolean result;
		if (garage.getAvaliableSpaces() != null) {
			if (garage.getAvaliableSpaces().equals("")) {
				result = true;
			} else {
				int availableSpot = Integer.parseInt(garage.getAvaliableSpaces());
				if (availableSpot == 0) {
					result = false;
				} else {
					result = true;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	class FetchGaragesTask extends AsyncTask<Void, Void, ArrayList<Garage>> {
		private Context context;

		public FetchGaragesTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected ArrayList<Garage> doInBackground(Void... params) {
			ArrayList<Garage> garages = new ArrayList<Garage>();
			// Reads every row of the garage table with all columns; each row becomes one Garage
			// through populateData.
			Cursor cursor = context.getContentResolver().query(Garage.CONTENT_URI, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Garage garage = new Garage();
					garage.populateData(cursor);
					garages.add(garage);
				} while (cursor.moveToNext());
			}
			// Closed whether or not any rows were read.
			if (cursor != null) {
				cursor.close();
			}
			return garages;
		}

		@Override
		protected void onPostExecute(ArrayList<Garage> result) {
			super.onPostExecute(result);
			// Runs on the main thread, replacing the cached list and redrawing garage markers with
			// the current category filter.
			mGarages.clear();
			if (result != null) {
				mGarages.addAll(result);
			}
			showGaragesMarkers();
		}

	}

	/**
	 * Because getInfoWindow returns null, the map keeps its default window frame and fills it with
	 * getInfoContents, which shows only the marker title.
	 */
	static class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {
		private Context context;

		public CustomInfoWindow(Context context) {
			super();
			this.context = context;
		}

		@Override
		public View getInfoContents(Marker marker) {
			View view = LayoutInflater.from(context).inflate(R.layout.attraction_marker, null, false);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(marker.getTitle());
			return view;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

	}

}
