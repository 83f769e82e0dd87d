// Stand-in for Google Maps' model (not served here): makes marker icons.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static final float HUE_AZURE = 210.0f;

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }
}
