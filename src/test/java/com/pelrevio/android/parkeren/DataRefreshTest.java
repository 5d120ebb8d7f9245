/*
 * Drives HomeActivity under Robolectric against the test server's feeds, then checks what the
 * content provider and the default shared preferences hold afterwards. Each test builds the
 * activity and calls idleUntilDone, so the garage download and the free-space fetch that follows
 * it finish before the Garage and OpenningHours tables are read. The refresh test moves the
 * LAST_DYNAMIC_UPDATE_DATE timestamp back to land on either side of the three-minute limit, and
 * switches the shadowed active network off and on between fetches. The failure test swaps the
 * locations feed file for an error body and restores it in a finally block.
 */
package com.pelrevio.android.parkeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.activity.HomeActivity;
import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.entity.OpeningHours;
import com.pelrevio.android.parkeren.network.HTTPRequest;
import com.pelrevio.android.parkeren.network.XmlParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/**
 * The home screen replaces the stored garages with the server's list and fetches the
 * free spaces; the refresh item fetches them again only after three minutes.
 */
public class DataRefreshTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private final ConnectivityManager connectivity =
            (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured when the test is constructed, so the refresh test can remove the active network and
     * later put this same object back.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    /**
     * Reads one garage's stored free-space text. It queries by identifier, moves to the first row,
     * lets Garage.populateData fill a fresh entity and closes the cursor before returning. The
     * identifier is assumed to be stored.
     */
    private String freeSpaces(String identifier) {
        Cursor cursor = app.getContentResolver().query(Garage.CONTENT_URI, null, "identifier = ?",
                new String[] { identifier }, null);
        cursor.moveToFirst();
        Garage garage = new Garage();
        garage.populateData(cursor);
        cursor.close();
        return garage.getAvaliableSpaces();
    }

    @Test
    public void homeStartReplacesGaragesThenFetchesFreeSpaces() throws Exception {
        // BRU-001 is stored before the home screen runs, so its absence afterwards shows that the
        // list was replaced rather than merged.
        assertEquals(1, count(Garage.CONTENT_URI, "identifier = ?", "BRU-001"));

        Robolectric.buildActivity(HomeActivity.class).setup();
        idleUntilDone();

        assertEquals(0, count(Garage.CONTENT_URI, "identifier = ?", "BRU-001"));
        assertEquals(1, count(Garage.CONTENT_URI, "identifier = ? AND totalspace = ?", "ANT-001", "520"));
        // Checks for at least seven opening-hours rows rather than an exact count.
        assertTrue(count(OpeningHours.CONTENT_URI, "dynamicId = ?", "GNT-003") >= 7);
        assertTrue(preferences.contains("LAST_UPDATE_DATE"));
        // These values can only come from the counters feed, which is fetched after the garage
        // list has been stored.
        assertEquals("0", freeSpaces("ANT-002"));
        assertEquals("87", freeSpaces("GNT-003"));
        assertTrue(preferences.contains("LAST_DYNAMIC_UPDATE_DATE"));

        // A garage without opening hours gets none of the garage before it.
        ArrayList<Garage> garages = XmlParser.parseLocations(null, "<Locations><ParkingLocation>"
                + "<Identifier>A</Identifier><OpeningHours><OpeningHoursRecord Day=\"MA\" /></OpeningHours>"
                + "</ParkingLocation><ParkingLocation><Identifier>B</Identifier></ParkingLocation></Locations>");
        assertEquals(1, garages.get(0).getOpeningHoursList().size());
        assertNull(garages.get(1).getOpeningHoursList());
    }

    @Test
    public void refreshWaitsThreeMinutesThenBlanksAndFetches() throws Exception {
        // setup runs the create, start and resume steps, so the first download starts here. Idling
        // until it is done keeps that download from overwriting the value written below.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntilDone();
        // A one-element array lets the anonymous observer set a flag that the test method reads at
        // the end.
        final boolean[] cursorTold = { false };
        // The observer sits on a cursor over all garages that is opened before the updates, to
        // show that later writes notify cursors that are already open.
        app.getContentResolver().query(Garage.CONTENT_URI, null, null, null, null)
                .registerContentObserver(new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        cursorTold[0] = true;
                    }
                });
        // Writes a known value straight into the provider, so the result tells whether a refresh
        // kept it (5) or fetched again (87).
        ContentValues values = new ContentValues();
        values.put("availablespaces", "5");
        app.getContentResolver().update(Garage.CONTENT_URI, values, "identifier = ?", new String[] { "GNT-003" });
        long now = new Date().getTime();

        // Two minutes ago is 120000 ms, below the three-minute limit of 180000 ms, so the refresh
        // must leave 5 in place.
        preferences.edit().putLong("LAST_DYNAMIC_UPDATE_DATE", now - 2 * 60000).commit();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        idleUntilDone();
        assertEquals("5", freeSpaces("GNT-003"));

        // Older than three minutes: blanked even without a network, fetched again with one.
        preferences.edit().putLong("LAST_DYNAMIC_UPDATE_DATE", now - 5 * 60000).commit();
        // With no active network the value still becomes empty, which shows the blanking does not
        // wait for the network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        idleUntilDone();
        assertEquals("", freeSpaces("GNT-003"));

        // The same network object is restored, and the next refresh writes the feed's 87 again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        idleUntilDone();
        assertEquals("87", freeSpaces("GNT-003"));
        // The provider writes reached an observer registered before them.
        assertTrue(cursorTold[0]);
    }

    @Test
    public void failedDownloadKeepsStoredGarages() throws Exception {
        // serverData is the directory the test server serves from, and locations.xml is the garage
        // list feed.
        Path locations = serverData.resolve("locations.xml");
        byte[] feed = Files.readAllBytes(locations);
        // Overwrites the feed with an error body that is not a locations list.
        Files.write(locations, "<Error>Token Expires</Error>".getBytes("UTF-8"));
        // The finally block restores the feed even if setup throws, so the retry below and any
        // later test read the real file.
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            idleUntilDone();
        } finally {
            Files.write(locations, feed);
        }
        // All five stored garages remain, including BRU-001, and no update date is written.
        assertEquals(5, count(Garage.CONTENT_URI, null));
        assertEquals(1, count(Garage.CONTENT_URI, "identifier = ?", "BRU-001"));
        assertFalse(preferences.contains("LAST_UPDATE_DATE"));
        // The download is tried again a minute later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        idleUntilDone();
        assertEquals(0, count(Garage.CONTENT_URI, "identifier = ?", "BRU-001"));

        // No server at all: the request reports 7 and has no body.
        int closedPort;
        // Binding port 0 lets the OS pick a free port. Closing the socket straight away leaves
        // that port with no listener, so the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HTTPRequest request = new HTTPRequest("http://127.0.0.1:" + closedPort + "/");
        // The return code is compared as it is, and no response string is set.
        assertEquals(7, request.execute(HTTPRequest.RequestMethod.GET));
        assertNull(request.getResponseString());
    }
}
