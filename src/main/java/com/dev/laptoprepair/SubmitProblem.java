/*
 * Collects a laptop-repair request and posts it to the server. The request holds a problem (picked
 * from a server list or typed), a contact mobile and address, a country/state/city chosen through
 * a cascade of spinners, a preferred date and time window, and an optional photo. onViewCreated
 * wires the views, loads the problem list and loads countries. Choosing a country fetches its
 * states, and choosing a state fetches its cities. Pressing send reads the form into fields,
 * validates it, geocodes the joined address on a background task, and then posts everything,
 * attaching the photo path kept in imagePath from the camera, gallery and crop results. typeStatus
 * "list" switches both the layout and the problem fields to a general-service request.
 */
package com.dev.laptoprepair;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.CustomSpinnerForAll;
import com.dev.laptoprepair.dto.GetCitiesDto;
import com.dev.laptoprepair.dto.GetCountryDto;
import com.dev.laptoprepair.dto.GetStateDto;
import com.dev.laptoprepair.dto.TestProblemDto;
import com.dev.laptoprepair.util.AlertResponseListener;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.CameraActivity;
import com.dev.laptoprepair.util.ExpandableHeightListView;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnPermissionResult;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the click listener and item-selection listener for its own views, so onClick and
 * onItemSelected dispatch on the view id rather than on separate listener objects.
 */
public class SubmitProblem extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, AppConstants {
    private static final int SELECT_PICTURE = 100;
    Context context;
    /*Declaration of intent*/
    Intent intent;
    /**
     * Text of etProblem, copied in SubmitProblem and sent as "description"; isValid requires it
     * outside list mode.
     */
    String description = "";
    String encodedImage = "";
    /**
     * Display text of the selected problem option. "Select Problem" is the placeholder that
     * isValid rejects, and "Other" together with problemId "-1" means the user typed the problem
     * into et_describe_prb.
     */
    String problemName = "";
    TestProblemDto problemsDto;
    /**
     * Set by mDateSetListener as "yyyy-MM-dd"; stays empty if no date is picked and is still sent.
     */
    String requestDate = "";
    /**
     * Set by FromTimeSetListener in 12-hour "hh:mm AM/PM" form; empty until a time is picked.
     */
    String fromTime = "";
    /**
     * Set by ToTimeSetListener in the same "hh:mm AM/PM" form as fromTime.
     */
    String toTime = "";
    TextView descriptionView;

    private TextView tvTBtitle, tvLRSI,tvDatePicker;
    private SearchableSpinner spState, spCountry, spCity;
    private AlertDialog.Builder alertDialog;
    private ImageView ivImage;
    private EditText etMobileNumber, et_describe_prb;
    private EditText etAddress, etName, etMobile, etEmail, etProblem;
    private Spinner spSelectProblem;
    private Button bSend, bUploadImg, bCancel;
    private ImageView ivLogoHome;
    private FloatingActionButton floatingActionButton;
    private Calendar dateSelected;
    private ChoiceFormat dateFormatter;

    private DatePickerDialog datePickerDialog;
    private Toolbar toolbar;
    private TextView tvPicker_fromTime, tvPicker_toTime;

    Bundle arguments;

    /**
     * Both come from the fragment arguments in onCreateView; typeStatus "list" selects the
     * general-service list instead of the problem spinner, and it also sets the fixed problem
     * fields in RequestPost.
     */
    String serviceId = "", typeStatus = "";
    /**
     * Problem display names only, with no placeholder and no "Other" entry; it backs the
     * expandable list in list mode.
     */
    ArrayList<String> problemNames = new ArrayList<>();
    /**
     * Local file path of the photo to upload; when it is empty, RequestPost attaches no image.
     */
    String imagePath = "";
    private static final String TYPE_AUTOCOMPLETE = "";

    /**
     * Latitude and longitude are kept as strings and sent as "lat"/"long"; they stay "0.0" unless
     * getLatLong finds at least one geocoding result.
     */
    String latitude = "0.0";
    String longitude = "0.0";

    private static final String LOG_TAG = "Google Places Autocomplete";
    /**
     * Base of the geocoding endpoint; getLatLong appends OUT_JSON and the query string to it.
     */
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/geocode";
    private static final String OUT_JSON = "/json";
    Bitmap bitmap;

    Utilities utilities;
    String requestType, pageTitle;
    String problemId = "";
    AppSession session;
    List<GetCountryDto> countries;
    List<GetStateDto> states;
    List<GetCitiesDto> cities;
    ArrayAdapter<GetCountryDto> countryAdapter;
    ArrayAdapter<GetStateDto> stateAdapter;
    ArrayAdapter<GetCitiesDto> cityAdapter;
    private Uri selectedImageUri;
    /**
     * One map per spinner position: "name" holds the problem id as a string and "value" holds the
     * display text. RequestGet puts the placeholder first, then the server problems, and
     * populateProblemList puts "Other" last, so a spinner position indexes this list directly.
     */
    List<HashMap<String, String>> problemOptions = new ArrayList<>();

    /**
     * Same value as the platform's Activity.RESULT_OK, used to recognise a successful crop in
     * onActivityResult2.
     */
    private static final int RESULT_OK = -1;
    /**
     * Path of the picked or captured image before cropping; it is also the third fallback for the
     * crop path.
     */
    private String picturePath = "";
    private Uri cameraUri = null;
    /**
     * Destination file of the crop, set as a side effect of getTempFile when performCrop builds
     * its intent.
     */
    private String cropPicturePath = "";
    private Uri imageUri;
    /**
     * Ids of the selected location, kept as strings; "0" is the id given to each placeholder
     * entry.
     */
    String countryId = "", stateId = "", cityId = "";
    /**
     * Names of the selected location; isValid rejects the empty string and the "Select ..."
     * placeholder names, and SubmitProblem joins them into the address that is geocoded.
     */
    String cityName = "", stateName = "", countryName = "";
    String customProblem = "";
    /**
     * Scratch map shared by RequestGet and populateProblemList; each entry gets a fresh HashMap
     * before being added, so the list entries are never the same object.
     */
    HashMap<String, String> option = null;

