/*
 * Reads the most recent last-known fix once, in the constructor, and then only serves it; nothing
 * listens for updates, so a fresher position needs a new instance. The constructor checks the GPS
 * and then the network provider, marks the tracker usable when either is enabled, and keeps
 * whichever fix is newer. The getters give 0.0 when no fix was kept, and showSettingsAlert hands
 * off to the shared settings dialog.
 */
package com.dev.laptoprepair.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's latest known position from the GPS and network providers, read when made.
 */
public class GPSTracker {
    private final Context context;
    private boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager == null || !manager.isProviderEnabled(provider)) {
                continue;
            }
            // Set before the permission check, so canGetLocation can be true while location stays
            // null when neither location permission is granted.
            canGetLocation = true;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location last = manager.getLastKnownLocation(provider);
                // Keeps the newer fix by its time: a GPS fix stamped 1000 and a network fix
                // stamped 2000 leave the network fix, and a null fix never replaces one.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
    }

    /**
     * True when the GPS or the network provider is on.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    /**
     * Offers the location settings.
     */
    public void showSettingsAlert() {
        Utilities.showGPSDisabledAlertToUser(context);
    }
}
