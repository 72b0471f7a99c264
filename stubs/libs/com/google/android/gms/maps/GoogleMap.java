// Stand-in for Google Maps' map: maps need Google's runtime and servers, so it draws nothing but
// keeps the markers it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * The markers added so far (the stand-in's own member, so what the map holds can be seen).
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Nothing is drawn, so there is no camera to move.
     */
    public void animateCamera(CameraUpdate update) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
