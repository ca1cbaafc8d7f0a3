/*
 * Turns a start point, a distance and a bearing into the destination point using spherical
 * trigonometry, working in radians and converting back to degrees.
 */
package com.vellavex.snapp_android_baseapp.services;

import com.google.android.gms.maps.model.LatLng;

/**
 * Great-circle computations on a spherical earth.
 */
public class SphericalUtil {

    /**
     * Earth radius in meters. Dividing a distance by it gives the arc in radians.
     */
    private static final double EARTH_RADIUS = 6371009;

    /**
     * The point distanceMeters away from from, heading headingDegrees clockwise from north.
     */
    public static LatLng computeOffset(LatLng from, double distanceMeters, double headingDegrees) {
        // For example, 6371009 m is an arc of 1 radian.
        double distance = distanceMeters / EARTH_RADIUS;
        double heading = Math.toRadians(headingDegrees);
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);

        double lat = Math.asin(Math.sin(fromLat) * Math.cos(distance)
                + Math.cos(fromLat) * Math.sin(distance) * Math.cos(heading));
        // With heading 0, sin(heading) is 0, so the atan2 term is 0 and the longitude is
        // unchanged; only the latitude moves north.
        double lng = fromLng + Math.atan2(Math.sin(heading) * Math.sin(distance) * Math.cos(fromLat),
                Math.cos(distance) - Math.sin(fromLat) * Math.sin(lat));

        return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
    }
}
