package com.vellavex.snapp_android_baseapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view is its map wrapped in a TouchableMapWrapper, so the search screen sees
 * every touch before the map does.
 */
public class TouchableMapFragment extends SupportMapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableMapWrapper wrapper = new TouchableMapWrapper(getActivity());
        wrapper.addView(mapView);
        return wrapper;
    }
}
