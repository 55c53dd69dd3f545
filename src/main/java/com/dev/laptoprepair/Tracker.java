/*
 * Broadcast receiver for the install referrer action. It copies the "referrer" extra into the
 * static referrer field, which the whole process shares, then shows it in a toast and logs it. Any
 * other action only toasts and logs the current value.
 */
package com.dev.laptoprepair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class Tracker extends BroadcastReceiver {
    public static String referrer = "";
    @Override
    public void onReceive( Context context,  Intent intent) {

        if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
        {
            Bundle extras=intent.getExtras();
            if(extras != null){
                // getString returns null when the extra is absent, so referrer can become null,
                // and the messages then read "null".
                referrer = extras.getString("referrer");
                Toast.makeText(context, "Refreal Code"+referrer, Toast.LENGTH_SHORT).show();
                Log.i("REFERRER", "Referer is: "+referrer);

            }else{
                Toast.makeText(context, "Refreal else-1"+referrer, Toast.LENGTH_SHORT).show();
                Log.i("REFERRER", "Referer is: "+referrer);
            }
            Log.i("REFERRER", "Referer is: "+referrer);

        }else {
            Toast.makeText(context, "Refreal else-2"+referrer, Toast.LENGTH_SHORT).show();
            Log.i("REFERRER", "Referer is: "+referrer);
        }


    }
}
