/*
 * Shows the app's start screen with three entry buttons: search, garages near you, and nearby
 * attractions. On creation it either closes at once, when the intent carries the exit extra, or
 * checks whether the garage data is due for a refresh. A refresh is requested by posting message 0
 * to the inherited locationHandler when the app version changed, when no last-update date is
 * stored, or when at least one whole day has passed. After that it wires the three buttons to
 * their activities. An analytics session starts here and ends when Back is pressed.
 */
package com.pelrevio.android.parkeren.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import be.pelrevio.android.parkeren.R;

import com.flurry.android.FlurryAgent;
import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.utils.AppUtils;
import com.pelrevio.android.parkeren.utils.PrefHelper;
import com.pelrevio.android.parkeren.utils.PelrevioUtils;

import java.util.ArrayList;
import java.util.Date;

public class HomeActivity extends LocationAwareActivity {

    /**
     * Threshold compared against the truncated day count below, so data stored less than 24 hours
     * ago is never refreshed on that basis.
     */
    private static final int UPDATE_INTERVAL_DAYS = 1;
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * SEARCH_MODE is the extra key read by GarageListActivity and MapsActivity. NEAR and KEYWORD
     * are the values compared against it.
     */
    protected static final String SEARCH_MODE = "SEARCH_MODE";
    public static final String KEYWORD = "KEYWORD";
    protected static final String NEAR = "NEAR";
    private TextView title;
    private Dialog dialog;
    
    private SharedPreferences app_preferences;
    private ImageView search;
    private ImageView near;
    private ImageView attractions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        
        // This is an exact equality test on the whole flag set. MapsActivity returns home with
        // only FLAG_ACTIVITY_CLEAR_TOP, so going back to this screen does not open a second
        // analytics session, while any other launch does.
        if (getIntent().getFlags() != Intent.FLAG_ACTIVITY_CLEAR_TOP) {
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
            FlurryAgent.logEvent(PelrevioUtils.FlurryAnalytics.FA_STARTUP);
        }
        
        search = (ImageView) findViewById(R.id.search);
        near = (ImageView) findViewById(R.id.near);
        attractions = (ImageView) findViewById(R.id.attractions);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.home_title);
        Intent intent = getIntent();
       
        // When the exit extra is present, the buttons below are never wired and the activity
        // finishes straight away.
        String msg_exit = intent.getStringExtra(getResources().getString(
                R.string.exitkey));
        if (msg_exit != null) {
            // Drops any queued message 0 so that no refresh runs on behalf of a closing screen.
            locationHandler.removeMessages(0);
            finish();
        } else {
        	
        	String currentVersion;
        	
        	// Refresh data on 1st app launch after update, regardless of date restriction
        	String lastVersion = PrefHelper.getLastAppVersion();
    		currentVersion = AppUtils.getVersion(this);
    		
    		// On the very first launch the stored version is null, equalsIgnoreCase returns false,
    		// and a refresh is posted. The new version is saved right after, so the refresh
    		// happens once per version.
    		if (!currentVersion.equalsIgnoreCase(lastVersion)){	
            	locationHandler.sendEmptyMessage(0);
            	PrefHelper.setLastAppVersion(currentVersion);
    		}

    		app_preferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
	        long currentDate = new Date().getTime();
	        Cursor cursor; 
	            
	        // With no stored date the data is treated as never loaded, and a refresh is always
	        // requested.
	        if (app_preferences.contains(LAST_UPDATE_DATE)) {
	            long previousUpdated = app_preferences.getLong(LAST_UPDATE_DATE,0);
	            // Integer division truncates to whole days. For example, 47 hours since the last
	            // update gives 1, and 23 hours gives 0.
	            long daysDiff = (currentDate - previousUpdated)/ MILISECONDSPERDAY;
	            if (daysDiff >= UPDATE_INTERVAL_DAYS) {
	            	locationHandler.sendEmptyMessage(0);
	            } else {
	                // managedQuery ties the cursor to this activity's lifecycle, so it is not
	                // closed here.
	                cursor = managedQuery(Garage.CONTENT_URI, null,null,null,null);
	                cursor.moveToFirst();
	
	                ArrayList<Garage> list_arr = new ArrayList<Garage>();
	                while (!cursor.isAfterLast()) {
	                    Garage garage = new Garage();
	                    garage.populateData(cursor);
	                    list_arr.add(garage);
	                    cursor.moveToNext();
	                }
	            }
	        } else {
	        	locationHandler.sendEmptyMessage(0);
	        }
            
            // Each button opens a fresh activity. Only the near button passes SEARCH_MODE=NEAR.
            search.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this,SearchPlaceActivity.class);
                    startActivity(intent);
            	}
            });
            
            near.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeActivity.this,GarageListActivity.class);
					intent.putExtra(SEARCH_MODE, NEAR);
                    startActivity(intent);
				}
			});
            
            attractions.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					boolean valid = false;
					
                	// If Play services are not connected, tapping does nothing. If they are
                	// connected but the location client is not, or no last location is known, a
                	// toast is shown instead of the map.
                	if (isGooglePlayServicesConnected()) {
                		if (getLocationClient().isConnected()){
                            Location location = getLocationClient().getLastLocation();
                			
                    		if (location != null) {
                    			Intent intent = new Intent(HomeActivity.this,AttractionsMapActivity.class);
                    			intent.putExtra(AttractionsMapActivity.EXTRA_CURRENT_LAT, location.getLatitude());
                    			intent.putExtra(AttractionsMapActivity.EXTRA_CURRENT_LNG, location.getLongitude());
                 			 	startActivity(intent);
                 			 	valid = true;
                    		}
                		}
                		
                		if (!valid){

                            Toast.makeText(HomeActivity.this, 
                                    getResources().getText(
                                    		R.string.general_error_message_cannot_search_local_area),
                                            Toast.LENGTH_SHORT).show();
                		}
                	}
				}
			});
        }
    }
    
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_menu, menu);
        // The shared menu has a home item, which makes no sense on the home screen itself.
        menu.removeItem(R.id.home);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ends the analytics session before default Back handling finishes the activity. The key
        // event still propagates because the super result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FlurryAgent.onEndSession(this);
        }
        return super.onKeyDown(keyCode, event);
    }

}
