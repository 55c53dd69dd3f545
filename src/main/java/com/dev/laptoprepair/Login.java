/*
 * Runs the sign-in screen: it reads an email-or-mobile and a password, validates them, records the
 * remember-me choice, posts the credentials to the server's login endpoint and routes the reply to
 * mobile verification, the staff home or the dashboard. Remember-me uses two stores: user type
 * "staff_member" uses AppSession flags, and every other type uses the "User_logintime"
 * SharedPreferences file. onViewCreated must set up context, utilities and appSession before
 * initView, and initView must run before the remember-me fill, which writes into the views. A
 * sign-in click passes through a permission check, mSignIn, isValid, attemptLogin and RequestPost,
 * and ends in RequestPost's response listener.
 */
package com.dev.laptoprepair;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.UserDTO;
import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnPermissionResult;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseFragment implements View.OnClickListener, AppConstants {

    Context context;
    private SharedPreferences loginDetails;
    private SharedPreferences.Editor loginDetailsEditor;
    private TextView tvForgotPassword, tvDontHaveAccount, tvSignUp, tb_title;
    private EditText etEmail, etPassword;

    private CheckBox cbRememberMe;
    private Button bSignIn, bGuestSignIn;
    private ProgressDialog pdialog;
    private String id;
    Utilities utilities;
    AppSession appSession;
    UserDTO user;
    String mobileNumber = "";
    /**
     * mSignIn fills this and password with the trimmed field text, and isValid and RequestPost
     * then read that same snapshot.
     */
    String emailOrMobile = "";
    String password = "";
    String deviceId = "";
    String deviceType = "";
    /**
     * Cached push token, refreshed from AppSession or, when the session holds an empty string,
     * from FirebaseInstanceId.
     */
    String fcmToken = "";
    String appVersion = "";
    private String loginId = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The activity is taken first because Utilities and AppSession are both built from it.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        // Only non-staff user types read and write their remember-me values in this private
        // preferences file.
        loginDetails = getActivity().getSharedPreferences("User_logintime", Context.MODE_PRIVATE);
        loginDetailsEditor = loginDetails.edit();

        deviceType = "android";
        deviceId = utilities.getIMEIorDeviceId();
        appVersion = utilities.getAppVersion();
        fcmToken = "";
        fcmToken = appSession.getFCMToken();
        // An empty session token triggers a Firebase fetch, and the result is stored back so later
        // reads find it in the session.
        if (fcmToken.equals("")) {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            appSession.setFCMToken(fcmToken);
        }

        // The views must exist before getRememberMe or rememberMe call setText and setChecked on
        // them.
        initView(view);
        initToolbar();
        if (appSession.getUserType().equals("staff_member")) {
            getRememberMe();
        } else {
            rememberMe();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // One second after every resume the device id and token are read again, so a token that
        // was empty at view creation gets another fetch attempt.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                fcmToken = appSession.getFCMToken();
                deviceId = utilities.getIMEIorDeviceId();

                if (fcmToken.equals("") || fcmToken == null) {
                    fcmToken = FirebaseInstanceId.getInstance().getToken();
                    appSession.setFCMToken(fcmToken);
                }
                Log.i(getClass().getName(), "notification id for fcm  --  " + fcmToken);
            }

        }, 1000);
    }

    private void rememberMe() {
        // Fills the fields only when the stored flag is true. Because attemptLogin stores an empty
        // password, the password field comes back blank.
        if (loginDetails.getBoolean("remember_me", false)) {
            etEmail.setText("" + loginDetails.getString("email", ""));
            etPassword.setText("" + loginDetails.getString("password", ""));
            cbRememberMe.setChecked(true);

        } else {
            cbRememberMe.setChecked(false);
        }
    }

    private void initToolbar() {
        // The cast needs SplashActivity as the host activity; any other host throws
        // ClassCastException here.
        ActionBar mToolbar = ((SplashActivity) context).getSupportActionBar();
        mToolbar.show();

        // Only "user" gets the user title; every other type, staff included, gets the engineer
        // title.
        if (appSession.getUserType().equals("user")) {
            ((SplashActivity) getActivity()).createBackButton("USER SIGN IN", false);
        } else {
            ((SplashActivity) getActivity()).createBackButton("ENGINEER SIGN IN", false);
        }

        // The bar is shown but made transparent, without its up arrow or title, so only the
        // back-button view set up above stands out.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.transparent));
        mToolbar.setBackgroundDrawable(colorDrawable);
        mToolbar.setDisplayHomeAsUpEnabled(false);
        mToolbar.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view) {

        etEmail = (EditText) view.findViewById(R.id.et_email);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        tvDontHaveAccount = (TextView) view.findViewById(R.id.tv_donthvacc);
        tvForgotPassword = (TextView) view.findViewById(R.id.tv_ForgotPass);
        tvForgotPassword.setOnClickListener(this);
        tvSignUp = (TextView) view.findViewById(R.id.tv_signup);
        tvSignUp.setOnClickListener(this);
        cbRememberMe = (CheckBox) view.findViewById(R.id.cb_RememMe);
        pdialog = new ProgressDialog(context);

        bSignIn = (Button) view.findViewById(R.id.b_email_sign_in);
        bSignIn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        bSignIn.setOnClickListener(this);

        // The guest button is shown and wired only for "user". For other types bGuestSignIn stays
        // null and its click case never fires.
        if (appSession.getUserType().equals("user")) {
            bGuestSignIn = (Button) view.findViewById(R.id.b_guest_sign_in);
            bGuestSignIn.setVisibility(View.VISIBLE);
            bGuestSignIn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
            bGuestSignIn.setOnClickListener(this);
        }

    }

    /**
     * An empty string returns true because the loop never runs. Character.isDigit also accepts
     * non-ASCII digits, so "98765" gives true and "98a" gives false.
     */
    public static boolean isNumeric(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden for every click, before the switch runs.
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (view.getId()) {
            case R.id.tv_ForgotPass:
                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ForgotPassword();
                break;
            case R.id.tv_signup:
                signUp();
                break;
            case R.id.b_email_sign_in:
                // Sign-in waits for the permission callback: true runs mSignIn, and false does
                // nothing, with no message.
                OnPermissionResult permissionResult = new OnPermissionResult() {
                    @Override
                    public void onPermissionResult(boolean result) {
                        if (result) {
                            mSignIn();
                        }
                    }
                };
                utilities.checkPermission(getActivity(),permissionResult);

                break;
            case R.id.b_guest_sign_in:
                // The type is set to "guest" before the dashboard starts, and finishing this
                // activity keeps Back from returning to the login screen.
                Intent i = new Intent(getActivity(), DashboardActivity.class);
                appSession.setUserType("guest");
                startActivity(i);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void mSignIn() {
        // Both values are trimmed, so input made only of spaces counts as empty in isValid.
        emailOrMobile = etEmail.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        if (isValid()) {
            if (appSession.getUserType().equals("user")) {
                attemptLogin();
            } else {
                // Every type other than "user" must have the GPS provider on. If it is off, an
                // alert is shown and no request is sent.
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    attemptLogin();
                }else {
                    Utilities.showGPSDisabledAlertToUser(context);
                }
            }
        }
    }

    private void openGuestProfile() {
        // Unlike signUp, this adds GuestLogin on top of the current fragment instead of replacing
        // it, and the back stack restores the login view.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, new GuestLogin(), "GuestLogin");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void attemptLogin() {
        // The remember-me choice is saved before the network check, so it is recorded even if the
        // device is offline.
        if (cbRememberMe.isChecked()) {
            if (appSession.getUserType().equals("staff_member")) {
                setToggle(true);
            } else {
                loginDetailsEditor.putString("email", "" + emailOrMobile);
                // Only the login id is remembered; the password is never stored.
                loginDetailsEditor.putString("password", "");
                loginDetailsEditor.putString("mobile_number", "" + mobileNumber);
                loginDetailsEditor.putBoolean("remember_me", true);
                loginDetailsEditor.commit();
            }
        } else {
            if (appSession.getUserType().equals("staff_member")) {
                setToggle(false);
            } else {
                loginDetailsEditor.putString("email", "");
                loginDetailsEditor.putString("password", "");
                loginDetailsEditor.putString("mobile_number", "");
                loginDetailsEditor.putBoolean("remember_me", false);
                loginDetailsEditor.commit();
            }
        }

        if (utilities.isNetworkAvailable()) {
            // The request goes out only when the session holds URL data with a result. Otherwise
            // the method returns without any feedback.
            if (appSession.getUrls()!=null && appSession.getUrls().getResult()!=null) {
                RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "login");
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }

    }

    public void RequestPost(String strUrl) {

        // The device id and token are read again just before sending, since either may have
        // changed since the view was created.
        fcmToken = "";
        deviceId = utilities.getIMEIorDeviceId();
        fcmToken = appSession.getFCMToken();

        if (fcmToken.equals("")) {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            appSession.setFCMToken(fcmToken);
        }

        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {

                try {
                    // The reply must be JSON whose "success" field is the string "true". Any other
                    // value shows the server's "message". A JSONException is only printed, and the
                    // screen stays as it was.
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("success").equals("true")) {

                        Gson gson = new Gson();
                        user = gson.fromJson(jsonObject.getString("result"), UserDTO.class);
                        if (user != null) {
                            appSession.setUser(user);
                            // An unverified mobile takes priority over user type, so even a staff
                            // member goes to MobileVerification first. The code and number are
                            // passed to it as arguments.
                            if (appSession.getUser().getMobile_verification_status().equals("NotVerified")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("mobile_verification_code", "" + appSession.getUser().getMobileVerificationCode());
                                bundle.putString("mobile_number", appSession.getUser().getMobileNumber());
                                MobileVerification mobileVerification = new MobileVerification();
                                mobileVerification.setArguments(bundle);
                                replaceFragmentWithBack(R.id.container, mobileVerification, "MobileVerification", "Login");
                            }else if(appSession.getUser().getUserType().equals("staff_member")){
                                // The staff login id comes from the email field and is stored with
                                // an empty password, then login is flagged and StaffHome replaces
                                // this activity.
                                setRememberMeWithout(etEmail.getText().toString().trim(), "");
                                appSession.setLogin(true);
                                Intent intent = new Intent(getActivity(), StaffHome.class);
                                startActivity(intent);
                                getActivity().finish();

                            }else {
                                appSession.setLoginUser(true);
                                openProfile();
                            }
                        }

                    } else {
                        utilities.dialogOK(getActivity(), "", jsonObject.getString("message"), "Ok", false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        HttpRequestHandler requestHandler = new HttpRequestHandler();
        Map<String, String> params = new HashMap<>();

        if (TextUtils.isDigitsOnly(emailOrMobile)) {
            params.put("mobile_number", emailOrMobile);
            params.put("email","");
            Log.d("KEY_mobile_number", "email/mobiel" + emailOrMobile);
        } else {
            params.put("email", emailOrMobile);
            params.put("mobile_number","");
            Log.d("KEY_email", "email/mobiel" + emailOrMobile);
        }
        params.put("password", password);
        params.put("user_type",appSession.getUserType());
        params.put("device_id", deviceId);
        params.put("device_type", deviceType);
        params.put("app_version", appVersion);
        // notification_id is read from the session, not from the fcmToken field, so it carries
        // whatever value the session holds at this point.
        params.put("notification_id", appSession.getFCMToken());
        requestHandler.makeServerRequest(Request.Method.POST, getActivity(), strUrl, listener, params, true);

    }

    private void openProfile() {
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        // The server-issued user id is handed to the dashboard under the extra key "id".
        intent.putExtra("id", user.getId());
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The checks run in order (empty id, id format, empty password, token), and the first failure
     * shows its dialog, focuses the field and returns false. A missing token still returns true.
     */
    boolean isValid() {
        if (emailOrMobile == null || emailOrMobile.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_your_email_mob_number), getString(R.string.ok), false);
            etEmail.requestFocus();
            return false;
        } else {
            if (!isValidEmailOrMobile(emailOrMobile)) {
                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_email_mob_number), getString(R.string.ok), false);
                etEmail.requestFocus();
                return false;
            } else {
                if (password == null || password.equals("")) {
                    utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_password), getString(R.string.ok), false);
                    etPassword.requestFocus();
                    return false;
                }

                // A missing notification id is reported but does not block the login
                if (fcmToken == null || fcmToken.equals("")) {
                    fcmToken = appSession.getFCMToken();
                    utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.notificationid_validation), getString(R.string.ok), false);
                }
            }
        }

        return true;

    }

    private void ForgotPassword() {
        replaceFragmentWithBack(R.id.container, new ForgotPassword(), "ForgotPassword", "Login");
    }

    private void signUp() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, new Registration(), "Registration");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    boolean isValidEmailOrMobile(String email) {
        boolean check;
        if (isNumeric(email)) {
            // Numeric input must be 10 to 14 digits inclusive: 9 digits fails and 12 passes.
            // Anything non-numeric is checked by utilities.checkEmail.
            if (email.length() >= 10 && email.length() <= 14) {

                Log.i("checkEmail", "isNumeriEmailtruetruetruetrue>>>>>>");
                check = true;
            } else {
                Log.i("checkEmail", "isNumeriEmai>>>>");
                check = false;
            }

        } else {
            if (!utilities.checkEmail(email)) {
                Log.i("checkEmail", "checkEmail>>>>>>>>>>>>>>>>");
                check = false;
            } else {
                check = true;
            }
        }

        return check;

    }


    private void setToggle(boolean toggleStatus) {
        // appSession is rebuilt if null so that the flag can be written even when this runs before
        // onViewCreated.
        if (appSession == null) {
            appSession = new AppSession(getActivity());
        }
        if (toggleStatus) {
            appSession.setRememberMe(true);
        } else {
            appSession.setRememberMe(false);
        }

    }

    private void setRememberMeWithout(String email, String password) {
        // The id and password go into AppSession, and getRememberMe reads them back into the
        // fields for staff members.
        if (appSession == null) {
            appSession = new AppSession(getActivity());
        }
        appSession.setLoginId(email);
        appSession.setPassword(password);
    }

    private void getRememberMe() {
        // The fields are filled only when the session's remember-me flag is set. Otherwise the
        // checkbox is just cleared and the fields are left as they are.
        if (appSession.isRememberMe()) {
            cbRememberMe.setChecked(true);
            etEmail.setText(appSession.getLoginId());
            etPassword.setText(appSession.getPassword());

        } else {
            cbRememberMe.setChecked(false);
        }
    }


}
