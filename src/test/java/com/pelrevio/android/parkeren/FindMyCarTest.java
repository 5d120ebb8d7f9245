/*
 * Exercises FindMyCarActivity, which saves the car's place through PrefHelper. The place comes
 * either from the location manager's last known fix or from a typed comment, and the screen leads
 * back to it through a maps intent. Tests seed the shadowed LocationManager before the screen
 * starts, click setMyCar and findMyCar, and read the data URI of the intent that was started.
 * Because the car state lives in stored preferences, a second instance of the activity sees what
 * the first one saved. Find chooses whichever of comment and coordinates was saved later.
 */
package com.pelrevio.android.parkeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.activity.FindMyCarActivity;
import com.pelrevio.android.parkeren.activity.HomeActivity;
import com.pelrevio.android.parkeren.utils.PrefHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Find my car stores the car's place as coordinates or as a comment, and leads back to the
 * newer of the two.
 */
public class FindMyCarTest extends AppTest {

    /**
     * A shadow of the application's location manager. The last known locations set here are what
     * the activities read.
     */
    private final ShadowLocationManager locations = shadowOf(
            (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));

    /**
     * Builds a GPS fix at the given coordinates, stamped with the current time.
     */
    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Reaches the screen the way a user does: the parking item in home's menu, then the intent
     * that home started is built into the activity.
     */
    private static FindMyCarActivity fromHomeMenu() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.parking));
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(FindMyCarActivity.class, intent).setup().get();
    }

    @Test
    public void setWithLocationThenFindRoutesToTheCar() throws Exception {
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(51.2231, 4.4025));
        FindMyCarActivity screen = fromHomeMenu();
        TextView label = (TextView) screen.findViewById(R.id.lastUpdated);
        // No car location has been saved yet, so the last-updated label is hidden.
        assertEquals(View.GONE, label.getVisibility());

        screen.findViewById(R.id.setMyCar).performClick();
        assertEquals("Car location updated.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, label.getVisibility());
        // The label format is two-digit hour and minute, two spaces, then day and month with two
        // digits each and a four-digit year.
        assertTrue(label.getText().toString().matches("Last updated on \\d\\d:\\d\\d  \\d\\d/\\d\\d/\\d{4}"));

        // The walk starts where the phone is now.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(51.2194, 4.4025));
        screen.findViewById(R.id.findMyCar).performClick();
        Intent route = shadowOf(screen).getNextStartedActivity();
        // saddr is the phone's new fix and daddr the saved car. Both share longitude 4.4025 and
        // differ only in latitude, 51.2194 against 51.2231. dirflg=w asks for walking directions.
        assertEquals("http://maps.google.com/maps?saddr=51.2194,4.4025&daddr=51.2231,4.4025&dirflg=w&",
                route.getData().toString());

        // A new start of the screen keeps the label; back goes to home.
        FindMyCarActivity again = Robolectric.buildActivity(FindMyCarActivity.class).setup().get();
        assertEquals(label.getText().toString(),
                ((TextView) again.findViewById(R.id.lastUpdated)).getText().toString());
        again.onBackPressed();
        // Back starts HomeActivity and finishes the current screen.
        Intent up = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutLocationACommentIsStoredAndShownWhenNewer() throws Exception {
        // This test sets no last known location, so set takes the comment path.
        FindMyCarActivity screen = Robolectric.buildActivity(FindMyCarActivity.class).setup().get();
        screen.findViewById(R.id.findMyCar).performClick();
        assertEquals("The car location is not set.", ShadowToast.getTextOfLatestToast());

        // No location: the comment dialog; an empty text stores nothing.
        for (String comment : new String[] { "  ", "Level -2, spot 17" }) {
            screen.findViewById(R.id.setMyCar).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText(comment);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Level -2, spot 17", PrefHelper.getMyCarComment());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lastUpdated).getVisibility());

        // Coordinates older than the comment: the comment wins.
        Thread.sleep(5);
        PrefHelper.setMyCarComment("Level -2, spot 17");
        screen.findViewById(R.id.findMyCar).performClick();
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With the comment newer, find first shows it in a dialog, and the dialog's positive
        // button starts the maps search.
        assertEquals("Location: Level -2, spot 17", shadowOf(shown).getMessage().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent route = shadowOf(screen).getNextStartedActivity();
        // q carries the comment form-encoded: spaces become + and the comma becomes %2C.
        assertEquals("http://maps.google.com/maps?q=Level+-2%2C+spot+17&dirflg=w&", route.getData().toString());

        // Coordinates set after the comment win.
        Thread.sleep(5);
        // Coordinates saved after the sleep are newer, so find goes straight to maps with them as
        // the query and shows no dialog.
        PrefHelper.setMyCarLatLng(51.05, 3.72);
        screen.findViewById(R.id.findMyCar).performClick();
        assertEquals("http://maps.google.com/maps?q=51.05,3.72&dirflg=w&",
                shadowOf(screen).getNextStartedActivity().getData().toString());
        // That click started exactly one activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
