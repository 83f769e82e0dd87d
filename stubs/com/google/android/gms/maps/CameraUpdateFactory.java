// Stand-in for Google Maps (not served here): camera moves to a point or a whole camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(new CameraPosition(latLng, -1, 0, 0));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
