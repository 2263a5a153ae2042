/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves; written
 * from its callers in this app. It asks Android itself: LocationManager and Geocoder.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
