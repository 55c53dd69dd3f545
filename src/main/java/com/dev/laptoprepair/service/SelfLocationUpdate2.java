/*
 * Low-power location service that sends the device's position to update_lat_long about every 15
 * minutes. onCreate builds and connects a GoogleApiClient. onConnected then asks the fused
 * provider for low-power fixes, provided either location permission is granted. onLocationChanged
 * uploads each fix that is not (0, 0) through updateLocation, with no check that a user is in
 * session. The class also implements the framework LocationListener callbacks, which only log. It
 * provides a static great-circle distance helper. onDestroy removes the updates and disconnects
 * the client.
 */
package com.dev.laptoprepair.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfLocationUpdate2 extends Service implements AppConstants, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, android.location.LocationListener{

    //variable
    private static final long INTERVAL = 1000 * 60 * 15;
    /**
     * Both intervals are 15 minutes (900000 ms) and are paired with low-power priority below.
     */
    private static final long FASTEST_INTERVAL = 1000 * 60 * 15;
    public static String addressValues = "";

    //object
    AppSession appSession;
    LocationRequest locationRequest;
    GoogleApiClient googleApiClient;
    Location currentLocation;
    Context context;
    public final IBinder myBinder = new MyLocalBinder();
    double latitude = 0;
    double longitude = 0;

    private Timer timer = new Timer();

    public SelfLocationUpdate2() {

    }

    public class MyLocalBinder extends Binder {
        public SelfLocationUpdate2 getService() {
            return SelfLocationUpdate2.this;
        }
    }

    /**
     * Distance between two points by the spherical law of cosines: the cosine of the central angle
     * comes from both latitudes and the longitude difference. acos gives that angle, and it is
     * converted to miles, to the chosen unit, and then multiplied by 1000. type is used only in
     * the log line. For example, (0, 0) to (1, 0) is a 1-degree angle, which gives about 111190
     * with 'K'.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2, char unit, String type) {
        double radLat1;
        double radLat2;
        double cosine;

        Log.e("-- ", "-------------------------------------------");
        Log.e("lat1 ", "" + lat1);
        Log.e("lng1 ", "" + lng1);
        Log.e("lat2 ", "" + lat2);
        Log.e("lng2 ", "" + lng2);

        // Longitude difference in degrees. Its sign does not matter, because only its cosine is
        // used.
        double theta = lng1 - lng2;

        radLat1 = deg2rad(lat1);
        radLat2 = deg2rad(lat2);

        cosine = Math.sin(radLat1) * Math.sin(radLat2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.cos(deg2rad(theta));

        // Rounding can take the cosine just past 1 for (nearly) equal points; acos needs [-1, 1].
        double dist = Math.acos(Math.max(-1, Math.min(1, cosine)));

        dist = rad2deg(dist);

        // One degree of arc is 60 nautical miles, and 1.1515 converts them to statute miles, so 1
        // degree gives 69.09.
        dist = dist * 60 * 1.1515;

        // 'K' converts to kilometres (69.09 becomes 111.19) and 'N' to nautical miles; any other
        // char leaves statute miles.
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        // Whatever unit was chosen is scaled by 1000, so 'K' yields metres.
        dist = dist * 1000;
        Log.e("Distenace between-- ", type + " ----- " + dist);

        return dist;
    }



    private void updateLocation(String latitude, String longitude) {

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "location update");
                    } else {
                        Log.i(getClass().getName(), "location not update");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Sends the session's user type with each fix. Unlike SelfLocationUpdate, this class does
        // not check for a session user before uploading.
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_type", appSession.getUserType());
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory()+ "update_lat_long", onTaskCompleted, map, false);
    }

    protected synchronized void buildGoogleApiClient() {
            if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
        }
    }

    protected void createLocationRequest() {
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            locationRequest.setInterval(INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            // Low-power priority with 15-minute intervals gives coarse, infrequent fixes, unlike
            // the one-second high-accuracy request in SelfLocationUpdate.
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.e("DriverLocationUpdateSer", "onBind");
        return this.myBinder;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        createLocationRequest();
        Log.i("LatLngAvailabilityTask", "Execute");
        // Updates are requested unless both permissions are denied, so either fine or coarse
        // permission suffices.
        if ( ContextCompat.checkSelfPermission( context, "android.permission.ACCESS_FINE_LOCATION" ) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission( context, "android.permission.ACCESS_COARSE_LOCATION" ) != PackageManager.PERMISSION_GRANTED) {
            Log.i("Permissions", "required");
        }else {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,locationRequest, this);
            Log.i("LatLngAvailabilityTask", "Execute 2");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        appSession = new AppSession(getApplicationContext());
        context = getApplicationContext();
        // appSession and context are set first, because onConnected and updateLocation read them.
        buildGoogleApiClient();
        Log.e("DriverLocationUpdateSer", "onCreate 1 ");
    }

    @Override
    public void onDestroy() {
        Log.e("DriverLocationUpdateSer", "onDestroy");
        stopSelf();
        // The updates asked for in onConnected end with the service.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * This one method satisfies both listener interfaces, since each declares
     * onLocationChanged(Location). Only the fused client is registered in this class.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.i("onLocationChanged", "onLocationChanged");
        currentLocation = location;

        latitude = currentLocation.getLatitude();
        longitude = currentLocation.getLongitude();

        Log.i("onLocationChanged", currentLocation.getLatitude()+" "+currentLocation.getLongitude());

        if (currentLocation == null) {
            Log.i("mCurrentLocation", "null");
        }else {
            try{
                // Any exception from building or sending the request is printed, and this fix is
                // dropped.
                if (latitude != 0.0 || longitude != 0.0){
                    updateLocation("" + latitude, "" + longitude);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts nothing itself; updates begin when onConnected runs after the connect issued in
        // onCreate.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("DriverLocationUpdateSer", "onUnbind");
        // When the binding ends, the service stops, and onDestroy removes the location updates.
        stopSelf();
        return super.onUnbind(intent);

    }

    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    public static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }


    /**
     * These framework LocationListener callbacks only log.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        Log.e("DriverLocationUpdateSer", "onCreate 2 ");

    }

    @Override
    public void onProviderEnabled(String s) {
        Log.e("onProviderEnabled", s);

    }

    @Override
    public void onProviderDisabled(String s) {

        Log.e("onProviderDisabled", s);

    }

    /**
     * Requests updates once without checking permission, then again if either permission is
     * granted. Any exception from either call is caught and dropped.
     */
    public void startLocationUpdates() {
        Log.i("Location updates", "started");
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,locationRequest, this);
            Log.i("LatLngAvailabilityTask", "Execute");
            if ( ContextCompat.checkSelfPermission( context, "android.permission.ACCESS_FINE_LOCATION" ) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission( context, "android.permission.ACCESS_COARSE_LOCATION" ) != PackageManager.PERMISSION_GRANTED) {
                Log.i("Permissions", "required");
            }else {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,locationRequest, this);
                Log.i("LatLngAvailabilityTask", "Execute");
            }
        }catch (Exception e){

        }
    }


    /**
     * Blocks the calling thread for about 3 s, because the worker only sleeps and join waits for
     * it. If the caller is interrupted during join, the exception is printed and the method
     * returns early.
     */
    public void startPausingThread(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {Thread.sleep(3000); } catch (InterruptedException e) { e.printStackTrace();}
            }
        });
        t.start();
        try {t.join(); } catch (InterruptedException e) { e.printStackTrace(); }
    }

}
