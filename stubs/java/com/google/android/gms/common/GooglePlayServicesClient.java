/*
 * Stand-in for Google Play services' client callbacks (not served on Maven Central): only what
 * LocationAwareActivity uses.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }
}
