/*
 * Collects a four-digit code typed one character per field, posts it with the mobile number to
 * mark the number verified, and also offers resending the code or changing the number. The number
 * and code arrive in the fragment's arguments. onViewCreated sets up the toolbar and views, then
 * attaches text watchers that share one StringBuilder to move focus from field to field. The
 * verify and change flows both copy the fields into strOne to strTotal through getCode before
 * checking them. On a successful verify or change, the session user is updated, then staff members
 * are logged out to SplashActivity and other users go to DashboardActivity.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.UserDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerification extends Fragment implements View.OnClickListener,AppConstants {

    /**
     * Holds the hosting activity, set in onViewCreated; initToolbar casts it to SplashActivity, so
     * this fragment only works inside that activity.
     */
    Context context;
    Utilities utilities;
    EditText etOne,etTwo,etThree,etFour;

    private Button bVerifyMobile,bResend;
    TextView tvChangeMobile;
    TextView tvTitle;
    TextView tvSetOTP;

    /**
     * Shared by all four watchers and holds zero or one character; it records whether the last
     * edit in any field added a digit, and that drives focus moves and the verify button state.
     */
    StringBuilder sb;
    /**
     * strOne to strTotal change only in getCode; the empty defaults make isValid fail until
     * getCode has read the fields at least once.
     */
    private String strOne="";
    private String strTwo="";
    private String strThree="";
    private String strFour="";
    private String strTotal = "";
    private String mobileNum = "";
    Bundle arguments;
    AppSession session ;
    /**
     * Both stay null when no arguments were passed; reSend then falls back to newMobileNumber.
     */
    String mobileNumber;
    String verificationCode;
    /**
     * Set only by the change-number dialog, so a later resend can target the new number when
     * mobileNumber is null.
     */
    String newMobileNumber;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        arguments = new Bundle();
        // The Bundle created on the line above is replaced at once; only the fragment's own
        // arguments are read.
        arguments =getArguments();
        if(arguments!=null)
        {
            mobileNumber = arguments.getString("mobile_number");
            verificationCode =arguments.getString("mobile_verification_code");
        }
        return inflater.inflate(R.layout.mobile_verification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: context must exist before Utilities and AppSession are built, and
        // initView must bind the fields before verifiedCode attaches watchers to them.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session =new AppSession(context);
        initToolbar();
        initView(view);
        etOne.requestFocus();
        verifiedCode();
    }

    @Override
    public void onClick(View view) {

        try {
            // A failure to hide the keyboard is only printed, so the click is still handled.
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (view.getId()){
            case R.id.b_verifyMobile:
                verifyMobileNumber();
                break;
            // Changing the number needs all four digits first, because changeMobileAPI sends the
            // current code along with the new number.
            case R.id.tv_change_mobileNo:
                getCode();
                if (isValid()) {
                    changeMobileNumber();
                }
                break;

            case R.id.b_resend:
                reSend();
                break;
        }
    }
    private void initToolbar()
    {
        // Shows the action bar with a transparent background, no title and no up arrow; the back
        // button and icon color come from SplashActivity helpers.
        ActionBar actionBar = ((SplashActivity) context).getSupportActionBar();
        actionBar.show();

        ((SplashActivity) getActivity()).createBackButton(getResources().getString(R.string.title_mobile_verification), false);

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.transparent));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(false);
        ((SplashActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view) {
        etOne =(EditText) view.findViewById(R.id.et_one);
        etTwo =(EditText) view.findViewById(R.id.et_two);
        etThree =(EditText) view.findViewById(R.id.et_three);
        etFour =(EditText) view.findViewById(R.id.et_four);
        tvChangeMobile = (TextView) view.findViewById(R.id.tv_change_mobileNo);
        tvTitle = (TextView) view.findViewById(R.id.tv_heading_verification);

        bVerifyMobile = (Button) view.findViewById(R.id.b_verifyMobile);
        bResend = (Button) view.findViewById(R.id.b_resend);
        tvSetOTP =(TextView) view.findViewById(R.id.tv_set_otp);
        // The label stays hidden but still holds the code passed in the arguments.
        tvSetOTP.setVisibility(View.GONE);
        tvSetOTP.setText(verificationCode);

        tvChangeMobile.setOnClickListener(this);
        bVerifyMobile.setOnClickListener(this);
        bResend.setOnClickListener(this);

        // If no number was passed, Java string concatenation shows the text null here.
        tvTitle.setText("OTP has been sent to your mobile number "+mobileNumber);

    }



    /**
     * Reads the cached parts rather than the fields, so getCode must run first; parts are trimmed,
     * so a field holding only spaces counts as empty. On failure it shows a dialog and moves focus
     * back to the first field.
     */
    private boolean isValid()
    {
        if(strOne.equals("")||strTwo.equals("")||strThree.equals("")||strFour.equals("")){

            utilities.dialogOK(context, "", getString(R.string.please_enter_otp), getString(R.string.ok),false);
            etOne.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The four watchers follow one pattern. beforeTextChanged empties sb. onTextChanged refills it
     * only when the field now holds one character, then moves focus on. afterTextChanged keeps
     * focus in place when nothing was added. Example: typing 7 in etOne puts 7 in sb and focuses
     * etTwo. Typing 3 there clears sb, appends 3 and focuses etThree. Deleting that 3 clears sb,
     * appends nothing, and focus stays on etTwo.
     */
    private void verifiedCode()
    {
        sb = new StringBuilder();

        etOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(sb.length()==1)
                {
                    sb.deleteCharAt(0);
                }
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(sb.length()==0&&etOne.getText().length()==1) {
                    sb.append(s);
                    etOne.clearFocus();
                    etTwo.requestFocus();
                    // The first field's watcher makes the third field's cursor visible, and the
                    // second field's watcher does the same for the fourth.
                    etThree.setCursorVisible(true);
                }
            }

            @Override public void afterTextChanged(Editable s) {
                if(sb.length()==0)
                {
                    etOne.requestFocus();
                }
            }
        });
        etTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(sb.length()==1)
                {
                    sb.deleteCharAt(0);
                }
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(sb.length()==0&&etTwo.getText().length()==1) {
                    sb.append(s);
                    etTwo.clearFocus();
                    etThree.requestFocus();
                    etFour.setCursorVisible(true);
                }
            }

            @Override public void afterTextChanged(Editable s) {
                if(sb.length()==0)
                {
                    etTwo.requestFocus();
                }
            }
        });

        etThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(sb.length()==1)
                {
                    sb.deleteCharAt(0);
                }
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(sb.length()==0&&etThree.getText().length()==1) {
                    sb.append(s);
                    etThree.clearFocus();
                    etFour.requestFocus();
                }
            }

            @Override public void afterTextChanged(Editable s) {
                if(sb.length()==0)
                {
                    etThree.requestFocus();
                }
            }
        });

        etFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(sb.length()==1)
                {
                    sb.deleteCharAt(0);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last field moves focus nowhere; it only records whether a digit was added.
                if(sb.length()==0&&etFour.getText().length()==1)
                {
                    sb.append(s);
                }


            }
            @Override
            public void afterTextChanged(Editable s) {
                // The verify button tracks only the last field: enabled when a digit was just
                // typed there, disabled when it was cleared.
                if(sb.length()==0) {
                    etFour.requestFocus();
                    bVerifyMobile.setEnabled(false);
                }
                else{
                    bVerifyMobile.setEnabled(true);
                }

            }
        });
    }


    /**
     * Posts the joined code, the mobile number from the arguments and the session's user type to
     * the given URL; the callback reads success and message as text and compares success with the
     * string true.
     */
    private void RequestPost(String Url){

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.d("response", response + "");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("success");
                    String Message = jsonObject.getString("message");

                    if (Status.equals("true")) {

                        // Marks the stored user verified before branching on user type.
                        UserDTO userDTO=session.getUser();
                        userDTO.setMobile_verification_status("Verified");
                        session.setUser(userDTO);
                        if(session.getUser().getUserType().equals("staff_member"))
                        {
                            // Staff members are logged out and the stored user is cleared after
                            // the flag is saved, so they return to SplashActivity and must sign in
                            // again.
                            session.setLogin(false);
                            Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity(),SplashActivity.class);
                            startActivity(intent);
                            session.setUser(null);
                            getActivity().finish();
                        }
                        else {
                            Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                            // Other users stay logged in and go straight to the dashboard;
                            // finishing the activity removes this screen from the back stack.
                            session.setLoginUser(true);
                            Intent intent = new Intent(getActivity(),DashboardActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }


                    } else
                    {
                        Log.d("message", utilities.getMessage(jsonObject) + "-----------");
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "ok", false);
                    }

                    } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String,String> map = new HashMap<>();
        map.put("mobile_verification_code", strTotal);
        map.put("mobile_number",mobileNumber);
        map.put("user_type", session.getUserType());

        Log.i("code", strTotal + mobileNumber + session.getUserType());
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();

        httpRequestHandler.makeServerRequest(Request.Method.POST, context, Url, onTaskCompleted, map, true);

    }
    private void getCode()
    {
        strOne = etOne.getText().toString().trim();
        strTwo = etTwo.getText().toString().trim();
        strThree = etThree.getText().toString().trim();
        strFour = etFour.getText().toString().trim();
        strTotal = strOne+strTwo+strThree+strFour;

    }

    /**
     * Resend needs no typed code. It posts the number, user type and dialing code to
     * forgot-resend-code, and both outcomes show the server's message in a dialog.
     */
    private void reSend() {

       String mobileNo=mobileNumber;
        if(mobileNo==null)
        {
            // Used when the arguments gave no number; if no new number was entered either, the
            // request carries a null number.
            mobileNo=newMobileNumber;
        }
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                Log.d("varificationresponse", response + "");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("success");
                    if (Status.equals("true")) {
                        // The new code goes to the phone by SMS only.
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "ok", false);

                    } else {
                        Log.d("message", utilities.getMessage(jsonObject) + "-----------");
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "ok", false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String,String> map = new HashMap<>();
        map.put("mobile_number",mobileNo);
        map.put("user_type", session.getUserType());
        map.put("country_code",utilities.getCountryDialCode());
        Log.i("user type", session.getUserType());
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();

        httpRequestHandler.makeServerRequest(Request.Method.POST,context, session.getUrls().getResult().getWebServiceDirectory() + "forgot-resend-code", onTaskCompleted, map, true);

    }
    /**
     * Builds a dialog with one input field; setCancelable false means only Send or Cancel can
     * close it.
     */
    private void changeMobileNumber(){

        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.dialog_box_user_input, null);
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(dialogView);

        final EditText input = (EditText) dialogView
                .findViewById(R.id.userInput);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Send",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                    // The text is taken untrimmed and unchecked, and is kept in
                                    // newMobileNumber before the request is sent.
                                    newMobileNumber=  input.getText().toString();
                                    changeMobileAPI(newMobileNumber);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Calls getCode again so strTotal reflects the fields at the moment Send is pressed; it then
     * posts the new number with that code to change-mobile-number.
     */
    private void changeMobileAPI(String mobile_number){
        getCode();
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                Log.d("response", response + "");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("success");
                    String message = jsonObject.getString("message");
                    if (Status.equals("true")) {
                        UserDTO userDTO=session.getUser();
                        // The new number is saved on the session user only after the server
                        // reports success; failures leave the stored user unchanged.
                        userDTO.setMobileNumber(mobile_number);
                        session.setUser(userDTO);
                        // Success branches the same way as verification: staff members are logged
                        // out to SplashActivity, and others are kept logged in and sent to the
                        // dashboard.
                        if(session.getUser().getUserType().equals("staff_member"))
                        {
                            Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                            session.setLogin(false);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity(),SplashActivity.class);
                            startActivity(intent);
                            session.setUser(null);
                            getActivity().finish();
                        }
                        else {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            session.setLoginUser(true);
                            Intent intent = new Intent(getActivity(),DashboardActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    } else {
                        Log.d("message", utilities.getMessage(jsonObject) + "-----------");
                        utilities.dialogOK(context, "", jsonObject.getString("message"), "ok", false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String,String> map = new HashMap<>();
        map.put("mobile_number", mobile_number);
        map.put("mobile_verification_code", strTotal);

        Log.i("mobile", mobile_number + strTotal);
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();

        httpRequestHandler.makeServerRequest(Request.Method.POST, context, session.getUrls().getResult().getWebServiceDirectory() + "change-mobile-number", onTaskCompleted, map, true);
    }

    /**
     * The steps run in order: read the fields, check that all four digits are present, check the
     * network, and then check that the service URLs are loaded. If the URLs are missing, no
     * request is sent and no message is shown.
     */
    private void verifyMobileNumber(){
        getCode();
        if(isValid()){
            if (utilities.isNetworkAvailable() ) {

                if (session.getUrls() != null && session.getUrls().getResult() != null) {
                    RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "mobile-verification");
                }

            } else {

                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            }
        }
    }
}
