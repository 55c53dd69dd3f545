/*
 * Collects a country code and mobile number and asks the server to start a password reset. A
 * button tap hides the keyboard, reads and trims the number, and checks that it is not empty. If a
 * network and the service URLs are available, it posts to the forgot-password endpoint. When the
 * reply's success field is true, the screen is replaced by ResetPassword, which gets the mobile
 * number in its arguments and is added to the back stack. Otherwise the server message is shown.
 * The host must be SplashActivity, which initToolbar casts to.
 */
package com.dev.laptoprepair;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class perform forgot password function.
 */

public class ForgotPassword extends BaseFragment implements View.OnClickListener, AppConstants {

    /**
     * UI Variables
     */
    private EditText etMobile, etCountryCode;
    private Button bForgotPwd;
    private EditText etEmail;
    private TextView tvTBtitle;

    /**
     * Global Variables
     */

    String mobileNumber = "", verificationCode;
    /**
     * context, utilities and session are assigned in onViewCreated, so the methods below rely on
     * it having run.
     */
    Context context;
    Utilities utilities;
    AppSession session;


    /**
     * Initializes the toolbar
     */

    private void initToolbar() {
        // Both context and getActivity are cast to SplashActivity. The bar gets a transparent
        // background, a back button titled from the forgot-password string, no up arrow and no
        // default title.
        ActionBar actionBar = ((SplashActivity) context).getSupportActionBar();
        actionBar.show();
        ((SplashActivity) getActivity()).createBackButton(getResources().getString(R.string.title_forgot_password), false);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.transparent));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(false);
        /* Navigation icon color */
        ((SplashActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Initializes the views
     *
     * @param view fragment root view
     */
    private void initView(View view) {
        etMobile = (EditText) view.findViewById(R.id.et_mobileNo_forgotpwd);
        etCountryCode = (EditText) view.findViewById(R.id.et_countrycode_forgotpwd);
        // The dial code is pre-filled but stays editable. RequestPost reads this field again when
        // sending.
        etCountryCode.setText(utilities.getCountryDialCode());
        bForgotPwd = (Button) view.findViewById(R.id.b_forgotpwd);
        bForgotPwd.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        bForgotPwd.setOnClickListener(this);
    }

    /**
     * Validated mobile number and show error message
     */
    private boolean isValid() {
        // Only emptiness is checked here, with no format check. Because forgotPassword trims the
        // input first, an entry of only spaces counts as empty.
        if (mobileNumber.equals("") || mobileNumber == null) {
            utilities.dialogOK(context, "", getString(R.string.please_enter_mobile),
                    getString(R.string.ok), false);
            etMobile.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Method is used for request forgot password code
     */
    public void RequestPost(String urlPath) {

        // success is compared as the string true. Any other value shows the server message, and
        // the user stays on this screen. JSON errors, including a missing key, are only printed.
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("Response", "forgot-password response received");
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("success");

                    if (status.equals("true")) {

                        // The code goes to the phone by SMS only; the user types it on the next screen.
                        Bundle bundle = new Bundle();
                        // The number is passed under mobile_number, the same key the request uses.
                        bundle.putString("mobile_number", mobileNumber);
                        Fragment fragment = new ResetPassword();
                        fragment.setArguments(bundle);
                        replaceFragmentWithBack(R.id.container, fragment, "ResetPassword",
                                "ForgotPassword");
                    } else {
                        utilities.dialogOK(context, "", jObj.getString("message"),
                                getString(R.string.ok), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> hmParams = new HashMap<String, String>();
        // The country code is trimmed and read straight from the field at send time, so the value
        // sent is whatever the field holds then.
        hmParams.put("country_code", etCountryCode.getText().toString().trim());
        hmParams.put("mobile_number", mobileNumber);
        hmParams.put("user_type", session.getUserType());
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, urlPath, listener, hmParams, true);
    }

    /**
     * Entry point from the button. It stores the trimmed number in mobileNumber for RequestPost
     * and its callback, validates it, and sends the request only when a network is available and
     * the service URLs are loaded. If the URLs are missing, nothing happens.
     */
    private void forgotPassword() {
        mobileNumber = etMobile.getText().toString().trim();
        String countryCode = etCountryCode.getText().toString().trim();
        if (isValid()) {
            if (utilities.isNetworkAvailable()) {
                if (session.getUrls() != null && session.getUrls().getResult() != null) {
                    RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "forgot-password");
                }
            } else {
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error),
                        "ok", false);
            }
        }
    }

    /**
     * Reads the number from etEmail. It rejects an empty number or one that
     * utilities.isMobileNoValid refuses, and focuses etEmail in either case. Otherwise it shows a
     * cancelable Sending progress dialog and then follows the same network and URL checks as
     * forgotPassword.
     */
    private void attemptForgotPwd() {
        String countryCode = etCountryCode.getText().toString().trim();
        mobileNumber = etEmail.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;
        //check empty validation
        if (mobileNumber == null || mobileNumber.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_mobile), getString(R.string.ok), false);
            cancel = true;
            focusView = etEmail;
        } else {
            if (!utilities.isMobileNoValid(mobileNumber)) {
                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_mobile), getString(R.string.ok), false);
                cancel = true;
                focusView = etEmail;
            }

        }

        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {

            ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setMessage("Sending ...");
            pd.setCancelable(true);
            pd.show();
            if (utilities.isNetworkAvailable()) {
                if (session.getUrls() != null && session.getUrls().getResult() != null) {
                    RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "forgot-password");
                }
            } else {
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error),
                        "ok", false);
            }
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forgot_password, container, false);
    }

    /**
     * utilities is needed by initView for the dial code, and context is cast by initToolbar, so
     * both are set before those calls.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        initView(view);
        initToolbar();
    }

    /**
     * This method execute on onClick Button
     */
    @Override
    public void onClick(View v) {
        // Every click routed here starts the request, with no view-id check. A hideKeyboard
        // failure is printed and does not stop it.
        try {
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        forgotPassword();
    }
}
