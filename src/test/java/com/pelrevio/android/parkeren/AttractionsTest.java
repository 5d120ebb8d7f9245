package com.pelrevio.android.parkeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import be.pelrevio.android.parkeren.R;

import com.google.android.gms.maps.model.Marker;
import com.pelrevio.android.parkeren.activity.AttractionsMapActivity;
import com.pelrevio.android.parkeren.activity.GarageInfoActivity;
import com.pelrevio.android.parkeren.activity.HomeActivity;
import com.pelrevio.android.parkeren.entity.Attraction;
import com.pelrevio.android.parkeren.entity.CategoryEnum;
import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.services.AppController;
import com.pelrevio.android.parkeren.utils.PrefHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;

/**
 * Attractions near me shows the garages and the places of the stand-in places search, and
 * filters them.
 */
public class AttractionsTest extends AppTest {

    private static AttractionsMapActivity fromHomeAtAntwerpen() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.2194);
        location.setLongitude(4.4025);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntilDone();
        home.findViewById(R.id.attractions).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        AttractionsMapActivity screen = Robolectric.buildActivity(AttractionsMapActivity.class, intent).setup().get();
        idleUntilDone();
        return screen;
    }

    @Test
    public void showsPlacesOfAllPagesAndGaragesAndRoutesToThem() throws Exception {
        AttractionsMapActivity screen = fromHomeAtAntwerpen();
        Map<Marker, Attraction> places = field(screen, "mAttractionMap");
        Map<Marker, Garage> garages = field(screen, "mGaragesMap");
        assertEquals(26, places.size());
        assertEquals(5, garages.size());
        Object camera = field(field(screen, "map"), "camera");
        assertTrue(field(camera, "bounds") != null);

        Marker place = places.keySet().iterator().next();
        screen.onInfoWindowClick(place);
        Intent route = shadowOf(screen).getNextStartedActivity();
        Attraction attraction = places.get(place);
        assertEquals("http://maps.google.com/maps?saddr=51.2194,4.4025&daddr=" + attraction.lat + ","
                + attraction.lng + "&dirflg=w&", route.getData().toString());

        assertTrue(screen.onMarkerClick(garages.keySet().iterator().next()));
        assertEquals(GarageInfoActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Without a last location there is nothing to search around.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        AttractionsMapActivity nowhere = Robolectric.buildActivity(AttractionsMapActivity.class).setup().get();
        idleUntilDone();
        assertEquals("Cannot search the local area: no location found.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Map<?, ?>) field(nowhere, "mAttractionMap")).size());
    }

    @Test
    public void aRefusedPageOrNoAnswerEndsTheLoading() throws Exception {
        // The second page is refused, as when a page token is used too soon.
        HttpServer search = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        search.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getQuery().contains("pagetoken=")
                    ? "{\"status\":\"INVALID_REQUEST\",\"results\":[]}"
                    : "{\"status\":\"OK\",\"next_page_token\":\"t\",\"results\":[{\"place_id\":\"P1\","
                            + "\"name\":\"Museum Meir\",\"geometry\":{\"location\":{\"lat\":51.2234,\"lng\":4.4025}}}]}")
                    .getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        search.start();
        AppController.placesURL = "http://127.0.0.1:" + search.getAddress().getPort() + "/";
        AttractionsMapActivity screen = fromHomeAtAntwerpen();
        assertEquals(1, ((Map<?, ?>) field(screen, "mAttractionMap")).size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        search.stop(0);
        AttractionsMapActivity unanswered = Robolectric.buildActivity(AttractionsMapActivity.class).setup().get();
        idleUntilDone();
        assertEquals(0, ((Map<?, ?>) field(unanswered, "mAttractionMap")).size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void filterRefusesAnEmptyChoiceAndKeepsTheChosenCategories() throws Exception {
        AttractionsMapActivity screen = fromHomeAtAntwerpen();
        screen.findViewById(R.id.filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        assertEquals(CategoryEnum.values().length, list.getCount());
        assertTrue(list.isItemChecked(CategoryEnum.MUSEUM.ordinal()));

        // Only "show garages" and no keyword: refused, the dialog stays.
        for (int i = 1; i < list.getCount(); i++) {
            list.setItemChecked(i, false);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Choose a keyword or at least one category.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        list.setItemChecked(CategoryEnum.SHOW_GARAGES.ordinal(), false);
        list.setItemChecked(CategoryEnum.MUSEUM.ordinal(), true);
        ((EditText) dialog.findViewById(R.id.keyword)).setText("kiel");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntilDone();

        Map<Marker, Attraction> places = field(screen, "mAttractionMap");
        assertEquals(1, places.size());
        assertEquals("Museum Kiel", places.values().iterator().next().name);
        assertEquals(0, ((Map<?, ?>) field(screen, "mGaragesMap")).size());
        assertEquals(Arrays.asList(CategoryEnum.MUSEUM), PrefHelper.getSelectedCategories());
        assertFalse(dialog.isShowing());
    }
}
