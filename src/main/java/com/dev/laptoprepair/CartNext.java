/*
 * Collects a repair order's delivery details (name, mobile number, free-text address, comment, and
 * a country, state and city picked from cascading searchable spinners filled from the server),
 * geocodes the typed address, then hands everything to a CartDetails fragment as arguments.
 * onViewCreated sets up the views and toolbar, then requests countries. Picking a real country
 * requests states with country_id, and picking a real state requests cities with state_id. Each
 * list gets a placeholder entry with id 0 at index 0. The checkout click validates the input, then
 * runs GetLatLongUsingGoogleApi: its background step fills latitude and longitude, and its
 * main-thread step calls Checkout(). All steps share state through the fragment's fields.
 */
package com.dev.laptoprepair;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.GetCitiesDto;
import com.dev.laptoprepair.dto.GetCountryDto;
import com.dev.laptoprepair.dto.GetStateDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CartNext extends BaseFragment implements View.OnClickListener, AppConstants,
        AdapterView.OnItemSelectedListener {
    /**
     * Each adapter wraps the list assigned just before it in the matching response handler, so
     * spinner position i is index i of countries, states or cities, which onItemSelected relies
     * on.
     */
    ArrayAdapter<GetCountryDto> countryAdapter;
    ArrayAdapter<GetStateDto> stateAdapter;
    ArrayAdapter<GetCitiesDto> cityAdapter;
    View rootView;
    Context context;
    Button checkoutButton;
    AppSession appSession;
    Utilities utilities;
    /**
     * Replaced as a whole on each successful response; index 0 is always the id-0 placeholder
     * added by the handler.
     */
    List<GetCountryDto> countries;
    List<GetStateDto> states;
    List<GetCitiesDto> cities;
    private static final String LOG_TAG = "Google Places Autocomplete";
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/geocode";
    private static final String TYPE_AUTOCOMPLETE = "";
    private static final String OUT_JSON = "/json";
    private SearchableSpinner spCountry, spState, spCity;
    private EditText etName, etMobileNumber, etComment;
    /**
     * Ids are kept as strings: "" before any selection and "0" when a placeholder is chosen; they
     * are sent as request fields and passed on to the next fragment.
     */
    String countryId = "", stateId = "", cityId = "";
    String cityName = "", stateName = "", countryName = "";
    private EditText etAddress;
    /**
     * address is mirrored by the TextWatcher on every edit, while name, mobile and comment are
     * read only when checkout is pressed; latitude and longitude stay "0.0" until getLatLong finds
     * a location.
     */
    String customerName = "", mobileNumber = "", address = "", comment = "", latitude = "0.0", longitude = "0.0";
    List<GetCountryDto> data = new ArrayList<>();


    /**
     * Runs on the main thread from onPostExecute once geocoding has finished; a failure while
     * hiding the keyboard is only logged, so navigation still happens.
     */
    private void Checkout() {
        try {
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the location ids go into the arguments, not the country, state or city names,
        // together with the free-text fields and the geocoded coordinates as strings.
        Bundle bundle = new Bundle();
        Fragment fragment = new CartDetails();
        bundle.putString("name", customerName);
        bundle.putString("mobile_number", mobileNumber);
        bundle.putString("address", address);
        bundle.putString("comment", comment);
        bundle.putString("latitude", latitude);
        bundle.putString("longitude", longitude);
        bundle.putString("country_id", countryId);
        bundle.putString("state_id", stateId);
        bundle.putString("city_id", cityId);

        fragment.setArguments(bundle);
        replaceFragmentWithBack(R.id.containerdashboard, fragment, "CartDetails", "CartNext");
    }

    /**
     * Builds the cities endpoint from the session's web service directory; if the session has no
     * URLs or result, it does nothing and shows no message, and offline it shows the network error
     * dialog instead.
     */
    private void getCities() {
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null) {
                if (appSession.getUrls().getResult() != null) {
                    requestCities(appSession.getUrls().getResult().getWebServiceDirectory()
                            + "cities");
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error),
                    "ok", false);
        }
    }

    /**
     * Requests the country list with PUT and an empty parameter map; any reply whose success is
     * not "true" changes nothing, and a parse error is only logged.
     */
    private void getCountry(String url) {
        final OnTaskCompleted listener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                Log.i("GetCountry", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        spCountry.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        countries = gson.fromJson(jsonObject.getJSONArray("result").toString(),
                                new TypeToken<ArrayList<GetCountryDto>>() {
                                }.getType());

                        // Id 0 marks "no selection": onItemSelected hides the lower spinners for
                        // it, and onClick rejects the name "Select Country", so the placeholder
                        // text must match that check.
                        GetCountryDto countryDto = new GetCountryDto();
                        countryDto.setId(0);
                        countryDto.setName("Select Country");
                        countries.add(0, countryDto);

                        countryAdapter = new ArrayAdapter<>(context,
                                android.R.layout.simple_spinner_dropdown_item, countries);
                        spCountry.setAdapter(countryAdapter);

                        // No country is chosen yet after a reload, so state and city lists are
                        // cleared and hidden until a real country is picked.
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

        // argumentList
        HashMap<String, String> hashMap = new HashMap<>();
        new HttpRequestHandler().makeServerRequest(Request.Method.PUT, context, url, listener, hashMap, true);
    }

    /**
     * Called once from onViewCreated; it follows the same session and network checks as getState
     * and getCities.
     */
    private void getCountryList() {
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null) {
                if (appSession.getUrls().getResult() != null) {
                    getCountry(appSession.getUrls().getResult().getWebServiceDirectory()
                            + "countries");
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error),
                    "ok", false);
        }
    }

    /**
     * Called only after onItemSelected has stored a non-zero countryId, which requestState sends.
     */
    private void getState() {
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null) {
                if (appSession.getUrls().getResult() != null) {
                    requestState(appSession.getUrls().getResult().getWebServiceDirectory()
                            + "states");
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error),
                    "ok", false);
        }
    }

    /**
     * Casts the context to DashboardActivity, so this fragment must be hosted by that activity; it
     * shows a coloured action bar with a back button titled for the cart and hides the default
     * title.
     */
    private void initToolbar() {
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources()
                .getString(R.string.title_cart));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * All three spinners report to this fragment's onItemSelected, which tells them apart by view
     * id.
     */
    private void initView() {
        spCountry = (SearchableSpinner) rootView.findViewById(R.id.spinner_country);
        spCountry.setOnItemSelectedListener(this);
        spState = (SearchableSpinner) rootView.findViewById(R.id.spinner_state);
        spState.setOnItemSelectedListener(this);
        spCity = (SearchableSpinner) rootView.findViewById(R.id.spinner_city);
        spCity.setOnItemSelectedListener(this);
        etMobileNumber = (EditText) rootView.findViewById(R.id.et_mobile_number);
        etAddress = (EditText) rootView.findViewById(R.id.et_address);
        etName = rootView.findViewById(R.id.et_name);
        etComment = rootView.findViewById(R.id.et_comment);
        checkoutButton = rootView.findViewById(R.id.b_checkout);
        checkoutButton.setOnClickListener(this);

        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Turns the CharSequence into a String, keeping address current on each keystroke
                // so onClick can check it without reading the field.
                address = "" + charSequence;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * POSTs the selected state_id; on success it shows the city spinner with a "Select City"
     * placeholder first, and any other reply hides the spinner, leaving the previous cities list
     * in place.
     */
    private void requestCities(String url) {
        // Listener
        final OnTaskCompleted listener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                Log.i("GetCities", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Gson gson = new Gson();
                        cities = gson.fromJson(jsonObject.getJSONArray("result").toString(),
                                new TypeToken<ArrayList<GetCitiesDto>>() {
                                }.getType());

                        GetCitiesDto citiesDto = new GetCitiesDto();
                        citiesDto.setId(0);
                        citiesDto.setName("Select City");
                        cities.add(0, citiesDto);

                        cityAdapter = new ArrayAdapter<>(context,
                                android.R.layout.simple_spinner_dropdown_item, cities);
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

        // argumentList
        HashMap<String, String> hashMap = new HashMap<>();
        // stateId here is never "0", because getCities is only reached for a real state.
        hashMap.put("state_id", stateId);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, listener, hashMap, true);
    }

    /**
     * POSTs the selected country_id and fills the state spinner the same way; it also clears and
     * hides the city spinner so cities of an earlier state are not offered.
     */
    private void requestState(String url) {
        // Listener
        final OnTaskCompleted listener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                Log.i("GetState", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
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

                        stateAdapter = new ArrayAdapter<GetStateDto>(context,
                                android.R.layout.simple_spinner_dropdown_item, states);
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

        // argumentList
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("country_id", countryId);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, listener, hashMap, true);
    }

    /**
     * Builds a geocoding query from the combined address, reads the whole reply as text, then
     * copies the lat and lng values of the results into the shared fields as strings.
     */
    public void getLatLong(String address1) {
        // Runs blocking network I/O, so it is only called from
        // GetLatLongUsingGoogleApi.doInBackground and never from the main thread. Whatever
        // happens, latitude and longitude keep their previous values unless a result carries a
        // location, so a failed lookup sends the defaults "0.0" / "0.0" or an earlier lookup's
        // values on to the next fragment.
        StringBuilder sb = new StringBuilder();
        sb.append(PLACES_API_BASE + OUT_JSON);
        // For example, "Flat 4 Park Road" becomes "Flat%204%20Park%20Road"; "#", "&" and other
        // letters are escaped too.
        sb.append("?address=" + Uri.encode(address1));
        sb.append("&key=" + "YOUR_GOOGLE_API_KEY");
        // The API key is masked so it never ends up in the log
        String loggableUrl = sb.toString().replaceAll("&key=[^&]*", "&key=***");
        Log.d(getClass().getName(), "sb : " + loggableUrl);
        URL url = null;
        HttpURLConnection conn = null;

        StringBuilder jsonResults = new StringBuilder();
        try {
            url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            // For an HTTP error status getInputStream throws IOException, leaving jsonResults
            // empty; parsing that empty text then throws and is logged by the second catch.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            Log.d(getClass().getName(), "google_url: " + loggableUrl);

            // Load the results into a StringBuilder
            int read;
            // The reply is read 1024 chars at a time, so a 2500-char body takes reads of 1024,
            // 1024 and 452 before -1 ends the loop.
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
            // Peeks at the top-level JSON value first; an array or a primitive is skipped, and
            // only an object is parsed again for its results.
            Object json = new JSONTokener(String.valueOf(jsonResults.toString())).nextValue();

            if (json instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(String.valueOf(jsonResults.toString()));
                // optJSONArray gives null when "results" is missing or not an array; an empty
                // array skips the loop and keeps the old coordinates.
                if (jsonObject.optJSONArray("results") != null) {
                    JSONArray resultJsonArray = jsonObject.getJSONArray("results");
                    // Take the location of each result; the last one wins

                    for (int i = 0; i < resultJsonArray.length(); i++) {
                        // A result without geometry or location throws and jumps to the catch,
                        // keeping the values that earlier results already stored; with two results
                        // the second's lat and lng are what remain.
                        JSONObject latLang = resultJsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
                        latitude = latLang.getString("lat");
                        longitude = latLang.getString("lng");
                        Log.i(getClass().getName(), "Lat long " + latitude + " / " + longitude);
                    }
                }

            }
            Log.i(getClass().getName(), "google api response " + jsonResults.toString());
        } catch (Exception e) {
            Log.e(CartNext.class.getName(), "Cannot process JSON results", e);
        }
    }

    /**
     * Checks only the name and mobile number that onClick has just trimmed into the fields; it
     * stops at the first problem, showing a dialog and focusing that field.
     */
    public boolean isValid() {
        if (customerName == null || customerName.equals("")) {
            utilities.dialogOK(context, "", getString(R.string.enter_your_name),
                    getString(R.string.ok), false);
            etName.requestFocus();
            return false;
        }

        if (mobileNumber == null || mobileNumber.equals("")) {
            utilities.dialogOK(context, "", getString(R.string.enter_your_mobile_no),
                    getString(R.string.ok), false);
            etMobileNumber.requestFocus();
            return false;
        } else if (!utilities.isMobileNoValid(mobileNumber)) {
            utilities.dialogOK(context, getString(R.string.validation_title),
                    getString(R.string.please_enter_valid_mobile), getString(R.string.ok), false);
            etMobileNumber.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Checks run in this order: name, mobile, network, session URLs, country, state, city,
     * address. When the session has no URLs, the click does nothing and shows no message.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.b_checkout:
                customerName = etName.getText().toString().trim();
                mobileNumber = etMobileNumber.getText().toString().trim();
                comment = etComment.getText().toString().trim();

                if (isValid()) {
                    if (utilities.isNetworkAvailable()) {
                        if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                            // Location is checked by name against the placeholder texts, so a
                            // placeholder left selected, or no selection at all (""), stops
                            // checkout.
                            if (countryName == null || countryName.equals("") || countryName.equals("Select Country")) {
                                utilities.dialogOK(context, "", "please select country",
                                        getString(R.string.ok), false);
                                spCountry.requestFocus();
                                return;
                            }
                            if (stateName == null || stateName.equals("") || stateName.equals("Select State")) {
                                utilities.dialogOK(context, "", "please select state",
                                        getString(R.string.ok), false);
                                spState.requestFocus();
                                return;
                            }
                            if (cityName == null || cityName.equals("") || cityName.equals("Select City")) {
                                utilities.dialogOK(context, "", "please select city",
                                        getString(R.string.ok), false);
                                spCity.requestFocus();
                                return;
                            }
                            if (address.isEmpty()) {
                                utilities.dialogOK(context, getString(R.string.validation_title),
                                        getString(R.string.please_enter_address), getString(R.string.ok), false);
                                etAddress.requestFocus();
                                return;
                            } else if (address == null || address.equals("")) {
                                utilities.dialogOK(context, getString(R.string.validation_title),
                                        getString(R.string.please_enter_address), getString(R.string.ok), false);
                                etAddress.requestFocus();
                                return;
                            } else {
                                // The address is not trimmed, so spaces count: "Flat 4 Rd" has 9
                                // characters and is rejected, while "12 Park Road" has 12 and
                                // passes.
                                if (address.length() <= 10) {
                                    utilities.dialogOK(context, getString(R.string.validation_title),
                                        "Please enter complete address", "ok", false);
                                    etAddress.requestFocus();
                                    return;
                                }
                                // Geocodes a query such as "12 Park
                                // Road,Springfield,Region,Country"; navigation waits for the task,
                                // and a failed lookup still proceeds with the current coordinates.
                                new GetLatLongUsingGoogleApi().execute(address + "," + cityName + "," + stateName
                                        + "," + countryName);
                            }
                        }
                    } else {
                        utilities.dialogOK(context, "", context.getResources()
                                .getString(R.string.network_error), "ok", false);
                    }
                }
                break;

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cart_next, container, false);
        return rootView;
    }

    /**
     * Dispatches on the spinner's view id, and position i indexes the list behind that spinner's
     * adapter.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.spinner_country:
                // Ids are stored as strings, so the placeholder's id 0 becomes "0" for the check
                // below.
                countryId = "" + countries.get(i).getId();
                countryName = "" + countries.get(i).getName();
                // Choosing the placeholder only hides the lower spinners, while a real country
                // makes the state spinner visible before its list arrives.
                if (countryId.equals("0")) {
                    spState.setVisibility(View.GONE);
                    spCity.setVisibility(View.GONE);
                } else {
                    spState.setVisibility(View.VISIBLE);
                    getState();
                }
                break;

            case R.id.spinner_state:
                stateName = states.get(i).getName();
                stateId = "" + states.get(i).getId();
                if (stateId.equals("0")) {
                    spCity.setVisibility(View.GONE);
                } else {
                    spCity.setVisibility(View.VISIBLE);
                    getCities();
                }
                break;

            case R.id.spinner_city:
                // The city is the last level, so choosing one only stores its name and id for the
                // checkout checks and arguments.
                cityName = cities.get(i).getName();
                cityId = "" + cities.get(i).getId();
                Log.i(CartNext.class.getName(), "spinner data 3 " + cityName + " - " + cityId);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * context must be set first, because utilities, the session, initView and initToolbar all use
     * it; the country request comes last, since its handler needs the spinners.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView();
        initToolbar();
        getCountryList();
    }

    /**
     * Inner, non-static task, so it can call this fragment's getLatLong and Checkout; it uses only
     * params[0], with doInBackground on a worker thread and onPostExecute on the main thread.
     */
    public class GetLatLongUsingGoogleApi extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // call service to get latlang using google api
            getLatLong(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Checkout();
            super.onPostExecute(aVoid);
        }
    }
}
