// Stand-in for Google Maps' model (not served here): a marker icon, a bitmap or a default pin's hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    public final Bitmap bitmap;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
