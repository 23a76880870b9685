/*
 * Under Robolectric, whenever this shadow is configured, Play services availability checks get
 * ConnectionResult.SUCCESS for any context, so the app takes its services-present path.
 */
package com.pa.modelreleaseapp;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host in tests: Google Play services are installed. */
@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
