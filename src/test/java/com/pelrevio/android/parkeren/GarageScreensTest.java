/*
 * Exercises the garage screens against the stored garages and the counters feed.
 * SearchPlaceActivity starts GarageListActivity with a keyword, HomeActivity's near button starts
 * it in nearby mode, and list rows, map markers and the map card lead on to GarageInfoActivity and
 * MapsActivity. Each screen is built from the intent its predecessor actually started, taken from
 * the shadow's started-activity queue, so extras arrive as the app passes them. Location comes
 * from the shadowed LocationManager, whose providers are switched per test. idleUntilDone lets
 * background loads finish before the rows are read.
 */
package com.pelrevio.android.parkeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.pelrevio.android.parkeren.R;

import com.google.android.gms.maps.model.Marker;
import com.pelrevio.android.parkeren.activity.GarageInfoActivity;
import com.pelrevio.android.parkeren.activity.GarageListActivity;
import com.pelrevio.android.parkeren.activity.HomeActivity;
import com.pelrevio.android.parkeren.activity.MapsActivity;
import com.pelrevio.android.parkeren.activity.ReportIncidentActivity;
import com.pelrevio.android.parkeren.activity.SearchPlaceActivity;
import com.pelrevio.android.parkeren.entity.Garage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Search by keyword, the nearby list, the garages on a map and garage info, each started
 * the way the app starts it.
 */
