// Stand-in for Google Maps' camera move: maps need Google's runtime and servers; nothing is drawn.
package com.google.android.gms.maps;

public class CameraUpdate {

    CameraUpdate() {
    }
}
