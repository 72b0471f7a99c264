// Stand-in for Google Play services' availability check: Google's runtime can't be had here, and
// the other stand-ins take its place, so it always reports the services present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No error code is ever reported, so none can be resolved.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * No error code is ever reported, so there is no dialog to give.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
