// Stand-in for Google Maps' fragment (host program and map renderer, not served here): a plain
// placeholder view, and getMapAsync hands over the fragment's one GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(0x4E, 0x6E, 0x3A));
        return placeholder;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
