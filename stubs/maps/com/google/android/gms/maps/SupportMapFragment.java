// Stand-in for Google Maps (a renderer in Play services, absent here): a plain view that holds a
// GoogleMap stand-in, handed to the callback once this fragment's own view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    public final GoogleMap map = new GoogleMap();
    private OnMapReadyCallback callback;

    /**
     * Only stores the callback; unlike the real fragment, a call made after the view exists is
     * never answered.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (callback != null) {
            callback.onMapReady(map);
        }
    }
}
