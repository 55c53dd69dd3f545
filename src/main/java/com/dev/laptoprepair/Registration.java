/*
 * Shows a sign-up form whose fields and checks depend on the account type stored in AppSession:
 * "user" or "staff_member". For staff it also shows an address field, photo ID fields and country,
 * state and city spinners. These spinners fill one after another from the server, since each
 * choice starts the request for the next list. On a sign-up tap, after a permission check, the
 * user path validates the form and posts it at once. The staff path validates more fields, then
 * geocodes the full address on a background AsyncTask that fills the latitude and longitude
 * fields, and posts only if coordinates were found. A successful response stores the UserDTO in
 * the session and replaces this fragment with MobileVerification. Text watchers, spinner callbacks
 * and activity results all write to shared String fields, which the validators and RequestPost
 * later read.
 */
package com.dev.laptoprepair;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.GetCitiesDto;
import com.dev.laptoprepair.dto.GetCountryDto;
import com.dev.laptoprepair.dto.GetStateDto;
import com.dev.laptoprepair.dto.UserDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.CameraActivity;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnPermissionResult;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own click listener and its own spinner selection listener, so one onClick and one
 * onItemSelected handle every view and switch on the view id.
 */
public class Registration extends BaseFragment implements View.OnClickListener , AppConstants, AdapterView.OnItemSelectedListener {

    private static final String LOG_TAG = "Google Places Autocomplete";
    /**
     * getLatLong joins these three constants to form the request path, then adds the query string.
     */
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/geocode";
    private static final String TYPE_AUTOCOMPLETE = "";
    private static final String OUT_JSON = "/json";

    public static final int READ_TIMEOUT = 15000;
    public static final int CONNECTION_TIMEOUT = 10000;

    private CircleImageView profileImageView;
    private Button bSignUp, btnphotoid;
    private EditText etFirstName, etLastName, etEmail, etPhotoidtype, etPassword, etConfirmPassword, etMobileNo, etCountryCode,
            etPhotoId, etAddress1, etAddress2, etLandmark, etPincode;
    private ImageView ivCard;
    private String picturePath = "", image = "";
    /**
     * Each holds the id of the chosen list entry as a string, built by onItemSelected. Each stays
     * null until onItemSelected first runs for its spinner, and "0" marks the placeholder entry.
     */
    String countryId, stateId, cityId;
    private Uri cameraUri = null;
    private String cropPicturePath = "";
    private Bitmap ImageResponse;

    Context context;

    Utilities utilities;
    AppSession session;

    private TextView tb_title;

    private AlertDialog.Builder alertDialog;

    /**
     * onPostExecute treats "0.0" or an empty string as "no geocode result". getLatLong overwrites
     * both only when the response holds at least one result, so values from an earlier lookup
     * otherwise stay in place.
     */
    String latitude = "0.0", longitude = "0.0";
    LinearLayout tvContainer;
    /**
     * fcmToken is loaded from the session and fetched from FirebaseInstanceId when the session has
     * none. It is refreshed in onViewCreated, in onResume after a delay, and again in RequestPost.
     */
    String fcmToken = "", deviceId;
    String appVersion = "";

    /**
     * Most of these are copied from the EditTexts when sign-up is tapped. email and address are
     * instead updated on every keystroke by text watchers, so they always match the field text.
     */
    String fullName = "", mobileNumber = "", email = "", password = "", confirmPassword = "";
    /**
     * profilePicturePath and idImagePath are local file paths returned by CameraActivity through
     * onActivityResult. RequestPost uploads them as files.
     */
    String profilePicturePath = "", address = "", idImagePath = "" , cityName = "", stateName = "" , countryName = "";
    String photoIdNumber = "", photoIdType = "";

    TextView termsText;
    private SearchableSpinner spCountry, spState, spCity;
    /**
     * Each list has a placeholder with id 0 at index 0, so a spinner position can index the list
     * directly in onItemSelected.
     */
    List<GetCountryDto> countries;
    ArrayAdapter<GetCountryDto> countryAdapter;

    /**
     * Set from the server's "message" field for every registration response, whether it succeeded
     * or not.
     */
    String responseMessage;

    List<GetStateDto> states;
    ArrayAdapter<GetStateDto> stateAdapter;

    List<GetCitiesDto> cities;
    ArrayAdapter<GetCitiesDto> cityAdapter;

    public Registration() {
    }

