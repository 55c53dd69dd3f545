/*
 * Lets a signed-in user view and edit their profile inside DashboardActivity. On creation it posts
 * to the profile endpoint, maps the reply into a ShowProfileDto and fills the form. Tapping the
 * picture asks for permission and opens CameraActivity, whose returned file path becomes the new
 * picture. On update it reads the form, validates name and email, geocodes the address on a
 * background thread, then posts everything to edit-profile. A successful reply is broadcast as an
 * edit_task intent, written into the AppSession user, and the screen is left by back navigation.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.ShowProfileDto;
import com.dev.laptoprepair.dto.UserDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.CameraActivity;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnPermissionResult;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EditProfile extends BaseFragment implements View.OnClickListener, AppConstants {
    /*
     * Google Geocoding API URL
     */
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/geocode";

    /*
     * JSON response format
     */
    private static final String OUT_JSON = "/json";

    private static final String TYPE_AUTOCOMPLETE = "";

    private static final String LOG_TAG = "Google Places Autocomplete";


    /**
     * UI Elements
     **/
    private Spinner spCountry, spCity, spState;
    private EditText etFirstName, etEmail, etAddress2, etAddress1, etPincode, etLandmark;
    private TextView tvMobile;
    private Button bUpdate;
    private ImageView profileImage;

    Context context;

    AppSession session;
    Utilities utilities;
    /**
     * onClick refreshes firstName, address1 and fullAddress, while the TextWatcher in initView
     * updates email on every edit. No code here assigns address2 or landmark, so they stay empty.
     */
    String firstName = "", fullAddress = "", address1 = "", address2 = "", landmark = "", email = "";
    /**
     * updatedImage holds the local file path returned by CameraActivity. An empty value means no
     * new picture, and RequestPost then leaves out the profile_picture entry.
     */
    private String picturePath = "", image = "", updatedImage = "";
    private Uri cameraUri = null;
    private String cropPicturePath = "";

    ShowProfileDto profile;

    /**
     * These coordinates are sent with the update as strings. They start at 0.0 and keep their last
     * value whenever geocoding finds no result or fails.
     */
    String lat = "0.0";
    String lon = "0.0";

    /**
     * Posts the form snapshot and any new picture to urlPath. It must run after getLatLong, so
     * that lat and lon are current. A reply whose success field is the string true leads to the
     * broadcast, the session update, a toast and back navigation, in that order. Any other value
     * shows the server message and leaves the session unchanged.
     */
    private void RequestPost(String urlPath) {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.d("response", "" + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("success");
                    if (status.equals("true")) {
                        // The image extra is the local path, or an empty string when no picture
                        // was chosen, because the branch below turns null into an empty string.
                        Intent intent = new Intent("edit_task");
                        intent.putExtra("name", firstName);
                        intent.putExtra("image", updatedImage);
                        context.sendBroadcast(intent);

                        // The cached user is changed field by field and stored again, so the new
                        // name, address and coordinates are kept without another profile request.
                        // Email is not copied into it.
                        UserDTO user = session.getUser();
                        user.setFirstName(firstName);
                        user.setAddress(fullAddress);
                        user.setLandmark(landmark);
                        user.setLat(lat);
                        user.setLon(lon);
                        session.setUser(user);

                        Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else {
                        utilities.dialogOK2(context, "", jObj.getString("message"), "OK", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> hm_params = new HashMap<String, String>();
        hm_params.put("first_name", firstName);
        // The session's account, so an update made before the profile has loaded still names it.
        hm_params.put("mobile_number", session.getUser().getMobileNumber());
        hm_params.put("email", email + "");
        hm_params.put("address", fullAddress);
        hm_params.put("user_type", session.getUser().getUserType());
        hm_params.put("lat", lat);
        hm_params.put("long", lon);

        Map<String, String> imageParams = new HashMap<>();
        // Only a non-empty path is added. A null path is reset to an empty string, so the
        // broadcast never carries null.
        if (updatedImage != null && !updatedImage.equals("")) {
            imageParams.put("profile_picture", updatedImage);
        } else {
            updatedImage = "";
        }

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, getActivity(), urlPath, listener, hm_params, imageParams, true);
    }

    /**
     * Both context and getActivity are cast to DashboardActivity, so the host must be that
     * activity or the cast throws. The bar gets the primary colour, a back button titled from the
     * edit-profile string, and no default title.
     */
    private void initToolbar() {
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_edit_profile));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Only the name, email, address line one, mobile label, picture and button are looked up here.
     * The spinners and the other address fields are not.
     */
    private void initView(View v) {
        etEmail = v.findViewById(R.id.et_email_registr);
        // Tracking each change keeps email current without reading the field on click. It also
        // picks up the text bindProfile sets, because setText fires onTextChanged.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                email = charSequence + "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etFirstName = v.findViewById(R.id.et_firstName);
        etAddress1 = v.findViewById(R.id.et_address_l1);

        bUpdate = v.findViewById(R.id.b_update);
        bUpdate.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        bUpdate.setOnClickListener(this);

        profileImage = v.findViewById(R.id.iv_edit_profile);
        profileImage.setOnClickListener(this);

        tvMobile = v.findViewById(R.id.tv_mobile_edtprofile);
    }

    /**
     * Needs a non-empty first name and, if an email was typed, one that utilities.checkEmail
     * accepts. An empty email passes. For example, an empty name shows the full-name dialog, moves
     * focus to the name field and returns false.
     */
    private boolean isValid() {
        if (!firstName.equals("") && firstName != null) {
            if (email.length() >= 1) {
                Log.i(EditProfile.class.getName(), "address valid 2");
                if (!utilities.checkEmail(email)) {
                    utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_email), getString(R.string.ok), false);
                    etEmail.requestFocus();
                    return false;
                }
            } else {
                return true;
            }
        } else {
            utilities.dialogOK(context, "", getString(R.string.please_enter_full_name), getString(R.string.ok), false);
            etFirstName.requestFocus();
            return false;
        }
        return true;

    }

    /**
     * On a success reply the whole response is handed to Gson, so ShowProfileDto mirrors its
     * top-level shape, and bindProfile then fills the form. It uses context, utilities and
     * session, which onCreateView sets just before calling it.
     */
    private void showProfile() {
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("success");
                    if (status.equals("true")) {
                        JSONObject jResult = jsonObject.getJSONObject("result");

                        Gson gson = new Gson();
                        profile = gson.fromJson(response.toString(), ShowProfileDto.class);
                        bindProfile();
                    } else {
                        utilities.dialogOK(getActivity(), "", jsonObject.getString("message"), "Ok", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> hmParams = new HashMap<>();
        hmParams.put("user_type", session.getUser().getUserType());
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context,
                session.getUrls().getResult().getWebServiceDirectory() + "profile", listener, hmParams, true);
    }

    /**
     * Makes a blocking HTTP geocoding request and stores the coordinates in lat and lon, which is
     * why onClick calls it from doInBackground. A URL or network error leaves the buffer empty.
     * JSON parsing of that empty buffer then fails and is logged, so lat and lon are unchanged.
     * When several results come back, each one overwrites the previous, so the last result's
     * coordinates are kept.
     */
    public void getLatLong(String address) {
        HttpURLConnection conn = null;
        final StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + OUT_JSON);
            // Uri.encode percent-escapes the address so spaces and commas cannot break the query.
            // For example, 12 Main St becomes 12%20Main%20St.
            sb.append("?address=" + Uri.encode(address));
            // URL without the API key, safe to log
            String loggedUrl = sb.toString();
            sb.append("&key=YOUR_GOOGLE_API_KEY");

            Log.d(getClass().getName(), "sb : " + loggedUrl);

            URL url = new URL(sb.toString());

            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            Log.d(getClass().getName(), "google_url: " + loggedUrl);
            int read;
            // Only the count actually read is appended, so a short final chunk adds no stale
            // characters.
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(getClass().getName(), "Error processing Places API URL", e);
        } catch (IOException e) {
            Log.e(getClass().getName(), "Error connecting to Places API", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // The text is tokenized first to confirm it is a JSON object before it is parsed as
            // one. An empty body makes nextValue throw, and the catch below logs that.
            Object json = new JSONTokener(String.valueOf(jsonResults.toString())).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObj = new JSONObject(String.valueOf(jsonResults.toString()));
                // optJSONArray returns null when results is missing or is not an array, so such
                // replies skip the loop.
                if (jsonObj.optJSONArray("results") != null) {

                    JSONArray predsJsonArray = jsonObj.getJSONArray("results");

                    for (int i = 0; i < predsJsonArray.length(); i++) {
                        JSONObject locationObject = predsJsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");

                        lat = locationObject.getString("lat");
                        lon = locationObject.getString("lng");
                        Log.i(getClass().getName(), "Lat long " + lat + " / " + lon);
                    }
                }
            }
            Log.i(getClass().getName(), "google api response " + jsonResults.toString());
        } catch (Exception e) {
            Log.e(EditProfile.class.getName(), "Cannot process JSON results", e);
        }
    }

    /**
     * Handles the return from CameraActivity, started with request code 123. Only result code 2
     * with a non-empty image extra counts as a new picture. The picture is shown at 100x100 from
     * the local file and kept in updatedImage for the next update.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        session = new AppSession(context);

        if (requestCode == 123 && resultCode == 2 && data.hasExtra("image") && !data.getStringExtra("image").equals
                ("")) {
            Picasso.with(context)
                    .load(new File(data.getStringExtra("image")))
                    .resize(100, 100)
                    .centerCrop()
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image)
                    .into(profileImage);
            updatedImage = data.getStringExtra("image");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_update:
                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Name and address are read at click time. fullAddress joins the two address lines
                // with a space, so 12 Main St with an empty address2 becomes 12 Main St with a
                // trailing space.
                firstName = etFirstName.getText().toString();
                address1 = etAddress1.getText().toString();
                fullAddress = address1 + " " + address2;
                if (isValid()) {
                    if (utilities.isNetworkAvailable()) {
                        // If the service URLs are not loaded, the click does nothing: no request
                        // is sent and no message is shown.
                        if (session.getUrls() != null && session.getUrls().getResult() != null) {
                            final String url = session.getUrls().getResult().getWebServiceDirectory() + "edit-profile";
                            // The address is geocoded off the main thread; its coordinates go with the update.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    getLatLong(fullAddress);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    // onPostExecute runs on the main thread after doInBackground
                                    // finishes, so lat and lon already hold the geocoded values
                                    // when RequestPost reads them.
                                    RequestPost(url);
                                }
                            }.execute();
                        }
                    } else {
                        utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                    }
                }
                break;
            // CameraActivity is started only when checkPermission reports true. Its request code
            // 123 is the one onActivityResult checks.
            case R.id.iv_edit_profile:
                OnPermissionResult permissionResult = new OnPermissionResult() {
                    @Override
                    public void onPermissionResult(boolean permission) {
                        if (permission) {
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            startActivityForResult(intent, 123);
                        }
                    }
                };
                utilities.checkPermission(getActivity(), permissionResult);
                break;
            default:
                break;
        }
    }

    /**
     * context, utilities and session are set before showProfile because the request and its
     * callback use them. bindProfile writes to views that initView assigns in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        showProfile();
        return inflater.inflate(R.layout.edit_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
        initView(view);
    }

    /**
     * The picture URL is the session's user image base followed by the profile's relative path,
     * loaded at 90x90 with the logo as placeholder and fallback. A null path leaves the layout's
     * image as it is. Setting the email text also updates the email field through the TextWatcher.
     */
    void bindProfile() {
        if (profile.getResult().getProfilePicture() != null) {
            Picasso.with(context)
                    .load(session.getUrls().getResult().getUser() + profile.getResult().getProfilePicture())
                    .resize(90, 90)
                    .centerCrop()
                    .error(R.drawable.logo3x)
                    .placeholder(R.drawable.logo3x)
                    .into(profileImage);
        }

        etFirstName.setText(profile.getResult().getFirstName());
        tvMobile.setText(profile.getResult().getMobileNumber());
        etEmail.setText(profile.getResult().getEmail());
        etAddress1.setText(profile.getResult().getAddress());
    }
}
