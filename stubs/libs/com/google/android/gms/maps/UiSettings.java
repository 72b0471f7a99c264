// Stand-in for Google Maps' UI settings: maps need Google's runtime and servers; nothing is drawn,
// so the settings change nothing.
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
