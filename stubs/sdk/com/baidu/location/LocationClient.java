/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves; written
 * from its callers in this app. It asks Android itself: LocationManager and Geocoder.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Locates the device through Android's LocationManager: on start it reports the newest last known
 * position of the enabled providers (GPS only when the option opens it), then again every scan
 * span and, in auto-notify mode, on each new position, until stopped. The city comes from the
 * Geocoder when the option asks for an address; the look-up runs off the main thread. Results
 * reach the listeners on the main thread. Positions are converted from GPS (WGS-84) coordinates to
 * the option's coordinate type.
 */
public class LocationClient {
    private static final int TYPE_GPS_LOCATION = 61;
    private static final int TYPE_NETWORK_LOCATION = 161;
    private static final int TYPE_CRITERIA_EXCEPTION = 62;
    private static final int MIN_SCAN_SPAN = 1000;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mScanTask = new Runnable() {
        @Override
        public void run() {
            report(lastKnownLocation());
            mHandler.postDelayed(this, mOption.scanSpan);
        }
    };

    private final LocationListener mUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        if (mOption.scanSpan >= MIN_SCAN_SPAN) {
            mHandler.post(mScanTask);
        } else {
            report(lastKnownLocation());
        }
        if (mOption.autoNotify && mLocationManager != null) {
            for (String provider : providers()) {
                try {
                    mLocationManager.requestLocationUpdates(provider, MIN_SCAN_SPAN, 0, mUpdateListener,
                            Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    // No permission, or no such provider on this device: this provider gives nothing.
                }
            }
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mScanTask);
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mUpdateListener);
        }
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (mOption.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.add(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    /**
     * The newest last known position of the enabled providers, or null.
     */
    private Location lastKnownLocation() {
        if (mLocationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : providers()) {
            try {
                if (!mLocationManager.isProviderEnabled(provider)) {
                    continue;
                }
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission, or no such provider on this device: this provider gives nothing.
            }
        }
        return best;
    }

    /**
     * Builds the result for a position (null: none could be had) and hands it to the listeners on
     * the main thread, unless the client was stopped meanwhile.
     */
    private void report(final Location location) {
        if (location == null) {
            deliver(new BDLocation(TYPE_CRITERIA_EXCEPTION, Double.MIN_VALUE, Double.MIN_VALUE, 0f,
                    mOption.coorType, null));
            return;
        }
        if (!mOption.isNeedAddress) {
            deliver(toBDLocation(location, null));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(toBDLocation(location, lookUpCity(location)));
            }
        }, "LocationClient-geocoder").start();
    }

    private void deliver(final BDLocation bdLocation) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(bdLocation);
                }
            }
        });
    }

    private BDLocation toBDLocation(Location location, String city) {
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? TYPE_GPS_LOCATION : TYPE_NETWORK_LOCATION;
        double[] latLng = CoordinateConverter.fromWgs84(mOption.coorType, location.getLatitude(),
                location.getLongitude());
        String coorType = CoordinateConverter.supports(mOption.coorType) ? mOption.coorType : CoordinateConverter.WGS84;
        return new BDLocation(type, latLng[0], latLng[1], location.hasAccuracy() ? location.getAccuracy() : 0f,
                coorType, city);
    }

    private String lookUpCity(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            // Cities directly under the state (Beijing, Shanghai) may come only as the admin area.
            return TextUtils.isEmpty(address.getLocality()) ? address.getAdminArea() : address.getLocality();
        } catch (IOException e) {
            return null;
        }
    }
}
