// Stand-in for Google Maps (com.google.android.gms.maps): a plain map that draws nothing. It keeps the
// camera, markers and listeners, computes the visible region in Web Mercator (a 256 dp world at zoom 0)
// from the camera and its view's size, and lets a caller play the user (moveCamera, clickMarker, clickMap).
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Host {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final double TILE_DP = 256;
    /**
     * These limits are fixed in this stub, whereas the real map's minimum and maximum zoom depend
     * on map type and location.
     */
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private final View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private final List<Marker> markers = new ArrayList<>();
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /** The markers on the map now, removed ones left out. */
    public List<Marker> getMarkers() {
        List<Marker> live = new ArrayList<>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                live.add(marker);
            }
        }
        return live;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    @Override
    public View infoWindowFor(Marker marker) {
        // With no adapter, the real map shows a default window with the marker's title and
        // snippet; here the window is null.
        if (infoWindowAdapter == null) {
            return null;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once, as a user's drag or pinch ends. */
    public void moveCamera(CameraUpdate update) {
        camera = apply(update);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** Nothing is drawn, so the animation ends as soon as the camera is moved. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** The user taps a marker: the listener decides, else the marker's info window opens. */
    public void clickMarker(Marker marker) {
        // Unlike the real map, the default case only opens the info window and does not also move
        // the camera to the marker.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** The user taps the map away from any marker. */
    public void clickMap(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    public Projection getProjection() {
        // Bearing and tilt are not modelled, so the visible region is always a rectangle around
        // the target, unlike a tilted real map.
        double worldDp = TILE_DP * Math.pow(2, camera.zoom);
        double halfWidth = widthDp() / 2 / worldDp, halfHeight = heightDp() / 2 / worldDp;
        double x = lngToX(camera.target.longitude), y = latToY(camera.target.latitude);
        LatLng southwest = new LatLng(yToLat(y + halfHeight), xToLng(x - halfWidth));
        LatLng northeast = new LatLng(yToLat(y - halfHeight), xToLng(x + halfWidth));
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    private CameraPosition apply(CameraUpdate update) {
        if (update.bounds == null) {
            float zoom = update.zoom == null ? camera.zoom : update.zoom;
            return new CameraPosition(update.target, clampZoom(zoom));
        }
        LatLngBounds bounds = update.bounds;
        float density = metrics().density;
        double width = (update.width - 2.0 * update.padding) / density;
        double height = (update.height - 2.0 * update.padding) / density;
        double north = latToY(bounds.northeast.latitude), south = latToY(bounds.southwest.latitude);
        double spanX = Math.max(lngToX(bounds.northeast.longitude) - lngToX(bounds.southwest.longitude), 1e-9);
        double spanY = Math.max(south - north, 1e-9);
        double zoom = Math.min(log2(width / (spanX * TILE_DP)), log2(height / (spanY * TILE_DP)));
        LatLng target = new LatLng(yToLat((north + south) / 2), bounds.getCenter().longitude);
        return new CameraPosition(target, clampZoom((float) zoom));
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }

    private double widthDp() {
        return (view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels) / metrics().density;
    }

    private double heightDp() {
        return (view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels) / metrics().density;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static double lngToX(double lng) {
        return (lng + 180) / 360;
    }

    private static double xToLng(double x) {
        return x * 360 - 180;
    }

    private static double latToY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double yToLat(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }
}
