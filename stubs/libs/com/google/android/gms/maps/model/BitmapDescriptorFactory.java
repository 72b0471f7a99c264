// Stand-in for Google Maps' marker icon factory: maps need Google's runtime and servers; nothing
// is drawn, so the bitmap is not kept.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
