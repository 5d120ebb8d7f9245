/*
 * Shows a list of garages, passed in the intent, as map markers, with a marker icon for
 * "available" and another for "full". Tapping a marker opens that garage's detail screen, looked
 * up through a Marker-to-Garage map that is filled whenever markers are drawn. The camera is
 * positioned once, and only after both the map has loaded and the location client is connected.
 * adjustMapBound is therefore called from both onMapLoaded and onConnected, and the call that
 * comes second does the work. In NEAR mode the camera centres on the user; otherwise it frames all
 * garages.
 */
package com.pelrevio.android.parkeren.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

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
import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MapsActivity extends LocationAwareActivity implements
        GoogleMap.OnMarkerClickListener {

    private static final String TAG = MapsActivity.class.getSimpleName();
    /**
     * Both icons are rendered once in onCreate with their label text drawn in, and every marker
     * reuses them.
     */
    private Bitmap drawableAvailable;
    private Bitmap drawableFull;
    protected static final String LOCATION = "LOCATION";
    protected static final String GARAGES = "GARAGES";
    private GoogleMap map;
    private TextView title;

    private ArrayList<Garage> mGarages;
    /**
     * Key is the Marker returned by addMarker. The map holds exactly the markers currently on the
     * map, so a click can be resolved back to its Garage.
     */
    private final HashMap<Marker, Garage> mGaragesMap = new HashMap<Marker, Garage>();

    /**
     * It is set only when a camera move is actually issued. A call that finds no location or no
     * garages leaves it false, so a later trigger can try again.
     */
    private boolean isAdjustBoundRanOnce; // Ensure only run once
    /**
     * It is set in onMapLoaded; camera moves before that point are skipped.
     */
    protected boolean isMapLoaded; // Ensure only run once after map is loaded
    private String mSearchMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        
        drawableAvailable  = AppUtils.drawTextToBitmap(this, R.drawable.ivrij_map, getResources().getString(R.string.search_result_text_available));
        drawableFull = AppUtils.drawTextToBitmap(this, R.drawable.ivol_map, getResources().getString(R.string.search_result_text_full));

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.search_result_button_map);

        map = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        map.setOnMarkerClickListener(this);
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

            public void onMapLoaded() {
                isMapLoaded = true;
                adjustMapBound();
            }
        });
        // The launching intent must carry extras with SEARCH_MODE. A missing bundle or mode makes
        // this line or the equals below throw.
        mSearchMode = getIntent().getExtras().getString(HomeActivity.SEARCH_MODE);

        // Near mode shows the user's position dot but hides the built-in button that recentres on
        // it.
        if (mSearchMode.equals(HomeActivity.NEAR)) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }

        // The GARAGES extra is a parcelable list. If it is absent no markers are drawn, and
        // adjustMapBound only handles NEAR mode.
        mGarages = getIntent().getExtras().getParcelableArrayList(GARAGES);
        if (mGarages != null)
            showGarageMarkers(mGarages);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Location client connection is one of the two triggers for the single camera adjustment.
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        adjustMapBound();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // The refresh item is dropped here, since the garage list is fixed by the intent.
        menu.removeItem(R.id.refresh);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
        case R.id.home:
            item.setIcon(R.drawable.ihome);
            intent = new Intent(this, HomeActivity.class);
            // HomeActivity checks for this exact flag value to avoid starting a new analytics
            // session.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        case R.id.info:
            Intent contactUsIntent = new Intent(this, CustomerDeskActivity.class);
            startActivity(contactUsIntent);
            break;
       
        }
        return true;
    }

    /**
     * Existing markers are removed from the map before the map is cleared, so a repeated call
     * replaces markers instead of stacking duplicates.
     */
    private void showGarageMarkers(ArrayList<Garage> garages) {
        
        Set<Marker> markers = mGaragesMap.keySet();
        for (Marker m : markers) {
            m.remove();
        }
        mGaragesMap.clear();
        
        for (Garage garage : garages) {
            LatLng position = new LatLng(garage.getLatitude(), garage.getLongitude());

            MarkerOptions markerOpt = new MarkerOptions().position(position);

            boolean isAvailable = isGarageAvailabe(garage);
            if (isAvailable)
                markerOpt.icon(BitmapDescriptorFactory.fromBitmap(drawableAvailable));
            else
                markerOpt.icon(BitmapDescriptorFactory.fromBitmap(drawableFull));

            Marker marker = map.addMarker(markerOpt);

            mGaragesMap.put(marker, garage);
        }
    }

    protected void adjustMapBound() {

        // All three conditions must hold. Whichever of onMapLoaded or onConnected comes last
        // supplies the call that passes.
        if (!isAdjustBoundRanOnce && isMapLoaded && getLocationClient().isConnected()) {// Execute only once
            CameraUpdate cu;

            if (mSearchMode.equals(HomeActivity.NEAR)) {

                // With no last known location the flag stays false and nothing moves. Zoom level
                // 10 shows a city-wide area.
                Location location = getLocationClient().getLastLocation();
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10);
                    map.animateCamera(cu);
                    isAdjustBoundRanOnce = true;
                }

            } else if (mGarages != null && mGarages.size() > 0) {// Get bounds

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                double maxLat = Integer.MIN_VALUE;
                double minLat = Integer.MAX_VALUE;
                double maxLng = Integer.MIN_VALUE;
                double minLng = Integer.MAX_VALUE;

                // For two or more garages the camera fits a bounds box that includes every garage.
                if (mGarages.size() > 1) {
                    for (Garage garage : mGarages) {
                        builder.include(new LatLng(garage.getLatitude(), garage.getLongitude()));

                        maxLat = Math.max(garage.getLatitude(), maxLat);
                        minLat = Math.min(garage.getLatitude(), minLat);
                        maxLng = Math.max(garage.getLongitude(), maxLng);
                        minLng = Math.min(garage.getLongitude(), minLng);
                    }

                    // The 64 dp margin is converted to pixels. For example, density 2.0 gives 128
                    // px between the outermost markers and the map edge.
                    int padding = (int) (64 * (getResources().getDisplayMetrics().density)); // offset from edges of the map
                    cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);

                } else {
                    // A single garage cannot form a useful bounds box, so the camera zooms to 19,
                    // a street-level view, on that one point.
                    cu = CameraUpdateFactory.newLatLngZoom(new LatLng(mGarages.get(0).getLatitude(),
                            mGarages.get(0).getLongitude()), 19);
                }

                map.animateCamera(cu);

                isAdjustBoundRanOnce = true;
            }
        }
    }

    /**
     * Decides which marker icon a garage gets. A null value counts as full. An empty string counts
     * as available. "0" counts as full, and any other integer such as "12" counts as available.
     * Text that is not a number makes parseInt throw NumberFormatException.
     */
    private boolean isGarageAvailabe(Garage garage) {
        boolean result = false;
        if (garage.getAvaliableSpaces() != null) {
           
            if (garage.getAvaliableSpaces().equals("")) {
                
                result = true;
            } else {
                int avalSpace = Integer.parseInt(garage.getAvaliableSpaces());
                if (avalSpace == 0) {
                   
                    result = false;
                } else {
                    result = true;
                   
                }
            }
        }
        return result;
    }

    /**
     * The return value tells the map whether the tap was consumed. Markers not in mGaragesMap
     * return false, which leaves the map's default marker behaviour in place.
     */
    public boolean onMarkerClick(Marker marker) {

        boolean isClickHandled = false;

        Garage garage = mGaragesMap.get(marker);
        if (garage != null) {
            Intent intent = new Intent(this, GarageInfoActivity.class);
            intent.putExtra(GarageInfoActivity.EXTRA_GARAGE, garage);
            startActivity(intent);
            isClickHandled = true;
        }

        return isClickHandled;
    }
}
