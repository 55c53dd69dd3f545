/*
 * Lets a staff member view and edit their own profile, including a profile picture and a photo ID
 * image. On creation the fragment posts to the "profile" service, parses the reply with Gson into
 * ShowProfileDto and fills the form. Both images come from CameraActivity and come back through
 * onActivityResult as local file paths. Pressing update reads and validates the fields, geocodes
 * the address on a background thread, and only then posts everything to "edit-profile". The
 * fragment fields firstName, address, email, latitude and longitude are shared by the text
 * watchers, the click handler and the geocoding task.
 */
package com.dev.laptoprepair.staff;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.android.volley.Request;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.ShowProfileDto;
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
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StaffEditProfile extends BaseFragment implements View.OnClickListener, AppConstants {
    AppSession session;
    Utilities utilities;

    private TextView tvMobile;
    Intent intent;
    private EditText etFirstName, etAddress1, etEmail;
    private Button bUpdate;

    private Button  btnphotoid;

    ImageView ivEditProfile, ivCard;


    private Spinner spCountry, spState, spCity;

    private String picturePath = "";

    /**
     * Joined with TYPE_AUTOCOMPLETE and OUT_JSON in getLatLong to form the geocode request URL, to
     * which the encoded address and the key parameter are appended.
     */
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/geocode";
    private static final String TYPE_AUTOCOMPLETE = "";
    private static final String OUT_JSON = "/json";
    /**
     * Read from etFirstName only when update is pressed, then validated, sent as first_name and
     * put in the success broadcast.
     */
    String firstName = "";
    Context context;
    /**
     * Kept in step with etAddress1 by its text watcher and read again on the update click before
     * the length check and geocoding.
     */
    String address = "";
    String countryId, stateId, cityId;


    private static final String LOG_TAG = "Google Places Autocomplete";
    /**
     * The string "0.0" in either coordinate means no location was found; onPostExecute refuses to
     * post while either one is "0.0" or empty.
     */
    String latitude = "0.0";
    String longitude = "0.0";
    /**
     * Assigned only after a successful profile response, and read only by populateProfileViews.
     */
    ShowProfileDto profileDto;


    /**
     * Sent as profile_picture when not empty, unless updatedImage is also set, which replaces it
     * under the same key.
     */
    private String image = "";
    /**
     * Local file path returned by CameraActivity for request 123; it is uploaded as
     * profile_picture and also sent in the "edit_staff" broadcast.
     */
    private String updatedImage = "";
    /**
     * Local file path returned by CameraActivity for request 1234; it is uploaded as photo_id.
     */
    private String updatedImagePhotoId = "";
    /**
     * Mirrors etEmail through its text watcher and is not read again on click, so every change
     * must go through the watcher.
     */
    private String email = "";
    private Uri cameraUri = null;
    private String cropPicturePath = "";

    /**
     * Builds the form fields and the file map, then posts them to the given URL; the listener
     * handles the reply when it arrives.
     */
    private void RequestPost(String url) {
        OnTaskCompleted listener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                Log.d("response", "" + response);
                try {
                    JSONObject jObj = new JSONObject(response);

                    // success is compared as the string "true"; any other value shows the server
                    // message and leaves the form open.
                    if (!jObj.getString("success").equals("true")) {
                        utilities.dialogOK2(context, "", jObj.getString("message"), "OK", false);
                        return;
                    } else {
                        // Lets any receiver registered for the "edit_staff" action pick up the new
                        // name and image path; the image is empty when no new picture was chosen.
                        Intent intent = new Intent("edit_staff");
                        intent.putExtra("name", firstName);
                        intent.putExtra("image", updatedImage);
                        context.sendBroadcast(intent);
                        Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Returning here skips navigating back, so after an unreadable reply the user
                    // stays on the form.
                    return;
                }
                // Goes back only after a successful update; exceptions are swallowed, for example
                // when the fragment is no longer attached and getActivity returns null.
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {

                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("first_name", firstName);
        // last_name, landmark and pin_code are always sent empty; the whole name the user typed
        // goes in first_name.
        params.put("last_name", "");
        // The mobile number is not editable here; the session's account is named, so an update
        // also works when the profile did not load.
        params.put("mobile_number", session.getUser().getMobileNumber());
        params.put("email", "" + email);
        params.put("address", address);
        params.put("user_type", session.getUser().getUserType());
        params.put("landmark", "");
        params.put("pin_code", "");
        params.put("country_id", countryId);
        params.put("state_id", stateId);
        params.put("city_id", cityId);

        // These are the strings geocoding wrote just before this post; onPostExecute has already
        // checked that neither is "0.0".
        params.put("lat", latitude);
        params.put("long", longitude);

        // Image files go in a separate map. With image "" and updatedImage "/x.jpg", only "/x.jpg"
        // is sent as profile_picture; with both empty, no picture part is sent at all.
        Map<String, String> mapPic = new HashMap<>();
        if (!image.equals("")) {
            mapPic.put("profile_picture", image);
        }
        if (updatedImage != null && !updatedImage.equals("")) {
            Log.i(StaffEditProfile.class.getName(), "profilePic 2 " + updatedImage);
            mapPic.put("profile_picture", updatedImage);
        }
        if (updatedImagePhotoId != null && !updatedImagePhotoId.equals("")) {
            Log.i(StaffEditProfile.class.getName(), "idImage 2 " + updatedImagePhotoId);
            mapPic.put("photo_id", updatedImagePhotoId);
        }
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, getActivity(), url, listener, params, mapPic, true);


    }

    /**
     * Names the file from the current time in milliseconds under /DCIM/CROP_PICTURES and stores
     * its path both in cropPicturePath and in the session.
     */
    private File getTempFile() {
        String imgName = "CROP_" + System.currentTimeMillis() + ".jpg";
        File file = utilities.getNewFile("/DCIM/CROP_PICTURES", imgName);
        cropPicturePath = file.getPath();
        session = new AppSession(context);
        session.setCropImagePath(file.getPath());
        return file;
    }

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Casts the host activity to StaffHome, so this fragment must be hosted by StaffHome or a
     * ClassCastException is thrown.
     */
    private void initToolbar() {
        ActionBar actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        ((StaffHome) getActivity()).createBackButton(getResources().getString(R.string.title_edit_profile));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);

    }

    /**
     * Binds the form views and click listeners. The two watchers fire on typing and also on
     * setText, so values loaded by populateProfileViews reach the email and address fields too.
     */
    private void initView(View rootView) {
        etEmail = (EditText) rootView.findViewById(R.id.et_email_registr);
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

        ivCard = (ImageView) rootView.findViewById(R.id.iv_upload_image_submitprob);
        btnphotoid = rootView.findViewById(R.id.btn_photo_id);
        btnphotoid.setOnClickListener(this);

        etFirstName = (EditText) rootView.findViewById(R.id.et_firstName);
        etAddress1 = (EditText) rootView.findViewById(R.id.et_address_l1);
        etAddress1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                address = charSequence + "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        bUpdate = (Button) rootView.findViewById(R.id.b_update);
        bUpdate.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        bUpdate.setOnClickListener(this);

        ivEditProfile = (ImageView) rootView.findViewById(R.id.iv_edit_profile);
        ivEditProfile.setOnClickListener(this);
        tvMobile = (TextView) rootView.findViewById(R.id.tv_mobile_edtprofile);
    }

    /**
     * Starts loading the profile before the layout is inflated; the views that
     * populateProfileViews fills are bound later, in onViewCreated through initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        getArguments();


        showProfile();
        return inflater.inflate(R.layout.staff_edit_profile, container, false);
    }

    /**
     * Sets up context, utilities and session again, then configures the toolbar before binding the
     * views.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);

        initToolbar();
        initView(view);

        Log.e("imagesss", "<<<<<<<<<<<>>>>>>>>>>>>>>>>" + profileDto);


    }


    /**
     * A name is required. The email is optional and is checked with checkEmail only when it is not
     * empty: "" passes, while "abc" passes only if checkEmail accepts it. The address is checked
     * in onClick instead.
     */
    private boolean isValid() {
        if (firstName.equals("") || firstName == null) {
            utilities.dialogOK(context, "", getString(R.string.please_enter_full_name), getString(R.string.ok), false);
            etFirstName.requestFocus();
            return false;

        } else if (email.length() >= 1) {
            Log.i(StaffEditProfile.class.getName(), "address valid 2");
            if (!utilities.checkEmail(email)) {
                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_email), getString(R.string.ok), false);
                etEmail.requestFocus();
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Asks a crop activity to write a JPEG into a new temp file under request code 113. If no
     * activity handles the action, or any other error occurs, a toast is shown.
     */
    private void performCrop(Uri uri) {
        try {

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            /**
             * this is the image that is needing cropping
             */
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(cropIntent, 113);

        }
        /**
         * respond to users whose devices do not support the crop action
         */ catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            Toast.makeText(context, getString(R.string.crop_action_support),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, getString(R.string.crop_action_support),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posts the session's user_type to the web service directory plus "profile". On success, Gson
     * maps the whole reply into profileDto before the views are filled.
     */
    private void showProfile() {


        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        // getJSONObject throws when "result" is missing, so the catch skips
                        // parsing and filling in that case.
                        jsonObject.getJSONObject("result");
                        Gson gson = new Gson();
                        profileDto = gson.fromJson(response.toString(), ShowProfileDto.class);

                        populateProfileViews();

                    } else {
                        utilities.dialogOK(getActivity(), "", jsonObject.getString("message"), "Ok", false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> param = new HashMap<>();
        param.put("user_type", session.getUser().getUserType());
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, session.getUrls().getResult().getWebServiceDirectory() + "profile", listener, param, true);
    }

    /**
     * Shows a chooser dialog. The camera option writes to a new timestamped file under
     * /DCIM/PICTURES and stores its URI in the session (request 112); the gallery option starts a
     * pick intent (request 111).
     */
    public void dialogImageChooser(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_chooser);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView heading = (TextView) dialog.findViewById(R.id.tv_header);
        TextView gallery = (TextView) dialog.findViewById(R.id.tv_gallery);
        TextView camera = (TextView) dialog.findViewById(R.id.tv_camera);
        session = new AppSession(context);
        heading.setText(message);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String name = "IMAGE_" + System.currentTimeMillis() + ".jpg";
                cameraUri = Uri.fromFile(utilities.getNewFile("/DCIM/PICTURES", name));

                session.setImageUri(cameraUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 112);
                dialog.dismiss();
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, ""), 111);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Request 123 sets the profile picture and request 1234 sets the photo ID. Each is accepted
     * only with result code 2 and a non-empty "image" extra; the path is kept for upload and shown
     * as a 100x100 center crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        session = new AppSession(context);

        if ((requestCode == 123)) {
            if (resultCode == 2) {
                if (data.hasExtra("image")) {
                    if (!data.getStringExtra("image").equals("")) {
                        Picasso.with(context).load(new File(data.getStringExtra("image"))).resize(100, 100).centerCrop().error(R.drawable.user_image).placeholder(R.drawable.user_image).into(ivEditProfile);
                        updatedImage = data.getStringExtra("image");
                    }
                }
            }
        }
        else if (requestCode == 1234) {
            if (resultCode == 2) {
                if (data.hasExtra("image")) {
                    if (!data.getStringExtra("image").equals("")) {
                        Picasso.with(context).load(new File(data.getStringExtra("image"))).resize(100, 100).centerCrop().error(R.drawable.user_image).placeholder(R.drawable.user_image).into(ivCard);
                        updatedImagePhotoId = data.getStringExtra("image");
                    }
                }
            }
        }
    }

    /**
     * Handles three views: the photo ID button, the update button and the profile image.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_photo_id:
                // CameraActivity is opened only after checkPermission reports success; its result
                // comes back under 1234.
                OnPermissionResult photoIdListener = new OnPermissionResult() {
                    @Override
                    public void onPermissionResult(boolean result) {
                        if (result) {
                            Intent i=new Intent(getActivity(), CameraActivity.class);
                            startActivityForResult(i, 1234);
                        }
                    }
                };
                utilities.checkPermission(getActivity(), photoIdListener);
                break;
            case R.id.b_update:
                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The name and address are read again at click time; the email comes only from its
                // watcher.
                firstName = etFirstName.getText().toString();
                address = etAddress1.getText().toString();

                if (isValid()) {
                    if (utilities.isNetworkAvailable()) {

                        // When the session has no URL configuration, the click does nothing
                        // further and shows no message.
                        if ((session.getUrls() != null) && (session.getUrls().getResult() != null)) {
                            if (address.isEmpty()) {
                                Log.i(StaffEditProfile.class.getName(), "address valid");
                                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_address), getString(R.string.ok), false);
                                etAddress1.requestFocus();
                            } else if ((address != null) && !address.equals("")) {
                                // Addresses of 10 characters or fewer are refused: "12 Main St"
                                // (10) is rejected, while "12 Main Str" (11) goes on to geocoding.
                                if (address.length() <= 10) {
                                    Log.i(StaffEditProfile.class.getName(), "address valid 3");
                                    Log.i(StaffEditProfile.class.getName(), "address field");
                                    utilities.dialogOK(context, getString(R.string.validation_title), "Please enter complete address", "ok", false);
                                    etAddress1.requestFocus();
                                } else {
                                    // Geocoding runs off the main thread. The post to edit-profile
                                    // is made only from its onPostExecute, and only with this
                                    // address's own coordinates.
                                    latitude = "0.0";
                                    longitude = "0.0";
                                    new GetLatLongUsingGoogleApi().execute(address);
                                }
                            } else {
                                Log.i(StaffEditProfile.class.getName(), "address valid");
                                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_address), getString(R.string.ok), false);
                                etAddress1.requestFocus();
                            }
                        }
                    } else
                        utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }

                break;
            case R.id.iv_edit_profile:
                // Same permission flow as the photo ID, but the result returns under 123 and
                // replaces the profile picture.
                OnPermissionResult pictureListener = new OnPermissionResult() {
                    @Override
                    public void onPermissionResult(boolean result) {
                        if (result) {
                            Intent i=new Intent(getActivity(), CameraActivity.class);
                            startActivityForResult(i, 123);
                        }
                    }
                };
                utilities.checkPermission(getActivity(), pictureListener);

                break;
        }

    }

    /**
     * Runs on the AsyncTask's background thread and writes latitude and longitude, which
     * onPostExecute reads on the main thread. On a network error the buffer stays empty, parsing
     * fails and is logged, and the coordinates keep "0.0".
     */
    public void getLatLong(String address) {
        InputStreamReader reader;
        StringBuilder builder = new StringBuilder();
        URL google_url;
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
            sb.append("?address=" + URLEncoder.encode(address, "UTF-8"));

            sb.append("&key=YOUR_GOOGLE_MAPS_API_KEY");
            Log.d(getClass().getName(), "sb : " + sb.toString());

            google_url = new URL(sb.toString());
            conn = (HttpURLConnection) google_url.openConnection();
            reader = new InputStreamReader(conn.getInputStream());
            Log.d(getClass().getName(), "google_url: " + google_url);

            // Reads the reply in 1024-character chunks until read returns -1.
            char[] buff = new char[1024];
            int read = 0;

            while ((read = reader.read(buff)) != -1) {
                builder.append(buff, 0, read);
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
            // Looking at the first value first means a non-object body is skipped instead of
            // parsed; an empty body throws and is caught below.
            Object json = new JSONTokener(builder.toString()).nextValue();
            if (json instanceof JSONObject) {
                JSONObject object = new JSONObject(builder.toString());
                if (object.optJSONArray("results") != null) {
                    JSONArray predsJsonArray = object.getJSONArray("results");
                    // Each result overwrites the coordinates, so with two results the second
                    // result's lat and lng are the ones used.
                    for (int i = 0; i < predsJsonArray.length(); i++) {
                        JSONObject prediction = predsJsonArray.getJSONObject(i);
                        JSONObject geometryObj = prediction.getJSONObject("geometry");
                        JSONObject locationObj = geometryObj.getJSONObject("location");
                        latitude = locationObj.getString("lat");
                        longitude = locationObj.getString("lng");
                        Log.i(getClass().getName(), "Lat long " + latitude + " / " + longitude);
                    }
                }
            }
            Log.i(getClass().getName(), "google api response " + builder.toString());
        } catch (Exception e) {
            Log.e(StaffEditProfile.class.getName(), "Cannot process JSON results", e);
        }

    }


    /**
     * Image URLs are built from server base paths in the session plus the stored file names. The
     * email is set only when it is not empty, so the email field stays "" otherwise; setText on
     * the address also updates the address field through its watcher.
     */
    void populateProfileViews() {

        if (profileDto.getResult().getProfilePicture() != null && !profileDto.getResult().getProfilePicture().equals("")) {
            Picasso.with(context).load(session.getUrls().getResult().getUser() + profileDto.getResult().getProfilePicture()).resize(100, 100).centerCrop().error(R.drawable.user_image).placeholder(R.drawable.user_image).into(ivEditProfile);
        }
        if (profileDto.getResult().getPhotoId() != null && !profileDto.getResult().getPhotoId().equals("")) {
            Picasso.with(context).load(session.getUrls().getResult().getStaffPhotoIdThumbnail() + profileDto.getResult().getPhotoId()).resize(100, 100).centerCrop().error(R.drawable.user_image).placeholder(R.drawable.user_image).into(ivCard);
        }

        etFirstName.setText("" + profileDto.getResult().getFirstName());

        tvMobile.setText("" + profileDto.getResult().getMobileNumber());
        String email = profileDto.getResult().getEmail();
        if (email != null && !email.equals("")) {
            etEmail.setText("" + email);

        }

        String address = profileDto.getResult().getAddress();

        etAddress1.setText(address);
    }

    /**
     * Geocodes the address passed to execute in doInBackground. onPostExecute then posts the
     * profile or asks for a valid address.
     */
    public class GetLatLongUsingGoogleApi extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            getLatLong(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Posts only when both coordinates are non-null, non-empty and not "0.0". For example,
            // lat "51.5" with lng "0.0" is treated as not found and shows the dialog.
            if (latitude != null && !latitude.equals("0.0") && !latitude.equals("") && longitude != null && !longitude.equals("0.0") && !longitude.equals("")) {

                RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "edit-profile");

            } else {
                utilities.dialogOK(context, "", "Please enter valid address", "ok", false);
            }

            super.onPostExecute(aVoid);
        }
    }

}
