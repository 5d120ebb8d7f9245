/*
 * Runs a paged nearby-place search around a point and passes the collected places to listeners as
 * a local broadcast. The Builder fills the private fields. run() asks buildUrl for one page at a
 * time and follows next_page_token until a page has none, and parseAttraction turns each JSON
 * result into an Attraction. The handler then turns the final code and list into a
 * GET_ATTRACTIONS_RESPONSE intent. run() blocks on each request, and its result reaches the
 * broadcast through the handler on the looper of the thread that built the service.
 */
package com.pelrevio.android.parkeren.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrevio.android.parkeren.PelreVioApplication;
import com.pelrevio.android.parkeren.entity.Attraction;
import com.pelrevio.android.parkeren.entity.CategoryEnum;
import com.pelrevio.android.parkeren.network.HTTPRequest;
import com.pelrevio.android.parkeren.utils.PelrevioUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GetAttractionsService implements Runnable {

    public static final String TAG = GetAttractionsService.class.getName();

    private GetAttractionsService() {
    }

    public interface Callback {

    }

    /**
     * Each Builder owns one service instance and its setters write straight into it, so build()
     * returns that same instance every time; unset fields keep their defaults, 0 for coordinates
     * and radius and null for categories and keyword.
     */
    public static class Builder {

        private GetAttractionsService service = new GetAttractionsService();

        public Builder setLat(double lat) {
            service.currentLat = lat;
            return this;
        }

        public Builder setLng(double lng) {
            service.currentLng = lng;
            return this;
        }

        public Builder setRadius(int radius) {
            service.radius = radius;
            return this;
        }

        /**
         * Copying first leaves the caller's list unchanged; removing SHOW_GARAGES keeps it out of
         * the types parameter, though remove drops only its first occurrence if it appears twice.
         */
        public Builder setCategories(ArrayList<CategoryEnum> categories) {
            service.categories = new ArrayList<CategoryEnum>(categories);
            if (service.categories != null) {
                service.categories.remove(CategoryEnum.SHOW_GARAGES);
            }

            return this;
        }

        public Builder setKeyword(String keyword) {
            service.keyword = keyword;
            return this;
        }

        public GetAttractionsService build() {
            return service;
        }
    }

    private double currentLat;
    private double currentLng;
    private int radius;
    private ArrayList<CategoryEnum> categories;
    private String keyword;

    // Handler object for getting response info
    private Handler handler = new Handler() {
        // A Handler built without a Looper binds to the Looper of the thread that constructs the
        // service, which happens inside the Builder, so that thread needs a Looper and this method
        // runs on it after run() sends its message.
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent("GET_ATTRACTIONS_RESPONSE");
            // RESPONSE always carries the code, but LIST is attached only for code 0, so receivers
            // get no list after a failure even when earlier pages were parsed.
            intent.putExtra("RESPONSE", msg.what);
            switch (msg.what) {
                case 0:
                    intent.putParcelableArrayListExtra("LIST",
                            (ArrayList<? extends Parcelable>) msg.obj);
                    break;
            }
            // LocalBroadcastManager delivers only to receivers registered within this process,
            // using the application instance so no activity has to be alive.
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(PelreVioApplication.getInstance());
            lbm.sendBroadcast(intent);
        }
    };


    @Override
    public void run() {
        // Holds what execute returned for the last page fetched, and that value becomes the
        // broadcast code; if buildUrl throws before any request, the catch turns the initial 0
        // into 4.
        int responseCode = 0;
        ArrayList<Attraction> results = new ArrayList<Attraction>();
        String pagetoken = null;
        try {
            // Example: the first pass has no token, so no pagetoken parameter is sent; page one
            // returns token T, so the second request carries pagetoken=T; page two has no token
            // and the loop ends, with both pages' places in results.
            do {
                String url = buildUrl(pagetoken);
                // Only a page that is read gives a new token, so a failed page ends the paging.
                pagetoken = null;
    
                HTTPRequest request = new HTTPRequest(url);
    
                responseCode = request.execute(HTTPRequest.RequestMethod.GET);
    
                // Only HTTP 200 pages are parsed; any other status leaves pagetoken null, so
                // paging stops with the places gathered so far and the code from execute.
                if (request.getResponseCode() == 200) {
                    // parsing response and adding to the list
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = (JsonObject) parser.parse(request.getResponseString());
                    String status = null;
                    // A missing status stays null, which does not equal INVALID_REQUEST, so such a
                    // page is still read.
                    if (jsonObject.get("status") != null) {
                        status = jsonObject.get("status").getAsString();
                    }
    
                    // An INVALID_REQUEST page adds no places and sets no token, so paging stops
                    // here.
                    if (!"INVALID_REQUEST".equals(status)){
                        if (jsonObject.get("next_page_token") != null) {
                            pagetoken = jsonObject.get("next_page_token").getAsString();
                        }else{
                            pagetoken = null;
                        }
                        // A missing results member makes get return null and this call throw,
                        // which lands in the catch while keeping the places from earlier pages.
                        JsonArray jsonArray = jsonObject.get("results").getAsJsonArray();
                        if (jsonArray != null) {
                            for (JsonElement element : jsonArray) {
                                // A non-object element makes the cast throw and aborts all paging
                                // through the catch, while a null from parseAttraction only skips
                                // that one entry.
                                Attraction temp = parseAttraction((JsonObject) element);
                                if (temp != null) {
                                    results.add(temp);
                                }
                            }
                        }
                    }
                }
            } while (pagetoken != null);
        } catch (Exception e) {
            // exception while deserializing Json from network
            if (responseCode != 1) {
                // Any exception, such as bad JSON, a failed cast or an encoding error from
                // buildUrl, becomes code 4 unless execute last returned 1, which is kept.
                responseCode = 4;
            }
        }
        // The message is sent on every path, so each run() produces exactly one broadcast.
        Message message = new Message();
        message.obj = results;
        message.what = responseCode;
        handler.sendMessage(message);
    }

    /**
     * Example: lat 52.37, lng 4.89, radius 500, keyword "city hall" and categories with ids a and
     * b give the key, then location=52.37,4.89&radius=500&keyword=city+hall&types=a%7Cb, because
     * URLEncoder turns a space into + and | into %7C; the page token is appended without encoding.
     */
    private String buildUrl(String pagetoken) throws UnsupportedEncodingException {
        StringBuilder builder = null;
        try {
            builder = new StringBuilder(
                    AppController.placesURL + "?key="
                            + PelrevioUtils.GOOGLE_PLACES_PROD_KEY
                            + "&location="
                            + currentLat
                            + ","
                            + currentLng
                            + "&radius="
                            + radius);
            if (pagetoken!=null){
                builder.append("&pagetoken="+pagetoken);
            }
            if (keyword != null) {
                builder.append("&keyword=");
                builder.append(URLEncoder.encode(keyword, "UTF-8"));
            }
            if (categories != null && !categories.isEmpty()) {
                StringBuilder typeString = new StringBuilder();
                for (CategoryEnum type : categories) {
                    typeString.append(type.id).append("|");
                }
                // cut last |
                typeString.deleteCharAt(typeString.length() - 1);
                builder.append("&types=");
                builder.append(URLEncoder.encode(typeString.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "failed while building url to get google places", e);
            throw e;
        }
        return builder != null ? builder.toString() : null;
    }

    /**
     * geometry.location.lat and lng, place_id and name are required and icon is optional; a
     * missing or mistyped required field throws, is logged, and returns null, so one bad entry
     * does not lose the rest of the page.
     */
    private Attraction parseAttraction(JsonObject jsonObject) {
        Attraction result = new Attraction();
        try {
            JsonObject geometry = (JsonObject) jsonObject.get("geometry");
            JsonObject location = (JsonObject) geometry.get("location");
            result.lat = location.get("lat").getAsDouble();
            result.lng = location.get("lng").getAsDouble();

            result.id = jsonObject.get("place_id").getAsString();
            result.name = jsonObject.get("name").getAsString();

            if (jsonObject.get("icon") != null) {
                result.icon = jsonObject.get("icon").getAsString();
            }

        } catch (Exception e) {
            Log.d(TAG, "error while parsing object", e);
            return null;
        }

        return result;
    }
}
