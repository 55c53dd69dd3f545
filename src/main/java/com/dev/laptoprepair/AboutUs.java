/*
 * Shows either an about-us text fetched from the server or a terms-and-conditions text chosen by
 * user type, inside a host DashboardActivity. The "status" argument read in onCreate selects the
 * mode: "1" means about-us, anything else means terms. onViewCreated finds the views, configures
 * the shared action bar, then calls getData. getData either sends a PUT request whose listener
 * fills the text view, or sets stored terms text directly. Both paths need the server URLs cached
 * in AppSession; without them nothing is loaded.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUs extends Fragment implements AppConstants {
    private TextView tvTBtitle,tvAboutUs;
    private ImageView ivLogoHome,ivAboutUs;
    Utilities utilities;
    AppSession appSession;
  Context context;
    /**
     * Mode flag from the fragment arguments; it stays empty when no arguments are given, so the
     * terms branch is taken wherever it is tested.
     */
    String status = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null)
            status = bundle.getString("status");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_us, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
            utilities = Utilities.getInstance(context);
            appSession = new AppSession(context);
            // initView runs first because getData and the response listener write into tvAboutUs;
            // initToolbar relies on context being set just above.
            initView(view);
        initToolbar();
        getData();
        }

    private void getData() {
        if(utilities.isNetworkAvailable()){
            // Without cached URLs and their result section no endpoint can be built, so the screen
            // stays blank and no message is shown.
            if(appSession.getUrls()!=null && appSession.getUrls().getResult()!=null){
                if(status.equals("1")){
                    String url=appSession.getUrls().getResult().getWebServiceDirectory() + "about-us";
                    RequestGet(url,"1");
                }else {
                    // Terms come from the session data without a request: the user type "user"
                    // gets the user terms, and every other type gets the engineer terms.
                    if (appSession.getUserType().equals("user")) {
                     if(appSession.getUrls()!=null){
                        tvAboutUs.setText(appSession.getUrls().getUserTerms().getDescription());
                        }else{
                        tvAboutUs.setText(getResources().getString(R.string.terms_user));
                        }
                    }
                    else {
                        if(appSession.getUrls()!=null){
                            tvAboutUs.setText(appSession.getUrls().getEngineerTerms().getDescription());
                        }else{
                            tvAboutUs.setText(getResources().getString(R.string.terms_staff));
                        }
                    }
                }
            }
        }else{
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    private void initToolbar() {
        // Casting context requires the host activity to be a DashboardActivity; any other host
        // throws ClassCastException here.
        ActionBar actionBar= ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        if(status.equals("1")){
            ((DashboardActivity)getActivity()).createBackButton(getResources().getString(R.string.title_about_us));
        }else {
            ((DashboardActivity)getActivity()).createBackButton(getResources().getString(R.string.term_cond));
        }
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity)getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);

    }

    private void initView(View view) {
        // The logo lives in the activity layout, not in this fragment's view, so it is looked up
        // on the activity and shown only in about-us mode.
        ivLogoHome=(ImageView)getActivity().findViewById(R.id.iv_logohome);
        if(status.equals("1")){
            ivLogoHome.setVisibility(View.VISIBLE);
        }else {
            ivLogoHome.setVisibility(View.GONE);
        }
        tvAboutUs=view.findViewById(R.id.tv_aboutus);
        ivAboutUs=view.findViewById(R.id.iv_aboutus);
    }
    /**
     * The status parameter shadows the field and picks the response shape: for "1" the result is a
     * plain string, otherwise the result is an object whose description is shown. A reply whose
     * success is not "true" shows its message as a toast, and malformed JSON is only logged.
     */
    public void RequestGet(String url, String status) {
        OnTaskCompleted listener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        if(status.equals("1")){
                            tvAboutUs.setText(jsonObject.getString("result"));
                        }else {
                            JSONObject result = jsonObject.getJSONObject("result");
                            tvAboutUs.setText(result.getString("description"));
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        HashMap<String, String> parms = new HashMap<String, String>();
        new HttpRequestHandler().makeServerRequest(Request.Method.PUT, context, url, listener, parms, true);
    }


}
