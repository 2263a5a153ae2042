/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves; written
 * from its callers in this app. It asks Android itself: LocationManager and Geocoder.
 */
package com.baidu.location;

/**
 * The options of a {@link LocationClient}. Only the coordinate type, scan span, address, GPS and
 * auto-notify options change what it does; the others ask for data that Android's location
 * service does not give (descriptions, POIs, altitude, direction) or concern Baidu's own service
 * process, and are accepted without effect.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;
    boolean autoNotify;

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * "gcj02", "bd09ll" or "wgs84".
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * Below 1000 ms, the client locates once per start.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Reports each new position that Android's location service delivers while started.
     */
    public void setOpenAutoNotifyMode() {
        this.autoNotify = true;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
    }
}