    /**
     * The layout is inflated without attaching it, because the fragment manager adds the returned
     * view to the container itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.registration, container, false);
    }

    /**
     * context, utilities and session must be set before initView and initToolbar, because both
     * read the session user type and use Utilities.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        //initialize context, utilities, session
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        // The returned id is discarded here; RequestPost calls getIMEIorDeviceId again when it
        // builds the device_id parameter.
        utilities.getIMEIorDeviceId();
        appVersion = utilities.getAppVersion();
        fcmToken = "";
        fcmToken = session.getFCMToken();

        // Assumes getFCMToken never returns null, otherwise equals would throw. An empty stored
        // token is replaced by the current Firebase token and written back to the session.
        if (fcmToken.equals("")) {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            session.setFCMToken(fcmToken);
        }

        initView(view);
        initToolbar();
    }

    //initialize toolbar
    private void initToolbar() {
        // The casts require this fragment to be hosted by SplashActivity, and getSupportActionBar
        // is assumed non-null.
        ActionBar actionBar = ((SplashActivity) context).getSupportActionBar();
        actionBar.show();

        // Any type other than "user", including "staff_member", gets the engineer title.
        if (session.getUserType().equals("user")) {
            ((SplashActivity) getActivity()).createBackButton("USER SIGN UP", false);
        } else {
            ((SplashActivity) getActivity()).createBackButton("ENGINEER SIGN UP", false);
        }

        // Makes the action bar background transparent and hides its own title and up arrow.
        // SplashActivity's createBackButton and setNavigationIconColor supply the visible
        // navigation instead.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.transparent));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(false);
        ((SplashActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    //initialize views
    private void initView(View view) {
//===========================================Designing Part==========================//
        tvContainer = (LinearLayout) view.findViewById(R.id.ll_tv);
        // Bound early because the staff branch below changes its visibility; it is bound again
        // later with the other form fields.
        etPhotoId = (EditText) view.findViewById(R.id.et_photoidnumber);
        spCountry = (SearchableSpinner) view.findViewById(R.id.spinner_country);
        // All three spinners report to this fragment; onItemSelected tells them apart by parent
        // id.
        spCountry.setOnItemSelectedListener(this);
        spState = (SearchableSpinner) view.findViewById(R.id.spinner_state);
        spState.setOnItemSelectedListener(this);
        spCity = (SearchableSpinner) view.findViewById(R.id.spinner_city);
        spCity.setOnItemSelectedListener(this);
        termsText = (TextView) view.findViewById(R.id.cb_tc);

        // SearchableSpinner opens a search dialog; these set that dialog's title and its confirm
        // button label.
        spCountry.setTitle("Country");
        spCountry.setPositiveButton("OK");
        spState.setTitle("State");
        spState.setPositiveButton("OK");
        spCity.setTitle("City");
        spCity.setPositiveButton("OK");


        etPhotoidtype = (EditText) view.findViewById(R.id.et_photoidtype);
        // The photo ID type field starts hidden and is shown only in the staff branch.
        etPhotoidtype.setVisibility(View.GONE);

//============================================Designing End===========================//

        spCountry.setVisibility(View.GONE);
        // All three spinners start hidden. Only the staff branch shows them, and the list
        // callbacks later hide or show each as data arrives.
        spState.setVisibility(View.GONE);
        spCity.setVisibility(View.GONE);

        // ivCard, btnphotoid and etAddress1 are bound only in this branch, so they stay null for
        // "user" accounts. The user sign-up path never touches them.
        if (session.getUserType().equals("staff_member")) {
            ivCard = (ImageView) view.findViewById(R.id.iv_upload_image_submitprob);
            ivCard.setVisibility(View.VISIBLE);
            btnphotoid = (Button) view.findViewById(R.id.btn_photo_id);
            ivCard.setOnClickListener(this);
            etAddress1 = (EditText) view.findViewById(R.id.et_address_l1);
            etAddress1.setVisibility(View.VISIBLE);
            etPhotoId.setVisibility(View.VISIBLE);
            tvContainer.setVisibility(View.VISIBLE);

            // Copies the address into the address field on every change; the staff validation and
            // the geocode request read that field, not the EditText.
            etAddress1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    address = "" + s;
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            spCountry.setVisibility(View.VISIBLE);
            spState.setVisibility(View.VISIBLE);
            spCity.setVisibility(View.VISIBLE);
            etPhotoidtype.setVisibility(View.VISIBLE);
            // Starts the asynchronous country request. The country list exists only after its
            // response arrives, and onItemSelected depends on that list.
            getCountryList();
        }

//============================================setting info==========================//
        termsText.setText("By creating this account, you agree to our ");
        // The terms text comes from the server-provided descriptions in session URLs when they
        // were loaded, and otherwise from the bundled string resources for the account type.
        SpannableString termsLink = makeLinkSpan("Terms and Conditions.",
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (session.getUserType().equals("user")) {
                            if (session.getUrls() != null) {
                                showDialogTAC(session.getUrls().getUserTerms().getDescription());
                            } else {
                                showDialogTAC(getResources().getString(R.string.terms_user));
                            }
                        } else {
                            if (session.getUrls() != null) {
                                showDialogTAC(session.getUrls().getEngineerTerms().getDescription());
                            } else {
                                showDialogTAC(getResources().getString(R.string.terms_staff));
                            }
                        }
                    }
                });
        // Colours characters 0 to 20 of the 21-character "Terms and Conditions.", so the trailing
        // full stop keeps the default colour while the clickable span still covers all 21.
        termsLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.append(termsLink);
        // Without LinkMovementMethod a ClickableSpan in a TextView does not receive taps.
        makeLinksFocusable(termsText);

//============================================setting end==========================//

//============================================finding id's==========================//

        etPhotoId = (EditText) view.findViewById(R.id.et_photoidnumber);
        etFirstName = (EditText) view.findViewById(R.id.et_firstName);
        etEmail = (EditText) view.findViewById(R.id.et_email_registr);
        etPassword = (EditText) view.findViewById(R.id.et_password_registr);
        etConfirmPassword = (EditText) view.findViewById(R.id.et_confirmpassword);
        etCountryCode = (EditText) view.findViewById(R.id.et_contryCode);
        // The dial code is written into a field that is then hidden; RequestPost reads
        // utilities.getCountryDialCode() directly instead of this field.
        etCountryCode.setText(utilities.getCountryDialCode());
        etCountryCode.setVisibility(View.GONE);
        etMobileNo = (EditText) view.findViewById(R.id.et_mobileno);
        bSignUp = (Button) view.findViewById(R.id.b_sign_Up);
        // createFromAsset throws a RuntimeException if the font file is missing from assets.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        bSignUp.setTypeface(font);
        bSignUp.setOnClickListener(this);
        profileImageView = (CircleImageView) view.findViewById(R.id.iv_profilePicture);
        profileImageView.setOnClickListener(this);

        // Keeps email current on every keystroke, unlike the other fields, which are read once at
        // tap time.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email = "" + s;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan. Being static, it holds the fragment only
     * through the listener it wraps.
     */
    private static class ClickableString extends ClickableSpan {
        private View.OnClickListener mListener;