public class GarageScreensTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The last known locations and provider states set on this shadow are what the list and info
     * screens read.
     */
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    /**
     * A fixed point in Antwerpen that distances are measured from. Parking Centrum Noord comes out
     * at 0,41 km from it.
     */
    private static Location antwerpen() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.2194);
        location.setLongitude(4.4025);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Pops the next started intent, checks that it targets the expected class and builds that
     * activity from it. Each call uses up one intent, so calls have to follow the order in which
     * the screens were started.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Builds the row view straight from the adapter without passing a convertView, so the result
     * does not depend on how the ListView was laid out.
     */
    private static View row(GarageListActivity list, int position) {
        ListView listView = (ListView) list.findViewById(R.id.lw_NearestPlace);
        return listView.getAdapter().getView(position, null, listView);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view so that ids anywhere in the window are found.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Types the keyword and sends Enter as a down event followed by an up event on the input, the
     * way a keyboard submits. The returned screen may have started the list screen.
     */
    private static SearchPlaceActivity search(String keyword) {
        SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.enterKeyword);
        input.setText(keyword);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return search;
    }

    @Test
    public void searchByKeywordListsMatchesAndRefusesBadInput() throws Exception {
        // The spaces around " gent " are trimmed and the heading shows the keyword in upper case,
        // with two garages matching.
        SearchPlaceActivity search = search(" gent ");
        GarageListActivity list = started(search, GarageListActivity.class);
        idleUntilDone();
        assertEquals("Search results for GENT", text(list, R.id.heading));
        ListView listView = (ListView) list.findViewById(R.id.lw_NearestPlace);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("Parking Kouter", text(row(list, 0), R.id.location));

        // The search icon runs the same search; a zip code matches too.
        ((EditText) search.findViewById(R.id.enterKeyword)).setText("2018");
        search.findViewById(R.id.search_icon).performClick();
        list = started(search, GarageListActivity.class);
        assertEquals("Parking Station Zuid", text(row(list, 0), R.id.location));

        // Empty input: the toast, and nothing opens.
        search = search("   ");
        assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // A refused character or no match: the toast, an empty list and the map card disabled.
        for (String keyword : new String[] { "50%", "Nowhere" }) {
            ShadowToast.reset();
            list = started(search(keyword), GarageListActivity.class);
            assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((ListView) list.findViewById(R.id.lw_NearestPlace)).getAdapter().getCount());
            assertFalse(list.findViewById(R.id.card).isEnabled());
        }

        // An apostrophe still searches.
        list = started(search("Sint'"), GarageListActivity.class);
        assertTrue(text(list, R.id.heading).startsWith("Search results for SINT'"));
    }

    @Test
    public void nearbyListsNearestWithDistanceAndFreeSpaces() throws Exception {
        // Only GPS is enabled, and it has an Antwerpen fix, so nearby mode has a location as soon
        // as it starts.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, antwerpen());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntilDone();
        home.findViewById(R.id.near).performClick();
        GarageListActivity list = started(home, GarageListActivity.class);
        idleUntilDone();

        assertEquals("Garages nearby", text(list, R.id.heading));
        View nearest = row(list, 0);
        assertEquals("Parking Centrum Noord", text(nearest, R.id.location));
        // The distance is shown with a decimal comma and two decimals.
        assertEquals("0,41 km", text(nearest, R.id.distance));
        assertEquals("Noorderlaan 12", text(nearest, R.id.location_Details_One));
        assertEquals("2000", text(nearest, R.id.location_Details_Two));
        assertEquals("Antwerpen", text(nearest, R.id.location_Details_city));
        // Free spaces above zero give the text "available" and the ivrij icon. The full garage
        // below gets "full" and ivol.
        assertEquals("available", text(nearest, R.id.iv_ThumbNailText));
        assertEquals("120", text(nearest, R.id.parking_No));
        ImageView icon = (ImageView) nearest.findViewById(R.id.iv_ThumbNail);
        assertEquals(R.drawable.ivrij, shadowOf(icon.getDrawable()).getCreatedFromResId());
        View full = row(list, 1);
        assertEquals("Parking Station Zuid", text(full, R.id.location));
        assertEquals("full", text(full, R.id.iv_ThumbNailText));
        assertEquals(R.drawable.ivol, shadowOf(((ImageView) full.findViewById(R.id.iv_ThumbNail)).getDrawable())
                .getCreatedFromResId());
        // GNT-002, which the counters feed does not know, shows no icon.
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.iv_ThumbNail).getVisibility());

        // A row opens garage info with that garage.
        ListView listView = (ListView) list.findViewById(R.id.lw_NearestPlace);
        // Clicks position 0 with row id 0, using the row view built above.
        listView.performItemClick(nearest, 0, 0);
        GarageInfoActivity info = started(list, GarageInfoActivity.class);
        assertEquals("Parking Centrum Noord", text(info, R.id.garageName));
    }

    @Test
    public void nearbyWithoutLocationShowsHintsUntilAFix() throws Exception {
        // With both providers off, the redirect hint shows. Its second child opens search and
        // finishes the list.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Intent near = new Intent(app, GarageListActivity.class).putExtra("SEARCH_MODE", "NEAR");
        GarageListActivity list = Robolectric.buildActivity(GarageListActivity.class, near).setup().get();
        View redirect = list.findViewById(R.id.no_location_redirect);
        assertEquals(View.VISIBLE, redirect.getVisibility());
        ((ViewGroup) redirect).getChildAt(1).performClick();
        started(list, SearchPlaceActivity.class);
        assertTrue(list.isFinishing());

        // GPS is now on but has no fix yet, so the waiting hint shows and the list has no adapter.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        list = Robolectric.buildActivity(GarageListActivity.class, near).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_location_yet).getVisibility());
        assertNull(((ListView) list.findViewById(R.id.lw_NearestPlace)).getAdapter());

        // simulateLocation delivers the fix to the registered listeners. After idling, the hint is
        // gone and rows show distances.
        locations.simulateLocation(antwerpen());
        idleUntilDone();
        assertEquals(View.GONE, list.findViewById(R.id.no_location_yet).getVisibility());
        assertEquals("0,41 km", text(row(list, 0), R.id.distance));
    }

    @Test
    public void mapShowsListedGaragesAndOpensGarageInfo() throws Exception {
        // "antwerpen" lists two garages. The card opens the map with that same list.
        GarageListActivity list = started(search("antwerpen"), GarageListActivity.class);
        list.findViewById(R.id.card).performClick();
        MapsActivity map = started(list, MapsActivity.class);
        idleUntilDone();

        // field reads private fields by name. mGaragesMap pairs each marker with its garage. On
        // the map object, the markers list and the camera show that both garages were drawn and
        // that a camera position was set.
        Map<Marker, Garage> markers = field(map, "mGaragesMap");
        assertEquals(2, markers.size());
        Object googleMap = field(map, "map");
        assertEquals(2, ((java.util.List<?>) field(googleMap, "markers")).size());
        assertNotNull(field(googleMap, "camera"));

        Marker marker = markers.keySet().iterator().next();
        // onMarkerClick returns true, so the click counts as handled, and it starts garage info
        // for that marker's garage.
        assertTrue(map.onMarkerClick(marker));
        GarageInfoActivity info = started(map, GarageInfoActivity.class);
        assertEquals(markers.get(marker).getName(), text(info, R.id.garageName));
    }

    @Test
    public void garageInfoShowsDetailsAndStartsItsActions() throws Exception {
        // The Kouter search lists Parking Kouter first, and clicking that row opens its info
        // screen.
        GarageListActivity list = started(search("Kouter"), GarageListActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.lw_NearestPlace);
        listView.performItemClick(row(list, 0), 0, 0);
        GarageInfoActivity info = started(list, GarageInfoActivity.class);

        assertEquals("Parking Kouter", text(info, R.id.garageName));
        assertEquals("Kouterstraat 8", text(info, R.id.location_Details_One));
        assertEquals("9000", text(info, R.id.location_Details_Two));
        assertEquals("Gent", text(info, R.id.location));
        // The height is shown with a cm unit.
        assertEquals("190 cm", text(info, R.id.heightValue));
        assertEquals("320", text(info, R.id.parkingValue));
        assertEquals("+32 9 000 00 03", text(info, R.id.contactNo));
        assertEquals("06:30", text(info, R.id.mondayOpeningTime));
        // Saturday's closing time carries a leading dash. A bare dash stands where no time is
        // given.
        assertEquals("- 22:00", text(info, R.id.saturdayClosingTime));
        assertEquals("-", text(info, R.id.sundayOpeningTime));
        // MO, VS, DC: three payment icons in keyword order, then one placeholder to end the row.
        ImageView first = (ImageView) info.findViewById(R.id.paymentImage_1);
        assertEquals(R.drawable.ipaymentmaestro, shadowOf(first.getDrawable()).getCreatedFromResId());
        ImageView fourth = (ImageView) info.findViewById(R.id.paymentImage_4);
        assertEquals(R.drawable.paymentplaceholder, shadowOf(fourth.getDrawable()).getCreatedFromResId());
        // Slots after the placeholder are hidden entirely.
        assertEquals(View.GONE, info.findViewById(R.id.paymentImage_5).getVisibility());

        info.findViewById(R.id.callDetails).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The replace calls undo the URI's percent-encoding of space and plus, so the comparison
        // reads as the plain number.
        assertEquals("tel:+32 9 000 00 03", dial.getData().toString().replace("%20", " ").replace("%2B", "+"));

        // The route runs from the current fix to the garage's coordinates. Unlike the find-my-car
        // route, it has no dirflg.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, antwerpen());
        info.findViewById(R.id.placeDetails).performClick();
        Intent route = shadowOf(info).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?saddr=51.2194,4.4025&daddr=51.0515,3.7241",
                route.getData().toString());

        // Share: a toast without the app, a share intent with it.
        info.findViewById(R.id.facebookIconLayout).performClick();
        assertEquals("Facebook is not installed.", ShadowToast.getTextOfLatestToast());
        // Registering a PackageInfo for com.twitter.android makes the package manager report that
        // package as installed, and the share intent is addressed to it.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);
        info.findViewById(R.id.twitterIconLayout).performClick();
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals("com.twitter.android", share.getPackage());
        // The shared text is "Parking at " plus the garage name, a newline, then the garage's page
        // URL.
        assertEquals("Parking at Parking Kouter\nhttp://www.garages.example/nl/parkeren/per-stad/Gent/Parking-Kouter",
                share.getStringExtra(Intent.EXTRA_TEXT));

        info.findViewById(R.id.reportIncidentLayout).performClick();
        // The report screen's description hint names the garage it came from.
        ReportIncidentActivity report = started(info, ReportIncidentActivity.class);
        assertEquals("Describe the incident at Parking Kouter",
                ((TextView) report.findViewById(R.id.desc)).getHint().toString());
    }
}
