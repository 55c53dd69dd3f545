/*
 * Background service that reports the device's position to the server while a user is in session.
 * onCreate builds and connects a GoogleApiClient. Once it connects, onConnected asks the fused
 * provider for high-accuracy fixes about once a second, provided location permission is granted.
 * Each fix that is not (0, 0) is posted to update_lat_long, and only when a session user exists
 * and the network is up; with no session user the service stops itself. onStartCommand also starts
 * a 15-second Timer, which reaches updateDriverLocation through a Handler. onDestroy removes the
 * updates, disconnects the client and cancels the timer.
 */
package com.dev.laptoprepair.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfLocationUpdate extends Service implements AppConstants, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public interface Callbacks {
    }

    //variable
    private static final long INTERVAL = 1000 * 1;
    /**
     * Both intervals are 1000 ms, so fixes can arrive as often as once a second, and each one can
     * trigger an upload.
     */
    private static final long FASTEST_INTERVAL = 1000*1;

    //object
    Utilities utilities;
    AppSession appSession;

    LocationRequest locationRequest;
    GoogleApiClient googleApiClient;
    Location currentLocation;

    Context context;
    public final IBinder myBinder = new MyLocalBinder();
    /**
     * Coordinates of the last fix. They are 0 until onLocationChanged first runs.
     */
    double latitude = 0;
    double longitude = 0;

    private Timer timer = new Timer();

    /**
     * Any exception thrown by the calls below is caught and dropped, so these calls cannot stop
     * the service from being constructed.
     */
    public SelfLocationUpdate() {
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
     * Reverse-geocodes one coordinate pair into a single string with one address line per
     * newline-terminated row. It asks Geocoder for at most 1 result. It returns "" when the result
     * list is null, or when anything throws; an empty list makes get(0) throw, so that case also
     * returns "".
     */
    private String getCompleteAddressString(double latitude, double longitude) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // getMaxAddressLineIndex() is the index of the last line, so it is included
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
                Log.d("My Current loction", "" + strReturnedAddress.toString());
            } else {
                Log.d("My Current address", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("My Current address", "Canont get Address!");
        }
        return strAdd;
    }

    /**
     * Runs on the Timer's background thread and only posts a message, so updateDriverLocation runs
     * on the handler's thread instead.
     */
    private class MainTask extends TimerTask {
        @Override
        public void run() {
            updateHandler.sendEmptyMessage(0);
        }
    }
    private void startService() {
        // With a delay of 0 and a period of 15000 ms, the first tick fires at once and then every
        // 15 s. Each call adds another MainTask to the same Timer, so repeated starts stack up
        // ticks.
        timer.scheduleAtFixedRate(new MainTask(), 0, 15000);
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the service
     * instance, which is the main thread. Every message it receives runs updateDriverLocation,
     * whatever its what value.
     */
    private final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateDriverLocation();
        }
    };

    /**
     * Posts the session's user type and the given coordinate strings to the session's web service
     * directory plus update_lat_long. The reply goes to the onTaskCompleted callback defined
     * below, which only logs the result.
     */
    private void updateLocation(String latitude, String longitude) {

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when success is absent, and that lands in the
                    // catch. Any value other than the string "true" is logged as not updated.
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
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_type", appSession.getUserType());
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory()+ "update_lat_long", onTaskCompleted, map, true);
    }

    protected void createLocationRequest() {
        // Built only once; later reconnections reuse the same request.
        if(locationRequest==null) {
            locationRequest = new LocationRequest();
            locationRequest.setInterval(INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
    }




    @Override
    public IBinder onBind(Intent intent) {
        Log.e("DriverLocationUpdateSer", "onBind");
        return this.myBinder;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The request must exist before requestLocationUpdates reads it below.
        createLocationRequest();
        Log.i("LatLngAvailabilityTask", "Execute");
        // Updates are requested unless fine and coarse permission are both denied, so either one
        // alone is enough.
        if ( ContextCompat.checkSelfPermission( context, "android.permission.ACCESS_FINE_LOCATION" ) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission( context, "android.permission.ACCESS_COARSE_LOCATION" ) != PackageManager.PERMISSION_GRANTED) {
            Log.i("Permissions", "required");
        }else {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,locationRequest, this);
            Log.i("LatLngAvailabilityTask", "Execute");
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
        // appSession and context are set before the client connects, because onConnected and
        // onLocationChanged read them.
        appSession=new AppSession(getApplicationContext());
        context = getApplicationContext();
        utilities = Utilities.getInstance(getApplicationContext());
        utilities.getIMEIorDeviceId();
        buildGoogleApiClient();
        Log.e("DriverLocationUpdateSer", "onCreate");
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
            // cancel stops future MainTask runs and purge drops them from the timer's queue.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(SelfLocationUpdate.class.getName(), "onLocationChanged");
        Log.i("onLocationChanged", "onLocationChanged");
        // The fix is copied into the fields first, and the checks below read those fields.
        currentLocation = location;
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
            if (currentLocation == null) {
                Log.i("mCurrentLocation", "null");
            }else {
                // Without a session user there is nothing to report, so the service stops itself.
                // With a user but no network, the fix is simply dropped.
                if (appSession.getUser() != null) {
                    if (utilities.isNetworkAvailable())
                    {   Log.i("notification_id","notification_id else if updateLocation()");
                        // Skips only the exact point (0, 0). A fix on the equator or on the prime
                        // meridian alone is still sent.
                        if (latitude != 0.0 || longitude != 0.0){
                            updateLocation("" + latitude, "" + longitude);

                        }

                    }
                }else {
                    stopSelf();
                }
            }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent. Each start adds another timer task.
        startService();
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("DriverLocationUpdateSer", "onUnbind");
        // Stopping here means that when a bound client unbinds, location updates also end, through
        // onDestroy.
        stopSelf();
        return super.onUnbind(intent);

    }

    /**
     * Returns the whole minutes between fromDates, in epoch milliseconds, and now; seconds are
     * computed only for printing. For example, a gap of 90061000 ms is 1 day, leaving 3661000,
     * which is 1 h 1 min 1 s. The result is 1440 + 60 + 1 = 1501. A fromDates in the future gives
     * a negative result, because integer division truncates toward zero.
     */
    public long printDifference(long fromDates) {

        Date toDate = null;
        long elapsedDays = 0;
        long elapsedHours = 0;
        long elapsedMinutes = 0;
        long elapsedSeconds = 0;
            toDate = new Date();
        long different = toDate.getTime() - fromDates;
        System.out.println("startDate : " + fromDates);
        System.out.println("endDate : " + toDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        elapsedSeconds = different / secondsInMilli;

        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays,
                elapsedHours, elapsedMinutes, elapsedSeconds);

        return (elapsedDays * 24 * 60 + elapsedHours * 60 + elapsedMinutes);
    }

    public class MyLocalBinder extends Binder {
        public SelfLocationUpdate getService() {
            return SelfLocationUpdate.this;
        }
    }

    /**
     * Handler() binds to the caller's looper, so the calling thread must have one. It runs
     * updateDriverLocation once, 5 s later.
     */
    public void setTracker() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDriverLocation();
            }
        }, 5000);
    }

    public void updateDriverLocation() {
        utilities.isNetworkAvailable();
    }

    /**
     * The synchronized method and the null check keep a single client. connect() returns at once,
     * and the outcome arrives later through onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(getClass().getName(), "buildGoogleApiClient");
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
        }
    }

    /**
     * For example, 180 degrees gives Math.PI, and rad2deg reverses it.
     */
    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    public static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