    /**
     * Copied from the form in SubmitProblem before validation, because isValid and RequestPost
     * read these fields and not the views.
     */
    String mobileNumber = "", address = "";
    ExpandableHeightListView serviceList;
    /**
     * Target file of the camera on API 24 and above; the 112 result branch reads its path back
     * directly.
     */
    File imageFile = null;


    /**
     * Loads the problems for serviceId through RequestGet. It does nothing when the session has no
     * URL configuration, and shows a dialog when the network is down.
     */
    private void dispProblems() {
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null && session.getUrls().getResult() != null)
                RequestGet(session.getUrls().getResult().getWebServiceDirectory() + "problems", serviceId);
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Fetches the cities of the current stateId; onItemSelected must set stateId before this is
     * called.
     */
    private void getCities() {
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null && session.getUrls().getResult() != null)
                requestCities(session.getUrls().getResult().getWebServiceDirectory() + "cities");
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Creates an empty, uniquely named .jpg in the public DCIM/Camera folder for the camera to
     * write into. createTempFile inserts random digits between the "JPEG_<yyyyMMdd_HHmmss>_"
     * prefix and the suffix, and it throws IOException if the folder cannot be written.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Requests the country list with a PUT and empty params. On success it fills spCountry and
     * hides and clears both lower spinners; on a "success" that is not "true", or on a JSON error,
     * nothing on screen changes.
     */
    private void getCountry(String url) {
        OnTaskCompleted o = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("GetCountry", response);
                try {
                    JSONObject o = new JSONObject(response);
                    if (o.getString("success").equals("true")) {
                        spCountry.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();

                        // Gson turns the "result" array into DTOs. The placeholder then goes in at
                        // index 0, so server entry k sits at spinner position k+1, and
                        // onItemSelected indexes this same list.
                        countries = gson.fromJson(o.getJSONArray("result").toString(), new TypeToken<ArrayList<GetCountryDto>>() {
                        }.getType());

                        GetCountryDto dto = new GetCountryDto();
                        dto.setId(0);
                        dto.setName("Select Country");
                        countries.add(0, dto);

                        countryAdapter = new ArrayAdapter<GetCountryDto>(context, android.R.layout.simple_spinner_dropdown_item, countries);
                        spCountry.setAdapter(countryAdapter);
                        // Any states and cities already shown belonged to the earlier country
                        // list, so both spinners are emptied until a country is chosen again.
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
        new HttpRequestHandler().makeServerRequest(Request.Method.PUT, context, url, o, params, true);
    }

    /**
     * Entry point for loading countries, called once from onViewCreated; it follows the same
     * network and URL checks as dispProblems.
     */
    private void getCountryList() {
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null && session.getUrls().getResult() != null)
                getCountry(session.getUrls().getResult().getWebServiceDirectory() + "countries");
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Fetches the states of the current countryId; the country branch of onItemSelected sets
     * countryId just before calling this.
     */
    private void getState() {
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null && session.getUrls().getResult() != null)
                requestState(session.getUrls().getResult().getWebServiceDirectory() + "states");
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Builds a CROP_<millis>.jpg file under DCIM/CROP_PICTURES and records its path both in
     * cropPicturePath and in the session. onActivityResult2 falls back to the session copy when
     * the field is empty or does not point to a file.
     */
    private File getTempFile() {
        String fileName = "CROP_" + System.currentTimeMillis() + ".jpg";
        File dir = utilities.getNewFile("/DCIM/CROP_PICTURES", fileName);
        cropPicturePath = dir.getPath();
        session = new AppSession(context);
        session.setCropImagePath(dir.getPath());
        return dir;
    }

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Shows the host's action bar in the primary colour with an up arrow. The title goes through
     * DashboardActivity.createBackButton, using pageTitle or, when that is null, "Submit Problem",
     * and the built-in title is hidden. The context must be a DashboardActivity, or the cast
     * fails.
     */
    private void initToolbar() {
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        String title = "Submit Problem";
        ((DashboardActivity) getActivity()).createBackButton(pageTitle == null ? title : pageTitle);

        ColorDrawable drawable = new ColorDrawable();
        drawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(drawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Binds every view and registers this fragment as its listener, pre-fills contact fields for
     * signed-in users, and shows either the service list or the problem spinner. It needs session
     * to be set first, which onViewCreated does.
     */
    private void initView(View v) {

        spCountry = v.findViewById(R.id.spinner_country);
        spCountry.setOnItemSelectedListener(this);
        spState = v.findViewById(R.id.spinner_state);
        spState.setOnItemSelectedListener(this);
        spCity = v.findViewById(R.id.spinner_city);
        spCity.setOnItemSelectedListener(this);
        serviceList = v.findViewById(R.id.rv_genderal_service);

        Log.i(SubmitProblem.class.getName(), "type status " + typeStatus);

        descriptionView = v.findViewById(R.id.tv_desc);
        etMobileNumber = v.findViewById(R.id.et_mobile_number);
        etAddress = v.findViewById(R.id.et_address);


        etName = v.findViewById(R.id.et_name_submitprob);
        etMobile = v.findViewById(R.id.et_mobile_submitprob);
        etEmail = v.findViewById(R.id.et_email_submitprob);
        etProblem = v.findViewById(R.id.et_submitprob);
        et_describe_prb = v.findViewById(R.id.et_describe_prb);
        spSelectProblem = v.findViewById(R.id.spin_sel_prob);
        spSelectProblem.setOnItemSelectedListener(this);
        bSend = v.findViewById(R.id.b_send_submitprob);
        // The Roboto font is loaded from app assets for both action buttons; a missing asset makes
        // createFromAsset throw here.
        bSend.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        bSend.setOnClickListener(this);
        bCancel = v.findViewById(R.id.b_cancel);
        bCancel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        bCancel.setOnClickListener(this);

        bUploadImg = v.findViewById(R.id.b_uploadimage_submitprob);
        bUploadImg.setOnClickListener(this);
        ivImage = v.findViewById(R.id.iv_upload_image_submitprob);
        ivImage.setOnClickListener(this);

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_dashboard);
        tvTBtitle = (TextView) toolbar.findViewById(R.id.toolbar_title_dashboard);
        tvLRSI = (TextView) v.findViewById(R.id.tv_lrsi);
        tvLRSI.setVisibility(View.GONE);

        tvDatePicker = (TextView) v.findViewById(R.id.tv_pickdate);
        tvDatePicker.setOnClickListener(this);


        tvPicker_fromTime = (TextView) v.findViewById(R.id.tv_pick_fromtime);
        tvPicker_fromTime.setOnClickListener(this);
        tvPicker_toTime = (TextView) v.findViewById(R.id.tv_pick_totime);
        tvPicker_toTime.setOnClickListener(this);
        ivLogoHome = (ImageView) getActivity().findViewById(R.id.iv_logohome);

        problemNames = new ArrayList<>();

        // Only non-guest users get their name, mobile and email filled in. The mobile goes into
        // etMobileNumber, the field SubmitProblem reads, not into etMobile.
        if (!session.getUserType().equals("guest")) {
            etName.setText(session.getUser().getFirstName() + " " + session.getUser().getLastName());
            etMobileNumber.setText(session.getUser().getMobileNumber());
            etEmail.setText(session.getUser().getEmail());
        }

        // In list mode the problem spinner, its label and the description box are hidden, and
        // isValid does not check them; the custom-problem box is shown or hidden separately by
        // onItemSelected.
        if (typeStatus.equals("list")) {
            serviceList.setVisibility(View.VISIBLE);
            spSelectProblem.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            etProblem.setVisibility(View.GONE);
        }else {
            serviceList.setVisibility(View.GONE);
            spSelectProblem.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);
            etProblem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the system crop action on the chosen image, writing the result to a fresh temp file;
     * the result comes back as request 113. If no app handles the action, a toast is shown and no
     * image is set.
     */
    private void performCrop(Uri picUri) {
        try {
            // call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", "true");
            // getTempUri is called here for its side effect too: it points cropPicturePath and the
            // session crop path at the new output file.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // start the activity
            startActivityForResult(cropIntent, 113);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            // display an error message
            Toast toast = Toast.makeText(context, getString(R.string.crop_action_support), Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            // display an error message
            Toast toast = Toast.makeText(context, getString(R.string.crop_action_support), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Posts stateId and, on success, fills spCity with the cities after a "Select City"
     * placeholder of id 0. When the server reports failure, the city spinner is hidden.
     */
    private void requestCities(String url) {
        OnTaskCompleted o = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("GetCities", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("success").equals("true")) {
                        Gson gson = new Gson();
                        cities = gson.fromJson(obj.getJSONArray("result").toString(), new TypeToken<ArrayList<GetCitiesDto>>() {
                        }.getType());

                        GetCitiesDto dto = new GetCitiesDto();
                        dto.setId(0);
                        dto.setName("Select City");
                        cities.add(0, dto);

                        cityAdapter = new ArrayAdapter<GetCitiesDto>(context, android.R.layout.simple_spinner_dropdown_item, cities);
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
        // The server filters cities by this id, so stateId must already hold the chosen state's
        // id.
        params.put("state_id", stateId);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, o, params, true);
    }

    /**
     * Posts countryId and, on success, fills spState with a "Select State" placeholder of id 0
     * followed by the states. Cities are cleared because they belonged to the previous state; when
     * the server reports failure, the state spinner is hidden.
     */
    private void requestState(String url) {
        OnTaskCompleted o = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("GetState", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("success").equals("true")) {
                        Gson gson = new Gson();
                        states = gson.fromJson(obj.getJSONArray("result").toString(), new TypeToken<ArrayList<GetStateDto>>() {
                        }.getType());
                        spState.setVisibility(View.VISIBLE);
                        GetStateDto dto = new GetStateDto();
                        dto.setId(0);
                        dto.setName("Select State");
                        states.add(0, dto);
                        stateAdapter = new ArrayAdapter<GetStateDto>(context, android.R.layout.simple_spinner_dropdown_item, states);
                        spState.setAdapter(stateAdapter);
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
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, o, params, true);
    }

    /**
     * Opens a date picker set to today whose minimum date is the current moment, so days before
     * today cannot be chosen. The choice is handled by mDateSetListener.
     */
    private void setDateField() {
        final Calendar newCalendar = Calendar.getInstance();

        int year = newCalendar.get(Calendar.YEAR);
        int month = newCalendar.get(Calendar.MONTH);
        int day = newCalendar.get(Calendar.DAY_OF_MONTH);

        System.out.println("the selected " + day);
        try {
            DatePickerDialog date = new DatePickerDialog(context, new mDateSetListener(), year, month, day);
            // setMinDate takes epoch milliseconds; using currentTimeMillis blocks every earlier
            // day while still allowing today.
            date.getDatePicker().setMinDate(System.currentTimeMillis());
            date.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a picker in 12-hour mode (the false argument) starting at the current time;
     * FromTimeSetListener writes the choice into fromTime and into the given view.
     */
    private void setFromTimeField(TextView timeView) {
        final Calendar newCalendar = Calendar.getInstance();

        int hour = newCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = newCalendar.get(Calendar.MINUTE);

        TimePickerDialog timeDialog = new TimePickerDialog(context, new FromTimeSetListener(timeView), hour, minute, false);
        timeDialog.show();

    }

    /**
     * Same as setFromTimeField, except that the result goes to toTime through ToTimeSetListener.
     */
    private void setToTimeField(TextView timeView) {
        final Calendar newCalendar = Calendar.getInstance();

        int hour = newCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = newCalendar.get(Calendar.MINUTE);

        TimePickerDialog timeDialog = new TimePickerDialog(context, new ToTimeSetListener(timeView), hour, minute, false);
        timeDialog.show();

    }

    /**
     * Runs the blocking geocode call off the main thread, then posts the request from
     * onPostExecute on the main thread. The request is sent even when geocoding fails, with
     * latitude and longitude unchanged. params[0] is the comma-joined address built in
     * SubmitProblem.
     */
    public class GetLatLongUsingGoogleApi extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            getLatLong(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void al) {
            // SubmitProblem starts this task only after checking that the session URLs exist, and
            // this line depends on that check.
            RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "create-request");
            super.onPostExecute(al);
        }
    }

    /**
     * Loads the full bitmap behind selectedImageUri, compresses it to JPEG at quality 100, and
     * Base64-encodes it into encodedImage. Base64.DEFAULT wraps the output into lines. Nothing
     * happens when selectedImageUri is null.
     */
    public void BitmapCompress() {
        if (null != selectedImageUri) {
            // Get the Image from the selected Uri
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream byte_arr = new ByteArrayOutputStream();

            // Compress image as JPEG at full quality
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byte_arr);
            byte[] imageBytes = byte_arr.toByteArray();

            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            Toast.makeText(context.getApplicationContext(),
                    "Success....",
                    Toast.LENGTH_LONG).show();

            Log.i("image", encodedImage);
        }
    }

    /**
     * Posts service_id to the problems endpoint and turns the reply into spinner options. The
     * placeholder goes first, then one entry per server problem, and populateProblemList appends
     * "Other". Entries are appended to the existing lists and never cleared.
     */
    public void RequestGet(String requestUrl, String service_id) {
        OnTaskCompleted o = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("test_problems", response);
                try {
                    JSONObject o = new JSONObject(response);
                    String success = o.getString("success");


                    // The placeholder is added before the success check, so even a failed reply
                    // leaves the spinner with "Select Problem" and "Other".
                    option = new HashMap<>();
                    option.put("name", "");
                    option.put("value", "Select Problem");
                    problemOptions.add(option);

                    if (success.equals("true")) {

                        Gson gson = new Gson();

                        // The whole response is parsed as TestProblemDto, not just the "result"
                        // array as in the location calls.
                        problemsDto = gson.fromJson(response.toString(), TestProblemDto.class);


                        // Example: server problems with ids 7 and 9 give options ("", Select
                        // Problem), ("7", …), ("9", …), and then ("-1", Other) from
                        // populateProblemList; problemNames gets only the two names.
                        for (int i = 0; i < problemsDto.getResult().size(); i++) {
                            option = new HashMap<>();
                            option.put("name", problemsDto.getResult().get(i).getId() + "");
                            option.put("value", problemsDto.getResult().get(i).getProblem());
                            problemOptions.add(option);
                            problemNames.add(problemsDto.getResult().get(i).getProblem());
                        }
                        Log.e("arraylist", problemNames.toString());
                    }

                    // Reached whether or not "success" was true; only a JSONException skips it and
                    // leaves the spinner without an adapter.
                    populateProblemList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("service_id", service_id);

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, requestUrl, o, params, true);
    }

    /**
     * Sends the request as a POST with form params plus an optional image map. On success it shows
     * the server message and goes back; on failure it shows the message and stays on the form. The
     * user id, first name and email come from the session user, not from the form fields.
     */
    public void RequestPost(String requestUrl) {
        OnTaskCompleted o = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.d("response", "" + response);
                try {
                    JSONObject o = new JSONObject(response);

                    // The message is shown before onBackPressed, so the dialog is raised while the
                    // fragment is being popped.
                    if (o.getString("success").equals("true")) {
                        utilities.dialogOK(context, "", o.getString("message"), getString(R.string.ok), false);
                        getActivity().onBackPressed();
                    } else {
                        utilities.dialogOK(context, "", o.getString("message"), getResources().getString(R.string.ok), false);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // Reached only on the success path, because both the failure branch and the JSON
                // error return first.
                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        Map<String, String> params = new HashMap<>();

        params.put("name", session.getUser().getFirstName());
        params.put("email", session.getUser().getEmail());
        params.put("mobile_number", mobileNumber);

        // Picks the problem fields. List mode sends "general service" with id "0"; "Other" sends
        // the typed text with id "-1"; otherwise it sends the selected option. For example, option
        // ("7", "Screen") sends problem "Screen" and problem_id "7".
        if (typeStatus.equals("list")) {
            params.put("problem", "general service");
            params.put("problem_id", "0");
        } else if (problemId.equals("-1") && problemName.equals("Other")) {
            params.put("problem", customProblem);
            params.put("problem_id", "-1");
        } else {
            params.put("problem", problemName);
            params.put("problem_id", problemId);
        }

        params.put("request_type", requestType);
        params.put("user_id", session.getUser().getId() + "");

        params.put("address", address + "");
        params.put("lat", latitude + "");
        params.put("long", longitude + "");

        params.put("request_date", requestDate);
        params.put("from_time", fromTime);
        params.put("to_time", toTime);
        params.put("description", description);
        params.put("country_id", countryId);
        params.put("state_id", stateId);
        params.put("city_id", cityId);

        // The photo goes as a separate map keyed "request_image" holding a file path, and only
        // when a path exists; with no photo the handler gets an empty map.
        Map<String, String> imageParams = new HashMap<>();
        if (imagePath != null && !imagePath.equals("")) {
            imageParams.put("request_image", imagePath);
        }
        Log.i("details", requestDate + " " + fromTime + " " + toTime);

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, requestUrl, o, params, imageParams, true);
    }

    /**
     * Copies the form into fields, validates them, and starts the geocode-then-post task. If
     * validation fails, the network is down or the session lacks URLs, nothing is sent.
     */
    public void SubmitProblem() {
        customProblem = et_describe_prb.getText().toString();
        description = etProblem.getText().toString();
        String name = etName.getText().toString().trim();
        String mail = etEmail.getText().toString().trim();
        String mobno = etMobile.getText().toString().trim();
        mobileNumber = etMobileNumber.getText().toString().trim();
        address = etAddress.getText().toString().trim();

        if (isValid()) {
            if (utilities.isNetworkAvailable()) {

                if (session.getUrls() != null && session.getUrls().getResult() != null) {

                    // The custom-problem text is checked here rather than in isValid: choosing
                    // "Other" with an empty box shows a dialog and focuses that box without
                    // sending.
                    if (problemId.equals("-1") && problemName.equals("Other")) {
                        if (customProblem != null && !customProblem.equals("")) {
                            // Example: address "Flat 12, Lake Road" with city C, state S and
                            // country K is geocoded as "Flat 12, Lake Road,C,S,K". In list mode
                            // the unselected names can be empty, which gives "…,,,".
                            new GetLatLongUsingGoogleApi().execute(address + "," + cityName + "," + stateName + "," + countryName);
                        } else {
                            utilities.dialogOK(context, "", "Please enter problem name", "ok", false);
                            et_describe_prb.requestFocus();
                        }
                    } else {
                        new GetLatLongUsingGoogleApi().execute(address + "," + cityName + "," + stateName + "," + countryName);
                    }
                }
            } else {
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            }
        }
    }

    //dialog for image chooser camera and gallery
    public void dialogImageChooser(final Context context, String header) {
        // Builds a borderless, wrap-content dialog with a transparent background, offering camera
        // and gallery. Tapping outside or pressing back dismisses it without any action.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_chooser);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_header = (TextView) dialog.findViewById(R.id.tv_header);
        TextView tv_gallery = (TextView) dialog.findViewById(R.id.tv_gallery);
        TextView tv_camera = (TextView) dialog.findViewById(R.id.tv_camera);
        session = new AppSession(context);
        tv_header.setText(header);
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        // Create the File where the photo should go
                        imageFile = null;
                        try {
                            imageFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            return;
                        }
                        // Continue only if the File was successfully created
                        if (imageFile != null) {
                            // The authority is the package name plus ".provider" and must match
                            // the FileProvider declared in the manifest, or getUriForFile throws
                            // IllegalArgumentException.
                            cameraUri = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getApplicationContext().getPackageName() + ".provider", imageFile);
                            // Keeping the Uri in the session lets the pre-N camera branch of
                            // onActivityResult2 recover it when cameraUri is null.
                            session.setImageUri(cameraUri);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    cameraUri);
                            startActivityForResult(takePictureIntent, 112);
                        }
                    }
                    // Dismissed even when no camera app resolved the intent, in which case nothing
                    // further happens.
                    dialog.dismiss();
                } else {
                    intent = new Intent();
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String fileName = "IMAGE_" + System.currentTimeMillis() + ".jpg";
                    cameraUri = Uri.fromFile(utilities.getNewFile("/DCIM/PICTURES", fileName));
                    session.setImageUri(cameraUri);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 112);
                    dialog.dismiss();
                }
            }
        });

        tv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Gallery picks return as request 111 with the chosen image's Uri in the result
                // data.
                intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, ""), 111);
                dialog.dismiss();
            }

        });
        dialog.show();


    }


    /**
     * Blocking HTTP GET to the geocoding endpoint; it must not run on the main thread, which is
     * why GetLatLongUsingGoogleApi calls it from doInBackground. It reads the whole body, then
     * sets latitude and longitude from the results. Connection and parse errors are only logged,
     * so both keep their previous values.
     */
    public void getLatLong(String address) {
        StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
        // The free-text address is escaped whole, so "a b,c" becomes "a%20b%2Cc".
        sb.append("?address=" + Uri.encode(address));
        // The URL is logged without the API key
        String loggedUrl = sb.toString();
        sb.append("&key=YOUR_GOOGLE_API_KEY");
        Log.d(getClass().getName(), "sb : " + loggedUrl);

        URL url = null;
        StringBuilder jsonResults = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            // An IOException here or during the read leaves jsonResults empty or partial; the
            // parse below then fails and is logged.
            url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            Log.d(getClass().getName(), "google_url: " + loggedUrl);

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // read returns -1 at end of stream, and each pass appends only the read chars that
            // were filled.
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
            // Create a JSON object hierarchy from the results
            Object json = new JSONTokener(String.valueOf(jsonResults.toString())).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObj = new JSONObject(String.valueOf(jsonResults.toString()));

                // optJSONArray returns null when "results" is missing or not an array, so a reply
                // with no results leaves the coordinates unchanged.
                if (jsonObj.optJSONArray("results") != null) {
                    JSONArray results = jsonObj.getJSONArray("results");
                    // Take the location of each result; the last one is kept
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject obj = results.getJSONObject(i);
                        JSONObject geometry = obj.getJSONObject("geometry");
                        JSONObject location = geometry.getJSONObject("location");

                        // getString turns the numeric lat/lng into text, so 18.52 becomes "18.52".
                        latitude = location.getString("lat");
                        longitude = location.getString("lng");
                        Log.i(getClass().getName(), "Lat long " + latitude + " / " + longitude);
                    }
                }

            }
            Log.i(getClass().getName(), "google api response " + jsonResults.toString());
        } catch (Exception e) {
            Log.e(SubmitProblem.class.getName(), "Cannot process JSON results", e);
        }
    }

    /**
     * Looks up the file path of a content Uri by querying its DATA column and returns the first
     * row's value, or null when the query returns no rows.
     */
    public String getPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        String res = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * Checks the copied form fields in order and stops at the first failure, showing a dialog,
     * focusing the matching view and returning false. List mode checks only mobile and address.
     * Other modes also check the problem, the description and all three location levels.
     */
    public boolean isValid(){

        if(typeStatus.equals("list")){
            if (mobileNumber == null || mobileNumber.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.enter_your_mobile_no), getString(R.string.ok), false);
                etMobileNumber.requestFocus();
                return false;
            } else if (!utilities.isMobileNoValid(mobileNumber)) {
                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_mobile), getString(R.string.ok), false);
                etMobileNumber.requestFocus();
                return false;
            } else if (address == null || address.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.please_enter_address), getString(R.string.ok), false);
                etAddress.requestFocus();
                return false;
            } else if (address.length() < 10) {
                utilities.dialogOK(context, getString(R.string.validation_title), "Please enter complete address", "ok", false);
                etAddress.requestFocus();
                return false;
            }
        }else {
            // Only the placeholder text is matched here; this relies on RequestGet having put
            // "Select Problem" at position 0.
            if (problemName.equals("Select Problem")) {
                utilities.dialogOK(context, "", getString(R.string.please_select_problem), getString(R.string.ok), false);
                spSelectProblem.requestFocus();
                return false;
            } else if (description == null || description.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.please_describe_problem), getString(R.string.ok), false);
                etProblem.requestFocus();
                return false;
            } else if (mobileNumber == null || mobileNumber.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.enter_your_mobile_no), getString(R.string.ok), false);
                etMobileNumber.requestFocus();
                return false;
            } else if (!utilities.isMobileNoValid(mobileNumber)) {
                utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_mobile), getString(R.string.ok), false);
                etMobileNumber.requestFocus();
                return false;
            } else if (countryName == null || countryName.equals("") || countryName.equals("Select Country")) {
                utilities.dialogOK(context, "", "please select country", getString(R.string.ok), false);
                spCountry.requestFocus();
                return false;
            } else if (stateName == null || stateName.equals("") || stateName.equals("Select State")) {
                utilities.dialogOK(context, "", "please select state", getString(R.string.ok), false);
                spState.requestFocus();
                return false;
            } else if (cityName == null || cityName.equals("") || cityName.equals("Select City")) {
                utilities.dialogOK(context, "", "please select city", getString(R.string.ok), false);
                spCity.requestFocus();
                return false;
            } else if (address == null || address.equals("")) {
                utilities.dialogOK(context, "", getString(R.string.please_enter_address), getString(R.string.ok), false);
                etAddress.requestFocus();
                return false;
            } else if (address.length() < 10) {
                utilities.dialogOK(context, getString(R.string.validation_title), "Please enter complete address", "ok", false);
                etAddress.requestFocus();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                     @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // session is rebuilt from context before the result is handled, because the branches below
        // read and write image paths through it.
        session = new AppSession(context);

        // Request 123 (CameraActivity, started from the upload button) with result code 2 is
        // handled here; the gallery, camera and crop results go on to onActivityResult2. The "image" extra holds a file path, which becomes imagePath for the
        // upload.
        if(requestCode == 123 && resultCode == 2){
            // The path goes both to a 100×100 centre-cropped preview and to imagePath, so the next
            // send uploads this file. An empty "image" extra leaves both unchanged.
            if(data.hasExtra("image") && !data.getStringExtra("image").equals("")){
                Picasso.with(context).load(new File(data.getStringExtra("image")))
                        .resize(100, 100).centerCrop().error(R.drawable.user_image)
                        .placeholder(R.drawable.user_image).into(ivImage);

                imagePath = data.getStringExtra("image");
            }
        }
        // Every result, including 123, is passed on; onActivityResult2 has no branch for 123.
        onActivityResult2(requestCode, resultCode, data);
    }

    /**
     * Handles the gallery (111), camera (112) and crop (113) results. Gallery and pre-N camera
     * images go on to performCrop. A crop result, or an API 24+ camera result, sets imagePath and
     * the preview.
     */
    public void onActivityResult2(int requestCode, int resultCode,
            @Nullable
    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        session = new AppSession(context);

        Log.i(SubmitProblem.class.getName(), "onActivityResult requestCode : " + requestCode
                + " requestCode : " + resultCode);

        if (requestCode == 1001) {
            getActivity();
        }
        // RESULT_OK is -1; a cancelled crop returns 0 and matches neither this branch nor the
        // resultCode != 0 branch, so it is ignored.
        if (requestCode == 113 && resultCode == RESULT_OK) {
                try {

                    // The crop path falls back through the field, the session crop path,
                    // picturePath (the uncropped source) and the session image path. The first one
                    // that names an existing file is used; for example, an empty field with a
                    // valid session crop path uses the session value.
                    if (cropPicturePath == null || cropPicturePath.equals("") || !(new File(cropPicturePath)).isFile()) {
                        cropPicturePath = session.getCropImagePath();
                    }
                    if (cropPicturePath == null || cropPicturePath.equals("") || !(new File(cropPicturePath)).isFile()) {
                        cropPicturePath = picturePath;
                    }
                    if (cropPicturePath == null || cropPicturePath.equals("") || !(new File(cropPicturePath)).isFile()) {
                        cropPicturePath = session.getImagePath();
                    }

                    Log.i(getClass().getName(), "CROP cropPicturePath : "
                            + cropPicturePath);

                    if (cropPicturePath != null && !cropPicturePath.equals("") && (new File(cropPicturePath)).isFile()) {
                        // The previous bitmap is recycled before the field is replaced, so its
                        // pixel memory is released.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        // Utilities.decodeFile is given 640 by 640, and Utilities.getFilePath
                        // returns the path that becomes imagePath for the upload.
                        bitmap = Utilities.decodeFile(new File(cropPicturePath), 640, 640);

                        cropPicturePath = Utilities.getFilePath(bitmap, context, cropPicturePath);

                        imagePath = cropPicturePath;
                        Picasso.with(context).load(new File(imagePath)).resize(100, 100).centerCrop()
                                .error(R.drawable.logo3x).placeholder(R.drawable.logo3x)
                                .into(ivImage);
                    } else {
                        Toast.makeText(context, getString(R.string.crop_action_error), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // display an error message
                    Toast.makeText(context, getString(R.string.crop_action_error), Toast.LENGTH_LONG).show();
                }
        }
        else if (resultCode != 0) {
            // resultCode != 0 skips cancelled results (RESULT_CANCELED is 0) for both the gallery
            // and the camera.
            if (requestCode == 111) {
                try {

                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            // Uses the resolved filesystem path when Utilities can find one, else
                            // the Uri's own path; the path is stored in the session as the last
                            // fallback for the crop step.
                            picturePath = utilities.getAbsolutePath(selectedImage);
                            if (picturePath == null || picturePath.equals("")) {
                                picturePath = selectedImage.getPath();
                            }
                            session.setImagePath(picturePath);

                            Log.i(getClass().getName(), "GALLERY picturePath : "
                                    + picturePath);

                            Cursor c = null;
                            Uri uri = null;
                            c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[] { MediaStore.Images.Media._ID },
                                    MediaStore.Images.Media.DATA + "=? ", new String[] { picturePath }, null);

                            if (c != null && c.moveToFirst()) {
                                int imageId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                                uri = Uri.parse("content://media/external/images/media/" + imageId);
                            } else {
                                uri = selectedImage;
                            }

                            performCrop(uri);

                        } else {
                            Toast.makeText(context, getString(R.string.gallery_pick_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.gallery_pick_error), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // display an error message
                    Toast.makeText(context, getString(R.string.gallery_pick_error), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 112) {

                // On API 24 and above the photo is not cropped: the file made by createImageFile
                // becomes imagePath directly. This relies on imageFile still being set from the
                // camera click.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    picturePath = imageFile.getAbsolutePath();

                    session.setImagePath(picturePath);
                    cropPicturePath = picturePath;
                    imagePath = picturePath;
                    Picasso.with(context).load(new File(imagePath)).resize(100, 100).centerCrop()
                            .error(R.drawable.logo3x).placeholder(R.drawable.logo3x)
                            .into(ivImage);
                } else {
                    try {
                        // cameraUri may be null here, in which case the Uri saved in the session
                        // by the camera click is used.
                        if (cameraUri == null) cameraUri = session.getImageUri();

                        if (cameraUri != null) {
                            picturePath = utilities.getAbsolutePath(cameraUri);
                            if (picturePath == null || picturePath.equals("")) {
                                picturePath = cameraUri.getPath();
                            }
                            session.setImagePath(picturePath);

                            Log.i(getClass().getName(), "CAMERA picturePath : "
                                    + picturePath);

                            Cursor c = null;
                            c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Images.Media._ID},
                                    MediaStore.Images.Media.DATA + "=? ", new String[]{picturePath}, null);
                            // When the captured file is indexed in MediaStore, its content Uri
                            // replaces the file Uri; otherwise the file Uri from the camera click
                            // is cropped.
                            if (c != null && c.moveToFirst()) {
                                int imageId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                                cameraUri = Uri.parse("content://media/external/images/media/" + imageId);
                            }

                            performCrop(cameraUri);

                        } else {
                            Toast.makeText(context, getString(R.string.camera_capture_error), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, getString(R.string.camera_capture_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * Dispatches every click by view id; both image buttons first ask Utilities for permission and
     * act only when it is granted.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_send_submitprob:
                // Guests get a login prompt instead of a submission; everyone else goes through
                // SubmitProblem.
                if (session.getUserType().equals("guest")) {
                    utilities.dialogLogin(context, "Please login", "ok");
                } else {
                    SubmitProblem();
                }

                break;
            case R.id.b_uploadimage_submitprob:

                OnPermissionResult permissionResult = new OnPermissionResult() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        if (isGranted) {
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            // CameraActivity answers on request 123, and onActivityResult accepts
                            // only result code 2 with an "image" path extra.
                            startActivityForResult(intent, 123);
                        }
                    }
                };

                utilities.checkPermission(getActivity(), permissionResult);

                break;
            case R.id.b_cancel:

                // Leaves the screen only after the user confirms the cancel dialog.
                AlertResponseListener listener = new AlertResponseListener() {
                    @Override
                    public void isOk(boolean isOk) {
                        if (isOk) {
                            getActivity().onBackPressed();
                        }
                    }
                };

                utilities.dialogAlert(context, getString(R.string.app_name),
                        "Do you want to cancel request?", listener);
                break;

            case R.id.iv_upload_image_submitprob:
                OnPermissionResult imageChooserPermission = new OnPermissionResult() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        if (isGranted) {
                            // The chooser starts the camera (112) or gallery (111) flow, and both
                            // end in onActivityResult2.
                            dialogImageChooser(context, "Choose Photo");
                        }
                    }
                };
                utilities.checkPermission(getActivity(), imageChooserPermission);

                break;

            case R.id.tv_pickdate:
                setDateField();
                break;
            case R.id.tv_pick_fromtime:
                setFromTimeField(tvPicker_fromTime);
                break;
            case R.id.tv_pick_totime:
                setToTimeField(tvPicker_toTime);
                break;
        }
    }

    /**
     * Reads requestType, pageTitle, serviceId and typeStatus from the arguments, then inflates the
     * layout. These fields are read later, in onViewCreated and when sending.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        String currentUser = getActivity().getSharedPreferences("User_logintime", Context.MODE_PRIVATE).getString("userid", "");
        if (currentUser != null) {
            currentUser = getActivity().getSharedPreferences("User_logintime", Context.MODE_PRIVATE).getString("userid", "");
        }

        arguments = new Bundle();
        // The new Bundle is replaced right away, so arguments is null when none were supplied, and
        // the fields keep their initial values.
        arguments = this.getArguments();
        if (arguments != null) {
            requestType = arguments.getString("type");
            pageTitle = arguments.getString("name");
            serviceId = arguments.getString("service_id");
            typeStatus = arguments.getString("typeStatus");
        }
        return inflater.inflate(R.layout.submit_problem, container, false);
    }

    /**
     * Spinner positions index the same lists that back each adapter, placeholder included, so
     * position 0 always gives a placeholder entry.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spin_sel_prob:

                // The option's id and text become problemId and problemName; only "-1" together
                // with "Other" reveals the custom-problem box.
                problemId = problemOptions.get(position).get("name");
                problemName = problemOptions.get(position).get("value");
                if(problemId.equals("-1") && problemName.equals("Other")){
                    et_describe_prb.setVisibility(View.VISIBLE);
                }else{
                    et_describe_prb.setVisibility(View.GONE);
                }
                break;


            case R.id.spinner_country:
                countryId = countries.get(position).getId() + "";
                countryName = "" + countries.get(position).getName();
                // The placeholder id "0" hides the lower spinners without a request; any real
                // country shows the state spinner and fetches its states.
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
                stateId = states.get(position).getId() + "";
                // Same rule one level down: the placeholder hides the cities, and a real state
                // fetches them.
                if (stateId.equals("0")) {
                    spCity.setVisibility(View.GONE);
                } else {
                    spCity.setVisibility(View.VISIBLE);
                    getCities();
                }
                break;

            case R.id.spinner_city:
                // The city is the last level, so choosing one only records its name and id.
                cityName = cities.get(position).getName();
                cityId = cities.get(position).getId() + "";
                Log.i(SubmitProblem.class.getName(), "spinner data 3 " + cityName + " - " + cityId);
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The order matters. context, utilities and session must exist before initToolbar and initView
     * use them. The views must be bound before dispProblems and getCountryList, whose replies fill
     * those views.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        context = this.getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        dateSelected = Calendar.getInstance();


        initToolbar();
        initView(view);
        dispProblems();
        getCountryList();
    }

    /**
     * Appends "Other" with id "-1" as the last option, then attaches the right adapter. List mode
     * shows problemNames in the expandable list, with no placeholder or "Other". Otherwise the
     * spinner gets problemOptions in black text.
     */
    void populateProblemList() {
        option = new HashMap<>();
        option.put("name", "-1");
        option.put("value", "Other");
        problemOptions.add(option);

        if(typeStatus.equals("list")){
            ArrayAdapter problemAdapter = new ArrayAdapter(context, R.layout.list_item_general_service,R.id.tv_prb_name, problemNames);

            serviceList.setAdapter(problemAdapter);
            // Expanded mode lets the list show all its rows inside the scrolling form instead of
            // scrolling on its own.
            serviceList.setExpanded(true);
        }else{
            CustomSpinnerForAll lineAdapter = new CustomSpinnerForAll(getContext(), R.layout.spinner_textview, problemOptions, Color.BLACK);
            spSelectProblem.setAdapter(lineAdapter);
        }
    }

    /**
     * Stores the picked day as "yyyy-MM-dd" in both the label and requestDate. The picker's month
     * is zero-based, so month 0 with day 5 becomes "-01-05".
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker arg0, int Year, int month, int day) {
            tvDatePicker.setText(String.format("%04d-%02d-%02d", Year, month + 1, day));
            requestDate = String.format("%04d-%02d-%02d", Year, month + 1, day);
        }
    }

    /**
     * Converts the picker's 24-hour value to the 12-hour text stored in fromTime and shown in
     * timeView. For example, 13:05 gives "01:05 PM", 12:30 gives "12:30 PM" and 0:30 gives "00:30
     * AM", since hour 0 is left unchanged.
     */
    class FromTimeSetListener implements TimePickerDialog.OnTimeSetListener {

        /**
         * The label passed in by setFromTimeField, which shows the chosen time.
         */
        TextView timeView;

        public FromTimeSetListener(TextView timeView) {
            this.timeView = timeView;
        }

        @Override
        public void onTimeSet(TimePicker arg0, int Hour, int Minute) {

            String flag = "AM";
            if (Hour >= 12) {
                if (Hour > 12) {
                    Hour = Hour - 12;
                }
                flag = "PM";
            }
            timeView.setText(String.format("%02d:%02d", Hour, Minute)+" "+flag);
            fromTime = (String.format("%02d:%02d", Hour, Minute)+ " "+flag);


        }

    }

    /**
     * Writes the converted time into toTime and the label passed in by setToTimeField.
     */
    class ToTimeSetListener implements TimePickerDialog.OnTimeSetListener {

        /**
         * The label passed in by setToTimeField, which shows the chosen end time.
         */
        TextView timeView;

        public ToTimeSetListener(TextView timeView) {
            this.timeView = timeView;
        }

        @Override
        public void onTimeSet(TimePicker arg0, int Hour, int Minute) {

            // Same conversion as FromTimeSetListener, but the result goes to toTime.
            String flag = "AM";
            if (Hour >= 12) {
                if (Hour > 12) {
                    Hour = Hour - 12;
                }
                flag = "PM";
            }
            timeView.setText(String.format("%02d:%02d", Hour, Minute)+" "+flag);
            toTime = (String.format("%02d:%02d", Hour, Minute)+" "+flag);


        }

    }

}
