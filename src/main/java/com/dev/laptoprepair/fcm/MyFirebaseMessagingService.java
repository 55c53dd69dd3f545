/*
 * Turns each incoming FCM data message into a notification the user can tap, and for some message
 * types also sends an app-wide broadcast. onMessageReceived picks the target activity from
 * user_type and copies title, type and message into intent extras. It copies user_type too when
 * the target is a staff screen. It may then send a broadcast whose action depends on user_type and
 * type, and finally passes the data map and intent to sendNotification. That method wraps the
 * intent in a PendingIntent and posts a big-text notification with the default sound.
 * notificationIntent and notificationExtras are instance fields that every message overwrites.
 */
package com.dev.laptoprepair.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dev.laptoprepair.DashboardActivity;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements AppConstants {
    /**
     * Set again on every onMessageReceived call, just before sendNotification reads it.
     */
    Intent notificationIntent;
    private static final String TAG = "MyFirebaseMsgService";

    private AppSession appSession;
    private String userType = "";
    private String type = "";
    Bundle notificationExtras;

    /**
     * Posts one notification built from the map's title and message, which opens intent on tap.
     * The PendingIntent request code and the notification id both come from the current time cast
     * to int, which keeps only the low 32 bits. Messages that arrive in different milliseconds
     * therefore get separate entries and do not replace one another.
     */
    private void sendNotification(Map<String, String> notification, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int)System.currentTimeMillis(), intent, 0);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setSmallIcon(R.drawable.logo3x);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(R.color.grey));
        }
        try {
            notificationBuilder.setContentTitle(notification.get("title"));
            notificationBuilder.setContentText(notification.get("message"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        // The expanded view shows the whole message, since the collapsed single line set above may
        // be cut off.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.get("message")));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int)System.currentTimeMillis(), notificationBuilder.build());
    }


    /**
     * Fetches an image over HTTP on the calling thread and decodes it. It returns null when
     * connecting or reading throws IOException. BitmapFactory also returns null for data it cannot
     * decode.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        appSession = new AppSession(getApplicationContext());
        Log.d(TAG, "Body : " + remoteMessage.getData().toString());

        // Only the data payload is read. The keys used are title, message, user_type and type, and
        // any of them may be absent.
        Map<String, String> notification = remoteMessage.getData();
        userType = notification.get("user_type");
        type = notification.get("type");


        // This match is case-sensitive, unlike the type checks below. Any user_type other than
        // exactly "User" or "Admin", a missing one included, falls to the DashboardActivity branch.
        if ("User".equals(userType)) {
            notificationIntent = new Intent(getBaseContext(), StaffHome.class);
            notificationExtras = new Bundle();
            // Concatenating with "" turns a missing key into the text "null" instead of a null
            // extra, so the activity always receives a string.
            notificationExtras.putString("title", "" + notification.get("title"));
            notificationExtras.putString("user_type", "" + notification.get("user_type"));
            notificationExtras.putString("type", "" + notification.get("type"));
            notificationExtras.putString("message", "" + notification.get("message"));
            // Each tap starts the activity in a new task, which MULTIPLE_TASK lets exist alongside
            // earlier ones, and keeps that task out of the recents list.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            notificationIntent.putExtras(notificationExtras);


                // The match ignores case, so "user request" and "CANCEL REQUEST" both send
                // request_cancel. That broadcast carries no extras, so only its action tells
                // listeners what happened.
                if ("User Request".equalsIgnoreCase(type) || "Cancel Request".equalsIgnoreCase(type) || "Request completed".equalsIgnoreCase(type))
                    sendBroadcast(new Intent("request_cancel"));

        } else if ("Admin".equals(userType)) {
            // Admin messages open the same StaffHome screen as User messages. Only the broadcast
            // rule differs.
            notificationIntent = new Intent(getBaseContext(), StaffHome.class);
            notificationExtras = new Bundle();
            notificationExtras.putString("title", "" + notification.get("title"));
            notificationExtras.putString("user_type", "" + notification.get("user_type"));
            notificationExtras.putString("type", "" + notification.get("type"));
            notificationExtras.putString("message", "" + notification.get("message"));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            notificationIntent.putExtras(notificationExtras);

            if ("Task assign".equalsIgnoreCase(type))
                sendBroadcast(new Intent("Task_assign"));
        } else {
            // Fallback target. Unlike the two staff branches, it does not copy user_type into the
            // extras.
            notificationIntent = new Intent(getBaseContext(), DashboardActivity.class);
            notificationExtras = new Bundle();
            notificationExtras.putString("title", "" + notification.get("title"));
            notificationExtras.putString("type", "" + notification.get("type"));
            notificationExtras.putString("message", "" + notification.get("message"));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            notificationIntent.putExtras(notificationExtras);

            // "Request completed" also appears in the User rule, so which broadcast it sends
            // depends only on user_type.
            if ("Request accepted".equalsIgnoreCase(type) || "Request completed".equalsIgnoreCase(type))
                sendBroadcast(new Intent("accepted_completed"));

        }

        // The notification reads title and message straight from the map, so absent keys reach the
        // builder as null rather than the "null" text put in the extras.
        sendNotification(remoteMessage.getData(), notificationIntent);

    }

}
