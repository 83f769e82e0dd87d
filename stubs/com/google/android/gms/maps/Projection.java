// Stand-in for Google Maps (not served here): Web Mercator pixels of the whole world at the
// camera's zoom, 256 pixels wide at zoom 0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final double size;

    Projection(float zoom) {
        size = 256 * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double sinLat = Math.sin(Math.toRadians(location.latitude));
        double x = (location.longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * size;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = point.x / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * point.y / size))));
        return new LatLng(latitude, longitude);
    }
}
