/*
 * Stand-in for the Google Maps Android API (a renderer that cannot run here, not served on Maven
 * Central): only the members the two map screens call. It keeps its markers and camera and draws
 * nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    /**
     * Only stored; no button is drawn.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
