// Stand-in for Google Maps' marker icon: maps need Google's runtime and servers; nothing is drawn.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
