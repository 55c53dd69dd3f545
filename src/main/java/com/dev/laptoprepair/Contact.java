/*
 * Shows the shop's contact details and its position on a map inside a fragment. onCreateView
 * inflates the layout and asks the embedded map for an async callback, while onViewCreated fills
 * context, utilities and session and binds the text views and toolbar. When the map arrives,
 * onMapReady stores it and starts getContact, which sends a PUT through HttpRequestHandler. The
 * response listener parses the JSON, places a marker, zooms the camera and fills the four text
 * views, or toasts the server's message. onDestroyView clears the stored map.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends Fragment implements OnMapReadyCallback, AppConstants {


    Context context;
    Utilities utilities;
    AppSession session;
    /**
     * Both start at 0 and are overwritten from the response before the marker is placed, so the
     * map never uses the zero values.
     */
    double latitude = 0;
    double longitude = 0;
    private GoogleMap mMap;
    private TextView tvAddress, tvEmail, tvMobile, tvTelephone;


    /**
     * If the session holds no URLs or no result, nothing is sent and no message is shown; only a
     * missing network brings up a dialog.
     */
    private void getContact() {
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null && session.getUrls().getResult() != null) {
                // The endpoint name is appended with no separator, so the directory string has to
                // carry its own trailing one.
                RequestGet(session.getUrls().getResult().getWebServiceDirectory() + "contact-here");
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);

        }
    }



    private void initToolbar() {
        // The host activity must be a DashboardActivity, or this cast throws; context is only set
        // in onViewCreated, so this must run after it.
        ActionBar actionbar = ((DashboardActivity) context).getSupportActionBar();
        actionbar.show();
        ((DashboardActivity) getActivity()).createBackButton("Contact Us");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary)); // DRAWABLE
        actionbar.setBackgroundDrawable(colorDrawable); // SET DRAWABLE TO ACTIONBAR
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionbar.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view) {

        tvAddress = (TextView) view.findViewById(R.id.tv_address_contact);
        tvEmail = (TextView) view.findViewById(R.id.tv_email_contact);
        tvMobile = (TextView) view.findViewById(R.id.tv_mobile_contact);
        tvTelephone = (TextView) view.findViewById(R.id.tv_telephone_contact);
    }

    public void RequestGet(String url) {

        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    String address, email, mobile, telephone;

                    JSONObject object = new JSONObject(response);
                    // The flag is read as a string and compared with "true"; any other value falls
                    // through to the toast with the server message.
                    if (object.getString("success").equals("true")) {
                        JSONObject object1 = object.getJSONObject("result");
                        address = object1.getString("address");
                        email = object1.getString("email");
                        mobile = object1.getString("mobile_number");
                        telephone = object1.getString("tel_phone_number");
                        // A missing or non-numeric field throws here, before any text view is set,
                        // so a partial answer leaves all four views unchanged.
                        latitude = object1.getDouble("latitude");
                        longitude = object1.getDouble("longitude");

                        LatLng location = new LatLng(latitude, longitude);
                        // mMap is expected to be set here, since getContact is only started from
                        // onMapReady; this public method called earlier would find it null.
                        mMap.addMarker(new MarkerOptions().position(location).title("Laptop Repair"));
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                        // The instant move centres the camera, then the animation zooms in to
                        // level 18 on the same point.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 18.0f);
                        mMap.animateCamera(cameraUpdate);
                        mMap.getUiSettings().setZoomControlsEnabled(true);

                        Log.i("Address", String.valueOf(object1));


                        tvAddress.setText(address);
                        tvEmail.setText(email);
                        tvMobile.setText(mobile);
                        tvTelephone.setText(telephone);

                    } else
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_LONG).show();
                } catch (JSONException e1) {
                    // Parse failures are only printed, so the user sees empty fields with no
                    // message.
                    e1.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        boolean showDialog = true;
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        // A PUT with an empty parameter map; the listener above runs with the raw response text.
        httpRequestHandler.makeServerRequest(Request.Method.PUT, context, url, listener, params, showDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.contact, container, false);

        // onDestroyView sets mMap to null, so each newly created view requests its map again.
        if (mMap == null) {
            SupportMapFragment mapFragment =
                    (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapp);
            // The layout must hold a SupportMapFragment under this id in the child manager; the
            // result arrives later in onMapReady.
            mapFragment.getMapAsync(this);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        android.app.FragmentManager fm = getActivity().getFragmentManager();
        MapFragment fragment = (MapFragment) fm.findFragmentById(R.id.mapp);
        if (fragment != null) {
            getActivity().getFragmentManager().beginTransaction().remove(fragment).commit();
        }
        // The map went with the view; a new view gets its own map.
        mMap = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // The contact answer places its marker on this map, so it is asked for once the map is here.
        getContact();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Context and helpers are set here rather than in onCreateView, because the map callback
        // that uses them comes after the view is created.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);

        // Views are bound before the map asks for the contact, so the response handler has text views to fill.
        initView(view);
        initToolbar();


    }
}
