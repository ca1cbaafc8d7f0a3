// Stand-in for Google Maps (com.google.android.gms.maps.model): a marker on the stand-in map.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {

    /** What the marker's map does when the marker's info window opens or closes. */
    public interface Host {
        View infoWindowFor(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private BitmapDescriptor icon;
    private boolean removed;
    private View infoWindow;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Like the real marker, a removed one rejects changes. */
    public void setIcon(BitmapDescriptor icon) {
        if (removed) {
            throw new IllegalArgumentException("Unmanaged descriptor");
        }
        this.icon = icon;
    }

    public void showInfoWindow() {
        infoWindow = host.infoWindowFor(this);
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    public void remove() {
        removed = true;
        infoWindow = null;
    }

    public boolean isRemoved() {
        return removed;
    }
}
