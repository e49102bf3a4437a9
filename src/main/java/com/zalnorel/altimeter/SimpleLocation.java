package com.zalnorel.altimeter;

import android.location.Location;

/**
 * The latitude, longitude and altitude of one fix. A missing fix (null) throws
 * NullPointerException here, which the callers catch.
 */
public class SimpleLocation {
    private final double latitude;
    private final double longitude;
    private final double altitude;

    public SimpleLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
