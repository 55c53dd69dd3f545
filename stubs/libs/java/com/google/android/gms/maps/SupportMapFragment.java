// Stand-in for Google Maps' SupportMapFragment (play-services-maps needs the Play services app): an androidx Fragment holding a GoogleMap stand-in for each of its views.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map = new GoogleMap();

    /** Each view has its own map, as a real map view does. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap();
        return new FrameLayout(inflater.getContext());
    }

    /** Hands the map to the callback on the main thread, after the caller returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Does not wait for the view as Play services does; a map handed out before onCreateView
        // is then replaced.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
