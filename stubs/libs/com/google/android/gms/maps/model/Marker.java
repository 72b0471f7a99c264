// Stand-in for Google Maps' marker: maps need Google's runtime and servers, so a marker is only
// kept, never drawn.
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Nothing is drawn, so there is no info window to show.
     */
    public void showInfoWindow() {
    }
}
