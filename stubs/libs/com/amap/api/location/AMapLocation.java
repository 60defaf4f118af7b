// Stand-in for the AMap location SDK's AMapLocation: an android.location.Location with the
// country and city names Android's Geocoder gave for it (empty when it gave none).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String country = "";
    private String city = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
