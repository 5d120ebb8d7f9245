/*
 * Stand-in for Google Play services' location client (not served on Maven Central). It connects
 * on the main looper, and its last location is the platform LocationManager's newest last known
 * fix over all providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    /**
     * Takes no connection-failure listener, unlike the Play services LocationClient, whose
     * constructor also takes one; connecting here always succeeds.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    connected = true;
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        if (connected) {
            connected = false;
            callbacks.onDisconnected();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
