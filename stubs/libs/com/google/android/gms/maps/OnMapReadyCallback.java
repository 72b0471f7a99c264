// Stand-in for Google Maps' ready callback: maps need Google's runtime and servers.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
