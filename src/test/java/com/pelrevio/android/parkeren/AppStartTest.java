package com.pelrevio.android.parkeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.activity.HomeActivity;
import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.entity.OpeningHours;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The application start fills the garage and opening-hours tables from locations.xml once,
 * and the launcher screen shows its title and three buttons.
 */
public class AppStartTest extends AppTest {

    @Test
    public void startFillsTablesOnceAndShowsHome() {
        PelreVioApplication app = (PelreVioApplication) RuntimeEnvironment.getApplication();
        assertEquals(5, count(Garage.CONTENT_URI, null));
        assertEquals(35, count(OpeningHours.CONTENT_URI, null));

        // A second start finds the garage table filled and adds nothing.
        app.onCreate();
        assertEquals(5, count(Garage.CONTENT_URI, null));
        assertEquals(35, count(OpeningHours.CONTENT_URI, null));

        // Without a network the home screen shows the bundled data and downloads nothing.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();

        assertEquals("Parking", ((TextView) home.findViewById(R.id.title)).getText().toString());
        for (int id : new int[] { R.id.search, R.id.near, R.id.attractions }) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }
    }
}
