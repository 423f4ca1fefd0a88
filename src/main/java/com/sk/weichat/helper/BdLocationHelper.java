/*
 * Reads the newest last-known location across all of Android's location providers, then the
 * country name for it in English by Geocoder. requestLocation stores both and sends the broadcast.
 * The getters only return what the last successful call stored, so they give 0, 0 and null until a
 * location has been found.
 */
package com.sk.weichat.helper;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's location and country. Stands in for the map company's location SDK with Android's
 * own services: the last known location of LocationManager and the country name from Geocoder.
 * Announces a new fix with the broadcast "com.dialog.idialogim.action.location_update".
 */
public class BdLocationHelper {

    private final Context mContext;
    private double latitude;
    private double longitude;
    private String country;
    /**
     * Set once a location has been stored and never cleared; stays false while no provider has a
     * fix or permission is missing.
     */
    private boolean locationUpdate;

    public BdLocationHelper(Context ctx) {
        mContext = ctx;
    }

    public void requestLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Keeps the fix with the latest time across providers, so an old fix from one provider
            // loses to a newer one from another.
            for (String provider : locationManager.getAllProviders()) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // Without location permission nothing changes: fields, flag and broadcast stay as they
            // were.
            return;
        }
        if (location == null) {
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        try {
            // A geocoder failure keeps the new coordinates and the earlier country, and the update
            // is still flagged and broadcast.
            List<Address> addresses = new Geocoder(mContext, Locale.ENGLISH).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                country = addresses.get(0).getCountryName();
            }
        } catch (IOException ignored) {
        }
        locationUpdate = true;
        mContext.sendBroadcast(new Intent("com.dialog.idialogim.action.location_update"));
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isLocationUpdate() {
        return locationUpdate;
    }
}
