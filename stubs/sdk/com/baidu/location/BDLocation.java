/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves; written
 * from its callers in this app. It asks Android itself: LocationManager and Geocoder.
 */
package com.baidu.location;

/**
 * One location result. Without a position, latitude and longitude are {@link Double#MIN_VALUE}.
 */
public class BDLocation {
    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String coorType;
    private final String city;

    BDLocation(int locType, double latitude, double longitude, float radius, String coorType, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.coorType = coorType;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Accuracy in metres, 0 if unknown.
     */
    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    /**
     * 61 from GPS, 161 from the network, 62 when no position could be had.
     */
    public int getLocType() {
        return locType;
    }

    /**
     * The city from the Geocoder, or null.
     */
    public String getCity() {
        return city;
    }

    /**
     * Always null: Baidu's city codes come from Baidu's servers.
     */
    public String getCityCode() {
        return null;
    }
}
