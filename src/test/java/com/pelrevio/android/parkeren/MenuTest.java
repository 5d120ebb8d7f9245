/*
 * Checks the options menu that the screens share. Item selection is driven by calling
 * onOptionsItemSelected with RoboMenuItem ids, and the resulting intent is popped from the
 * shadow's started-activity queue and checked for its target class. Menu contents are read by
 * letting each screen's onCreateOptionsMenu fill a RoboMenu and collecting the item ids in order.
 * Analytics session starts are observed through ShadowLog under the FlurryAgent tag.
 */
package com.pelrevio.android.parkeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.activity.AttractionsMapActivity;
import com.pelrevio.android.parkeren.activity.CustomerDeskActivity;
import com.pelrevio.android.parkeren.activity.FindMyCarActivity;
import com.pelrevio.android.parkeren.activity.GarageListActivity;
import com.pelrevio.android.parkeren.activity.HomeActivity;
import com.pelrevio.android.parkeren.activity.MapsActivity;
import com.pelrevio.android.parkeren.activity.ReportIncidentActivity;
import com.pelrevio.android.parkeren.activity.SearchPlaceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shared options menu: info opens the customer desk; home, parking and the items
 * each screen keeps.
 */
public class MenuTest extends AppTest {

    /**
     * Builds and sets up the activity. A null intent starts it with no extras.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Pops the next started intent and checks its target. The intent is returned so the caller can
     * inspect its flags or build the screen from it.
     */
    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Ids are collected in menu order, and the list equality below compares them in that order.
     */
    private static List<Integer> items(Activity screen) {
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    @Test
    public void infoOpensTheCustomerDeskAndItsThreeActions() {
        HomeActivity home = start(HomeActivity.class, null);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        // The desk is built from the very intent that home started.
        CustomerDeskActivity desk = start(CustomerDeskActivity.class, next(home, CustomerDeskActivity.class));
        assertEquals("Info", ((TextView) desk.findViewById(R.id.title)).getText().toString());
        assertEquals("Customer desk", ((TextView) desk.findViewById(R.id.heading)).getText().toString());

        desk.findViewById(R.id.callDetails).performClick();
        Intent dial = shadowOf(desk).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The scheme-specific part is the number without its tel: prefix.
        assertEquals("+32 2 000 00 00", dial.getData().getSchemeSpecificPart());
        desk.findViewById(R.id.contactUrlLayout).performClick();
        assertEquals("http://www.parking-operator.example/", shadowOf(desk).getNextStartedActivity().getDataString());
        desk.findViewById(R.id.contactEmail).performClick();
        Intent email = shadowOf(desk).getNextStartedActivity();
        assertEquals("message/rfc822", email.getType());
        assertEquals("info@pelrevio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The garage map has its own handler for the same item.
        MapsActivity map = start(MapsActivity.class, new Intent().putExtra("SEARCH_MODE", "KEYWORD"));
        map.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        next(map, CustomerDeskActivity.class);
    }

    @Test
    public void menuRoutesHomeAndParkingAndEachScreenKeepsItsItems() {
        SearchPlaceActivity search = start(SearchPlaceActivity.class, null);
        search.onOptionsItemSelected(new RoboMenuItem(R.id.parking));
        next(search, FindMyCarActivity.class);
        search.onOptionsItemSelected(new RoboMenuItem(R.id.home));
        Intent home = next(search, HomeActivity.class);
        // The flags must be exactly CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

        // Back home through the menu starts no new analytics session.
        ShadowLog.clear();
        start(HomeActivity.class, home);
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
        // Started with the exit key, home finishes at once (after a fresh analytics session).
        String exit = RuntimeEnvironment.getApplication().getString(R.string.exitkey);
        // The exit extra is keyed by the exitkey string resource. That start finishes at once, and
        // its first log entry is a session start.
        assertTrue(start(HomeActivity.class, new Intent().putExtra(exit, "exit")).isFinishing());
        assertEquals("session start HomeActivity", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);

        List<Integer> all = Arrays.asList(R.id.home, R.id.refresh, R.id.parking, R.id.info);
        List<Integer> noRefresh = Arrays.asList(R.id.home, R.id.parking, R.id.info);
        // Home has no home item. Search and the other screens drop refresh. Feedback mode of the
        // report screen keeps refresh but drops info. The nearby list has all four.
        assertEquals(Arrays.asList(R.id.refresh, R.id.parking, R.id.info), items(start(HomeActivity.class, null)));
        assertEquals(noRefresh, items(search));
        assertEquals(noRefresh, items(start(FindMyCarActivity.class, null)));
        assertEquals(noRefresh, items(start(MapsActivity.class, new Intent().putExtra("SEARCH_MODE", "KEYWORD"))));
        assertEquals(noRefresh, items(start(AttractionsMapActivity.class, null)));
        assertEquals(noRefresh, items(start(ReportIncidentActivity.class, null)));
        assertEquals(Arrays.asList(R.id.home, R.id.refresh, R.id.parking), items(start(ReportIncidentActivity.class,
                new Intent().putExtra(ReportIncidentActivity.EXTRA_IS_FEEDBACK, true))));
        assertEquals(all, items(start(GarageListActivity.class, new Intent().putExtra("SEARCH_MODE", "NEAR"))));
    }
}
