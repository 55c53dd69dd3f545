/*
 * Lets a user who holds a verification code choose a new password. onCreateView reads the mobile
 * number and the code to display from the fragment arguments. onViewCreated wires the views and
 * the toolbar. A tap on submit reads the three fields into shared strings, validates them and
 * posts them to the reset-forgot-password endpoint. A reply whose success is "true" shows a dialog
 * that can only be left by OK, which clears the back stack and opens Login; any other reply shows
 * the server's message.
 */
package com.dev.laptoprepair;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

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

public class ResetPassword extends BaseFragment implements View.OnClickListener, AppConstants {


    Bundle arguments;

    private AlertDialog.Builder alertDialog;
    private Button bSubmit;
    Context context;
    AppSession session;
    /**
     * password, confirmPassword and otpCode are refilled from the form on each submit, and isValid
     * and RequestPost read these copies rather than the views.
     */
    String password = "";
    String confirmPassword = "";
    private EditText etConfirmPassword, etNewPassword, etOTP;

    String otpCode = "";

    Utilities utilities;
    /**
     * Arrives in the arguments and is only shown in tvOTP; the code that is posted is whatever the
     * user types into etOTP.
     */
    String verificationCode;
    private TextView tvOTP;
    String mobileNumber;

    /**
     * Posts the password, mobile number, session user type and typed code to url. The callback
     * needs a "success" key. A JSON parse failure or a missing key is only logged, and the screen
     * stays as it was.
     */
    private void RequestPost(String url) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            public void onTaskCompleted(String jsondata) {
                Log.d("response", jsondata + "");
                try {
                    JSONObject jsonObject = new JSONObject(jsondata);
                    String success = jsonObject.getString("success");
                    // getString turns a JSON boolean into text, so a success of either true or
                    // "true" takes this branch.
                    if (success.equals("true")) {
                        openProfile(jsonObject.getString("message"));
                    } else {
                        utilities.dialogOK2(context, "", jsonObject.getString("message"), "OK", false);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("password", password);
        jsonParams.put("mobile_number", mobileNumber);
        jsonParams.put("user_type", session.getUserType());
        jsonParams.put("mobile_verification_code", otpCode);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, jsonParams, true);


    }

    /**
     * Casts the host to SplashActivity, so this fragment only works inside that activity. The
     * title comes from createBackButton, while the bar itself is made transparent with its own
     * title and up arrow hidden.
     */
    private void initToolbar() {
        ActionBar actionBar;
        actionBar = ((SplashActivity) context).getSupportActionBar();

        actionBar.show();
        ((SplashActivity) getActivity()).createBackButton(getResources().getString(R.string.title_reset_password),false);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.transparent));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(false);
        ((SplashActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Runs from onViewCreated, after onCreateView has set verificationCode, so tvOTP receives the
     * value from the arguments.
     */
    private void initView(View view) {
        etNewPassword = view.findViewById(R.id.et_password_resetpwd);
        etConfirmPassword = view.findViewById(R.id.et_confirm_password_resetpwd);
        etOTP = view.findViewById(R.id.et_enter_otp);
        tvOTP = view.findViewById(R.id.tv_otp);
        tvOTP.setText(verificationCode);
        bSubmit = view.findViewById(R.id.b_submit);
        // createFromAsset throws at runtime if the font file is absent from assets.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        bSubmit.setTypeface(tf);
        bSubmit.setOnClickListener(this);
    }


    /**
     * Checks run in a fixed order (password, confirmation, match, code) and stop at the first
     * failure, showing one dialog and focusing that field. For example, with both password fields
     * empty only the password prompt appears. The inputs are already trimmed, so whitespace-only
     * text counts as empty.
     */
    private boolean isValid() {
        if (password.equals("")) {
            utilities.dialogOK(context, "", getString(R.string.please_enter_password), getString(R.string.ok), false);

            etNewPassword.requestFocus();
            return false;
        } else if (confirmPassword.equals("")) {
            utilities.dialogOK(context, "", getString(R.string.please_enter_confirm_password), getString(R.string.ok), false);

            etConfirmPassword.requestFocus();
            return false;
        } else if (!confirmPassword.equals(password)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.your_password_and_confirm_password_do_not_match), getString(R.string.ok), false);
            etConfirmPassword.requestFocus();
            return false;
        } else if (otpCode.equals("") || otpCode == null) {
            utilities.dialogOK(context, "", getString(R.string.please_enter_otp), getString(R.string.ok), false);

            etOTP.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    private void openProfile(String msg) {
        // setCancelable(false) means back or an outside tap won't dismiss the dialog, so the OK
        // handler is the only way forward.
        alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // inspect the FragmentManager's backstack
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    // With a null name, POP_BACK_STACK_INCLUSIVE pops every entry. popBackStack is asynchronous, so the count logged next may
                    // still include entries about to be removed.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Log.i(getClass().getName(), "stack count: " + fragmentManager.getBackStackEntryCount());
                }
                // After the pop, or the pop would take Login away again.
                replaceFragmentWithBack(R.id.container, new Login(), "Service", "Home");
            }
        });
        alertDialog.show();
    }

    /**
     * Copies trimmed field text into the shared strings before isValid reads them. The request is
     * only sent when the network is up and the session holds URLs with a result; if either is
     * missing, nothing is sent and no message is shown.
     */
    private void submitResetPassword() {
        password = etNewPassword.getText().toString().trim();
        confirmPassword = etConfirmPassword.getText().toString().trim();
        otpCode = etOTP.getText().toString().trim();
        if (isValid()) {
            if (utilities.isNetworkAvailable()) {
                if (session.getUrls() != null) {
                    if (session.getUrls().getResult() != null) {

                        // The endpoint is the session's web service directory with
                        // "reset-forgot-password" appended.
                        RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "reset-forgot-password");
                    }

                }
            } else {
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        arguments = new Bundle();
        // The new Bundle is replaced at once, and getArguments is null for a fragment created
        // without arguments, which leaves both fields null. getString also yields null for an
        // absent key.
        arguments = getArguments();
        if (arguments != null) {
            verificationCode = arguments.getString("mobile_verification_code");
            mobileNumber = arguments.getString("mobile_number");

        }
        View view = inflater.inflate(R.layout.reset_password, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context, utilities and session are first set here, so nothing that uses them can run
        // before the view exists.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        initView(view);
        initToolbar();
    }

    @Override
    public void onClick(View v) {

        try {
            // A failure while hiding the keyboard is logged and ignored so that it never blocks
            // the submit.
            Utilities.hideKeyboard();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        submitResetPassword();


    }
}
