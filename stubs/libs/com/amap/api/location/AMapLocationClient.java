// Stand-in for the AMap location SDK's AMapLocationClient, handing on to Android's
// LocationManager: startLocation reports the freshest last known location, then the updates of
// the enabled GPS / network providers at the option's interval, until stopLocation. Each fix is
// named (country, city) by Android's Geocoder off the main thread and reported on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationManager locationManager;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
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

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
            } catch (SecurityException ignored) {
                // no location permission: no fix
            }
        }
        // Without location permission, or with no provider giving a fix, the listener is never
        // called, whereas the AMap client hands it an AMapLocation whose error code names the
        // failure.
        if (last != null) report(last);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // no location permission, or no such provider: no updates from it
            }
        }
    }

    public void stopLocation() {
        if (!started) return;
        started = false;
        locationManager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Coordinates stay as Android's providers give them (WGS-84), while the AMap SDK
                // reports GCJ-02 coordinates inside mainland China, so fixes can sit hundreds of
                // metres off on AMap maps.
                final AMapLocation aMapLocation = new AMapLocation(location);
                try {
                    List<Address> addresses = new Geocoder(context)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        if (address.getCountryName() != null) aMapLocation.setCountry(address.getCountryName());
                        if (address.getLocality() != null) aMapLocation.setCity(address.getLocality());
                    }
                } catch (IOException | IllegalArgumentException ignored) {
                    // no geocoder, or no name for this fix: country and city stay empty
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started && listener != null) listener.onLocationChanged(aMapLocation);
                    }
                });
            }
        }, "AMapLocationClient-geocoder").start();
    }
}
