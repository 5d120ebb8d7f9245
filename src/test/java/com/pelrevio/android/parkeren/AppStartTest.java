package com.pelrevio.android.parkeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.activity.HomeActivity;
import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.entity.OpeningHours;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J1: the application start fills the garage and opening-hours tables from locations.xml once,
 * and the launcher screen shows its title and three buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private int count(Context context, android.net.Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void startFillsTablesOnceAndShowsHome() {
        PelreVioApplication app = (PelreVioApplication) RuntimeEnvironment.getApplication();
        assertEquals(5, count(app, Garage.CONTENT_URI));
        assertEquals(35, count(app, OpeningHours.CONTENT_URI));

        // A second start finds the garage table filled and adds nothing.
        app.onCreate();
        assertEquals(5, count(app, Garage.CONTENT_URI));
        assertEquals(35, count(app, OpeningHours.CONTENT_URI));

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
