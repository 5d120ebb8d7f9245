/*
 * Stand-in for the Google Maps Android API (a renderer that cannot run here, not served on Maven
 * Central): only the members the two map screens call. It keeps its markers and camera and draws
 * nothing.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon: a bitmap, or a drawable resource id.
 */
public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
