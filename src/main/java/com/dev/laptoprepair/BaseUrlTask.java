/*
 * Downloads the server URL configuration on a background thread and stores it in AppSession for
 * the rest of the app. doInBackground keeps the raw body in the shared response field.
 * onPostExecute then runs on the UI thread, parses that body with Gson into a UrlDto and saves it.
 */
package com.dev.laptoprepair;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dev.laptoprepair.dto.UrlDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.RemoteRequestResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseUrlTask extends AsyncTask<String, Void, UrlDto> implements AppConstants {
    Context context;
    ProgressDialog progressDialog;
    boolean showProgress = false;
    String response="";


    public BaseUrlTask(Context activity, boolean showProgress) {
        this.context = activity;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
       }

    @Override
    protected UrlDto doInBackground(String... strings) {
        ArrayList<HashMap<String, String>> reqParams = new ArrayList<>();
        // The first execute argument is the URL; the result travels through the response field
        // rather than the return value, so onPostExecute ignores its parameter.
        response= new RemoteRequestResponse().doGetAndExecute(strings[0],reqParams,"","1");
        return null;
    }

    @Override
    protected void onPostExecute(UrlDto result) {
        try {
            if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A null body leaves the previously stored URLs untouched.
            if(response!=null){
                UrlDto dto = new Gson().fromJson(
                        response.toString(),
                        UrlDto.class);
               AppSession appSession=new AppSession(context);
               appSession.setUrls(dto);
                   }
            cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
