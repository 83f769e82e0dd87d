// Stand-in for Google Maps' model (not served here): a line kept in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> map;
    private final List<LatLng> points;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        points = options.points;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.remove(this);
    }
}