        public ClickableString(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }
    }

    /**
     * Wraps the whole text in one clickable span. INCLUSIVE_EXCLUSIVE means text inserted at the
     * start joins the span and text appended at the end does not.
     */
    private SpannableString makeLinkSpan(CharSequence text, View.OnClickListener listener) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new ClickableString(listener), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return link;
    }

    /**
     * Installs LinkMovementMethod only when no link movement method is set yet and the TextView
     * allows clickable links, which TextView does by default.
     */
    private void makeLinksFocusable(TextView tv) {
        MovementMethod m = tv.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Validates the "user" form in a fixed order. The first failure shows a dialog, focuses the
     * field where there is one, and returns false.
     */
    private boolean isValid() {
        if (fullName == null || fullName.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_full_name), getString(R.string.ok), false);
            etFirstName.requestFocus();
            return false;
        } else if (mobileNumber == null || mobileNumber.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_mobile), getString(R.string.ok), false);
            etMobileNo.requestFocus();
            return false;
        } else if (!utilities.isMobileNoValid(mobileNumber)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_mobile), getString(R.string.ok), false);
            etMobileNo.requestFocus();
            return false;
        } else if (!utilities.checkEmail(email)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_email), getString(R.string.ok), false);
            etEmail.requestFocus();
            return false;
        } else if (password == null || password.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_password), getString(R.string.ok), false);
            etPassword.requestFocus();
            return false;
        } else if (!(password.length() >= 6 && password.length() <= 12)) {
            utilities.dialogOK(context, getString(R.string.validation_title), "Please enter password should be 6-12 character.", getString(R.string.ok), false);
            etPassword.requestFocus();
            return false;
        } else if (confirmPassword == null || confirmPassword.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_confirm_password), getString(R.string.ok), false);
            etConfirmPassword.requestFocus();
            return false;
        } else if (!confirmPassword.equals(password)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.your_password_and_confirm_password_do_not_match), getString(R.string.ok), false);
            etConfirmPassword.requestFocus();
            return false;
        } else if (fcmToken == null || fcmToken.equals("")) {
            fcmToken = session.getFCMToken();
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.notificationid_validation), getString(R.string.ok), false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Validates the staff-only basics. Password, address, location and ID image checks happen
     * afterwards in onClick, so passing this method is not enough to submit.
     */
    private boolean isValidStaff() {
        Log.i(Registration.class.getName(), "message for validation");
        if (fullName == null || fullName.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_full_name), getString(R.string.ok), false);
            etFirstName.requestFocus();
            return false;
        } else if (mobileNumber == null || mobileNumber.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_mobile), getString(R.string.ok), false);
            etMobileNo.requestFocus();
            return false;
        } else if (!utilities.isMobileNoValid(mobileNumber)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_mobile), getString(R.string.ok), false);
            etMobileNo.requestFocus();
            return false;
        } else if (!utilities.checkEmail(email)) {
            Log.i(Registration.class.getName(), "address valid 2");
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_email), getString(R.string.ok), false);
            etEmail.requestFocus();
            return false;
        } else if (photoIdType == null || photoIdType.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_photo_id_type), getString(R.string.ok), false);
            etPhotoidtype.requestFocus();
            return false;
        } else if (photoIdNumber.length() < 4) {
            Log.i(Registration.class.getName(), "Please enter valid photo id number");
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_photo_id_number), getString(R.string.ok), false);
            etPhotoId.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the countries URL from the session's web service directory. If the URLs or their
     * result are missing, nothing is requested and no message is shown.
     */
    private void getCountryList() {
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null) {
                if (session.getUrls().getResult() != null) {
                    getCountry(session.getUrls().getResult().getWebServiceDirectory() + "countries");
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Loads countries with a PUT request that has no parameters. Only a response whose "success"
     * is "true" changes the UI; on any other value the spinners stay as they were, and JSON errors
     * are only logged.
     */
    private void getCountry(String url) {

        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String message) {
                Log.i("GetCountry", message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.getString("success").equals("true")) {
                        spCountry.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        countries = gson.fromJson(jsonObject.getJSONArray("result").toString(),
                                new TypeToken<ArrayList<GetCountryDto>>() {
                                }.getType());

                        // The placeholder id 0 becomes "0" in onItemSelected, which is how a real
                        // choice is told apart from no choice.
                        GetCountryDto countryDto = new GetCountryDto();
                        countryDto.setId(0);
                        countryDto.setName("Select Country");
                        countries.add(0, countryDto);

                        countryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, countries);
                        spCountry.setAdapter(countryAdapter);
                        // A new country list clears and hides the state and city spinners, so
                        // lists from an earlier country are not left showing.
                        spState.setAdapter(null);
                        spState.setVisibility(View.GONE);
                        spCity.setAdapter(null);
                        spCity.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        new HttpRequestHandler().makeServerRequest(Request.Method.PUT, context, url, listener,
                params, true);
    }

    /**
     * Same pattern as getCountryList, but for the "states" endpoint.
     */
    private void getState() {
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null) {
                if (session.getUrls().getResult() != null) {
                    requestState(session.getUrls().getResult().getWebServiceDirectory() + "states");
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Posts country_id from the current selection. On success it fills the state spinner with a
     * "Select State" placeholder first and clears the city spinner; otherwise it hides the state
     * spinner.
     */
    private void requestState(String url) {

        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String message) {
                Log.i("GetState", message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.getString("success").equals("true")) {
                        Gson gson = new Gson();
                        states = gson.fromJson(jsonObject.getJSONArray("result").toString(),
                                new TypeToken<ArrayList<GetStateDto>>() {
                                }.getType());

                        spState.setVisibility(View.VISIBLE);

                        GetStateDto stateDto = new GetStateDto();
                        stateDto.setId(0);
                        stateDto.setName("Select State");
                        states.add(0, stateDto);

                        stateAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, states);
                        spState.setAdapter(stateAdapter);
                        // A new state list clears the city spinner, so cities from the previous
                        // state are not left selectable.
                        spCity.setVisibility(View.GONE);
                        spCity.setAdapter(null);
                    } else {
                        spState.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("country_id", countryId);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, listener,
                params, true);
    }

    /**
     * Same pattern as getCountryList, but for the "cities" endpoint.
     */
    private void getCities() {
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null) {
                if (session.getUrls().getResult() != null) {
                    requestCities(session.getUrls().getResult().getWebServiceDirectory() + "cities");
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Posts state_id from the current selection. On success it fills and shows the city spinner
     * with a "Select City" placeholder at index 0; otherwise it hides the spinner.
     */
    private void requestCities(String url) {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String message) {
                Log.i("GetCities", message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.getString("success").equals("true")) {
                        Gson gson = new Gson();
                        cities = gson.fromJson(jsonObject.getJSONArray("result").toString(),
                                new TypeToken<ArrayList<GetCitiesDto>>() {
                                }.getType());
                        GetCitiesDto selectCity = new GetCitiesDto();
                        selectCity.setId(0);
                        selectCity.setName("Select City");
                        cities.add(0, selectCity);

                        cityAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, cities);
                        spCity.setAdapter(cityAdapter);
                        spCity.setVisibility(View.VISIBLE);
                    } else {
                        spCity.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("state_id", stateId);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, listener,
                params, true);
    }

    /**
     * Request code 123 is the profile picture and 1234 is the photo ID image, matching the codes
     * used in onClick. Only result code 2 with a non-empty "image" path is accepted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        session = new AppSession(context);
        if (requestCode == 123) {
            //getting profile image response
            if (resultCode == 2) {
                if (data.hasExtra("image") && !data.getStringExtra("image").equals("")) {
                    // Shows the chosen file as a 100 by 100 centre-cropped thumbnail, with
                    // user_image as placeholder and error image, then keeps the path for upload.
                    Picasso.with(context).load(new File(data.getStringExtra("image")))
                            .resize(100, 100).centerCrop()
                            .error(R.drawable.user_image)
                            .placeholder(R.drawable.user_image).into(profileImageView);
                    profilePicturePath = data.getStringExtra("image");
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == 2) {
                if (data.hasExtra("image") && !data.getStringExtra("image").equals("")) {
                    Picasso.with(context).load(new File(data.getStringExtra("image")))
                            .resize(100, 100).centerCrop()
                            .error(R.drawable.user_image)
                            .placeholder(R.drawable.user_image).into(ivCard);
                    // Setting idImagePath is what lets the staff "Please select photo id image"
                    // check pass.
                    idImagePath = data.getStringExtra("image");
                }
            }
        }
    }

    /**
     * Sends the registration. Text fields go in params and local file paths in fileParams, keyed
     * by the server field name. The callers pass confirmPassword as password; validation has
     * already made the two equal. The profilePicturePath and address parameters shadow the fields
     * of the same name.
     */
    public void RequestPost(String url, final String profilePicturePath, String firstName, String mobile_number, final String email,
                            String password, String address, String latitude, String longitude, String idImagePath, String photoIdInfo) {
        // Post params to be sent to the server

        fcmToken = "";
        utilities.getIMEIorDeviceId();
        // Re-reads the token before building params; the notification_id parameter takes the
        // session value again, so it includes any token fetched just above.
        fcmToken = session.getFCMToken();
        if (fcmToken.equals("")) {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            session.setFCMToken(fcmToken);
        }

        Map<String, String> params = new HashMap<>();
        params.put("first_name", firstName);
        params.put("country_code", utilities.getCountryDialCode());
        params.put("mobile_number", mobile_number);
        params.put("email", email);
        params.put("password", password);
        params.put("device_id", utilities.getIMEIorDeviceId());
        params.put("device_type", "android");
        params.put("notification_id", session.getFCMToken());
        params.put("app_version", appVersion);
        // The server tells the two account kinds apart by user_type, taken from the session as
        // "user" or "staff_member".
        params.put("user_type", session.getUserType());
        params.put("photo_id_number", photoIdInfo);
        params.put("address", address);

        // For staff, each location id must be present. An empty id shows a dialog and returns
        // before any request is made.
        if (session.getUserType().equals("staff_member")) {
            if (spCountry == null || countryId.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.please_select_country), "Ok", false);
                return;
            } else {
                params.put("country_id", "" + countryId);
            }

            if (spState == null || stateId.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.please_select_state), "Ok", false);
                return;
            } else {
                params.put("state_id", stateId);
            }

            if (spCity == null || cityId.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.please_select_city), "Ok", false);
                return;
            } else {
                params.put("city_id", cityId);
            }
        }
        // The user path passes empty strings for lat, long, address, photo ID info and ID image.
        // The staff path passes the geocoded coordinates.
        params.put("lat", latitude);
        params.put("long", longitude);
        Map<String, String> fileParams = new HashMap<>();
        // A file is attached only when its path is non-empty, so a user who picked no picture
        // sends no profile_picture part.
        if (profilePicturePath != null && !profilePicturePath.equals("")) {
            Log.i(Registration.class.getName(), "profilePic 2 " + profilePicturePath);
            fileParams.put("profile_picture", profilePicturePath);
        }
        if (idImagePath != null && !idImagePath.equals("")) {
            Log.i(Registration.class.getName(), "idImage 2 " + idImagePath);
            fileParams.put("photo_id", idImagePath);
        }

        // On "success" true, it parses "result" into a UserDTO, stores it, and opens
        // MobileVerification with the verification code and mobile number. The transaction is
        // added to the back stack under "Registration". Any other value sends the raw response to
        // utilities.checkError.
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("Response", response);
                try {
                    //getting activity response and parsing response data
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    responseMessage = jsonObject.getString("message");
                    if (success.equals("true")) {
                        //sign up success, parse and create a object of userDTO, save data and move to next screen
                        UserDTO userDTO = new Gson().fromJson(jsonObject.getString("result"), UserDTO.class);
                        if (userDTO != null) {
                            //save user in session
                            session.setUser(userDTO);
                            Bundle bundle = new Bundle();
                            bundle.putString("mobile_verification_code",
                                    "" + session.getUser().getMobileVerificationCode());
                            bundle.putString("mobile_number", session.getUser().getMobileNumber());
                            MobileVerification mobileVerification = new MobileVerification();
                            mobileVerification.setArguments(bundle);
                            replaceFragmentWithBack(R.id.container, mobileVerification,
                                    "MobileVerification", "Registration"
                            );
                        }//if user dto !null ends
                    } else {
                        try {
                            utilities.checkError(response.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }//if result success is false
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, getActivity(),
                url, listener, params, fileParams, true);
    }

    /**
     * Hides the keyboard first and ignores any failure to do so. Each case runs its action only
     * after utilities.checkPermission reports the permission as granted.
     */
    @Override
    public void onClick(View v) {
        try {
            utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (v.getId()) {
            case R.id.iv_profilePicture:
                OnPermissionResult profilePictureListener = new OnPermissionResult() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        if (isGranted) {
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            // Request code 123 routes the CameraActivity result to the profile
                            // picture branch of onActivityResult.
                            startActivityForResult(intent, 123);
                        }
                    }
                };

                utilities.checkPermission(getActivity(), profilePictureListener);
                break;

            case R.id.b_sign_Up:

                OnPermissionResult permissionResult = new OnPermissionResult() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        if (isGranted) {
                            // Reads the fields when the tap happens, not when it is typed.
                            // fullName is not trimmed, while the other values are.
                            fullName = etFirstName.getText().toString();
                            mobileNumber = etMobileNo.getText().toString().trim();
                            password = etPassword.getText().toString().trim();
                            confirmPassword = etConfirmPassword.getText().toString().trim();
                            photoIdType = etPhotoidtype.getText().toString().trim();
                            photoIdNumber = etPhotoId.getText().toString().trim();

                            // Only "user" and "staff_member" are handled; any other account type
                            // makes the tap do nothing.
                            if (session.getUserType().equals("user")) {
                                if (isValid()) {
                                    if (profilePicturePath == null) {
                                        profilePicturePath.equals("");
                                    }
                                    // Assumes session URLs and their result are loaded, otherwise
                                    // this chain throws.
                                    RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "registration",
                                            profilePicturePath, fullName, mobileNumber, email, confirmPassword, "",
                                            "", "", "", "");
                                }
                            } else if (session.getUserType().equals("staff_member")) {
                                if (isValidStaff()) {
                                    // The checks run in this order: location names (placeholder
                                    // names count as unset), address, password pair, ID image,
                                    // token, and finally the GPS check. Each failure shows one
                                    // dialog and stops.
                                    if (countryName == null || countryName.equals("") ||
                                            countryName.equals("Select Country")) {
                                        utilities.dialogOK(context, "", "please select country", getString(R.string.ok), false);
                                        spCountry.requestFocus();
                                    } else if (stateName == null || stateName.equals("") ||
                                            stateName.equals("Select State")) {
                                        utilities.dialogOK(context, "", "please select state", getString(R.string.ok), false);
                                        spState.requestFocus();
                                    } else if (cityName == null || cityName.equals("") ||
                                            cityName.equals("Select City")) {
                                        utilities.dialogOK(context, "", "please select city", getString(R.string.ok), false);
                                        spCity.requestFocus();
                                    } else if (address.isEmpty()) {
                                        Log.i(getClass().getName(), "address valid");
                                        utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_address), getString(R.string.ok), false);
                                        etAddress1.requestFocus();
                                    } else if (address == null || address.equals("")) {
                                        Log.i(getClass().getName(), "address valid");
                                        utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_address), getString(R.string.ok), false);
                                        etAddress1.requestFocus();
                                    } else if (address.length() <= 10) {
                                        Log.i(getClass().getName(), "address valid 3");
                                        Log.i(getClass().getName(), "address field");
                                        utilities.dialogOK(context, getString(R.string.validation_title), "Please enter complete address", "ok", false);
                                        etAddress1.requestFocus();
                                    } else if (password == null || password.equals("")) {
                                        utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_password), getString(R.string.ok), false);
                                        etPassword.requestFocus();
                                    } else if (!(password.length() >= 6 && password.length() <= 12)) {
                                        utilities.dialogOK(context, getString(R.string.validation_title), "Please enter password should be 6-12 character.", getString(R.string.ok), false);
                                        etPassword.requestFocus();
                                    } else if (confirmPassword == null || confirmPassword.equals("")) {
                                        utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_confirm_password), getString(R.string.ok), false);
                                        etConfirmPassword.requestFocus();
                                    } else if (!confirmPassword.equals(password)) {
                                        utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.your_password_and_confirm_password_do_not_match), getString(R.string.ok), false);
                                        etConfirmPassword.requestFocus();
                                    } else if (idImagePath == null || idImagePath.equals("")) {
                                        utilities.dialogOK(context, getString(R.string.validation_title), "Please select photo id image", getString(R.string.ok), false);
                                        ivCard.requestFocus();
                                    } else if (fcmToken == null || fcmToken.equals("")) {
                                        fcmToken = session.getFCMToken();
                                        utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.notificationid_validation), getString(R.string.ok), false);
                                    } else if (spCountry == null && countryId.equals("")) {
                                        utilities.dialogOK(context, "", getString(R.string.please_select_country), "Ok", false);
                                    } else if (spState == null && stateId.equals("")) {
                                        utilities.dialogOK(context, "", getString(R.string.please_select_state), "Ok", false);
                                    } else if (spCity == null && cityId.equals("")) {
                                        utilities.dialogOK(context, "", getString(R.string.please_select_city), "Ok", false);
                                    } else {
                                        // Geocoding starts only when the GPS provider is enabled;
                                        // otherwise the shared GPS-disabled alert appears and
                                        // nothing is sent.
                                        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                                        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                            // Joins the parts as address, city, state, country,
                                            // for example "12 Main Street, Pune, Maharashtra,
                                            // India", which is then geocoded.
                                            String completeAddress = address + ", " + cityName + ", " + stateName + ", " + countryName;
                                            Log.d("completeAddress", completeAddress);
                                            // The coordinates come back through the latitude and
                                            // longitude fields, and onPostExecute sends the
                                            // request on the main thread.
                                            new GetLatLongUsingGoogleApi().execute(completeAddress);
                                        } else {
                                            Utilities.showGPSDisabledAlertToUser(context);
                                        }
                                    }
                                }
                            }
                        }
                    }
                };

                utilities.checkPermission(getActivity(), permissionResult);
                break;

            case R.id.iv_upload_image_submitprob:
                OnPermissionResult photoIdListener = new OnPermissionResult() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        if (isGranted) {
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            // Request code 1234 routes the CameraActivity result to the photo ID
                            // branch of onActivityResult.
                            startActivityForResult(intent, 1234);
                        }
                    }
                };

                utilities.checkPermission(getActivity(), photoIdListener);

                break;
        }
    }

    // fetching lat long from address using google geo api
    public class GetLatLongUsingGoogleApi extends AsyncTask<String, Void, Void> {
        /**
         * As a non-static inner class, the task reads and writes the fragment's fields. The lookup
         * runs in doInBackground because Android throws NetworkOnMainThreadException for network
         * I/O on the main thread.
         */
        @Override
        protected Void doInBackground(String... params) {
            getLatLong(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Registration goes ahead only when both coordinates are present and neither is "0.0".
            // Photo ID info is sent as "type - number", for example "Passport - A1234567".
            if (latitude != null && !latitude.equals("0.0") && !latitude.equals("")
                    && longitude != null && !longitude.equals("0.0") && !longitude.equals("")) {
                RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "registration",
                        profilePicturePath, fullName, mobileNumber, email, confirmPassword,
                        address, latitude, longitude, idImagePath, photoIdType + " - " + photoIdNumber);
            } else {
                utilities.dialogOK(context, "", "Please enter valid address", "ok", false);
            }

            super.onPostExecute(result);
        }
    }

    // getting lat anf long from google geo api
    public void getLatLong(String address) {
        // Fetches the geocode JSON for one address and stores the coordinates in the latitude and
        // longitude fields. Network errors are logged and leave the response text empty, so the
        // parse below fails, is caught, and the old coordinates remain.
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        String googlePlacesKey = "YOUR_GOOGLE_API_KEY";
        try {
            Log.i(Registration.class.getName(), "address length " + address.length());
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
            // URL-encodes the address as UTF-8, so spaces become "+" and commas become "%2C" in
            // the query.
            sb.append("?address=" + URLEncoder.encode(address, "UTF-8"));
            sb.append("&key=" + googlePlacesKey);

            // the API key is masked in the logs
            String requestUrl = sb.toString();
            Log.d(this.getClass().getName(), "sb : " + requestUrl.replace(googlePlacesKey, "***"));
            URL url = new URL(requestUrl);

            conn = (HttpURLConnection) url.openConnection();
            // Without an explicit charset the reader uses the platform default, which is UTF-8 on
            // Android.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            Log.d(this.getClass().getName(), "google_url: " + requestUrl.replace(googlePlacesKey, "***"));

            // Load the results into a StringBuilder
            int read;
            // Reads the body in chunks of up to 1024 characters until read returns -1 at end of
            // stream.
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(this.getClass().getName(), "Error processing Places API URL", e);
        } catch (IOException e) {
            Log.e(this.getClass().getName(), "Error connecting to Places API", e);
        } finally {
            // The connection is disconnected whether or not reading succeeded.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Checks that the text parses as a JSON object before using it. Any other shape leaves
            // the coordinates unchanged, and malformed text throws into the catch at the end.
            Object json = new JSONTokener(String.valueOf(jsonResults.toString())).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(String.valueOf(jsonResults.toString()));
                // optJSONArray returns null when "results" is missing or not an array, which skips
                // the loop.
                if (jsonObject.optJSONArray("results") != null) {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    // Every result overwrites the coordinates, so the last entry wins. With two
                    // results, the second one's lat and lng are kept.
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject address3 = jsonArray.getJSONObject(k);
                        JSONObject geometryObject = address3.getJSONObject("geometry");
                        JSONObject locObject = geometryObject.getJSONObject("location");
                        latitude = locObject.getString("lat");
                        longitude = locObject.getString("lng");
                        Log.i(this.getClass().getName(), "Lat long " + latitude + " / " + longitude);
                    }
                }
            }

            Log.i(this.getClass().getName(), "google api response " + jsonResults.toString());
        } catch (Exception e) {
            Log.e(Registration.class.getName(), "Cannot process JSON results", e);
        }
    }

    /**
     * Shows the terms in a custom dialog. The title bar is removed and the window background is
     * made transparent, so only the dialog layout is visible; the cancel image dismisses it.
     */
    private void showDialogTAC(String description) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_terms_and_conditions);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView imgCancel = (ImageView) dialog.findViewById(R.id.img_cancel);
        TextView tv_titleDialog = (TextView) dialog.findViewById(R.id.txt_terms_and_conditions);
        tv_titleDialog.setText("Terms & Conditions");
        TextView tv_content = (TextView) dialog.findViewById(R.id.txt_terms_and_conditions_text);
        tv_content.setText(description);

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * position indexes the backing list directly, because each adapter was built from that list
     * with its placeholder at index 0. For example, picking position 3 reads countries.get(3).
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_country:
                countryId = "" + countries.get(position).getId();
                countryName = "" + countries.get(position).getName();
                // Picking the "Select Country" placeholder (id 0) hides the state and city
                // spinners. A real country starts the state request.
                if (countryId.equals("0")) {
                    spState.setVisibility(View.GONE);
                    spCity.setVisibility(View.GONE);
                } else {
                    spState.setVisibility(View.VISIBLE);
                    getState();
                }
                break;
            case R.id.spinner_state:
                stateName = states.get(position).getName();
                stateId = "" + states.get(position).getId();
                // Picking the "Select State" placeholder hides the city spinner; a real state
                // starts the city request.
                if (stateId.equals("0")) {
                    spCity.setVisibility(View.GONE);
                } else {
                    spCity.setVisibility(View.VISIBLE);
                    getCities();
                }
                break;
            case R.id.spinner_city:
                // Stores the city choice only; no request follows, because city is the last level.
                cityName = cities.get(position).getName();
                cityId = "" + cities.get(position).getId();
                Log.i(Registration.class.getName(), "spinner data 3 " + cityName + " - " + cityId);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * After a 1000 ms delay on the main thread's Handler, reloads the FCM token, fetching and
     * saving it from Firebase when the session has none. It also stores the device id in deviceId.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fcmToken = "";
                fcmToken = session.getFCMToken();
                deviceId = utilities.getIMEIorDeviceId();
                if (fcmToken.equals("") || fcmToken == null) {
                    fcmToken = FirebaseInstanceId.getInstance().getToken();
                    session.setFCMToken(fcmToken);
                }

                Log.i(getClass().getName(), "notification id for fcm  --  " + fcmToken);
            }
        }, 1000);
    }
}
