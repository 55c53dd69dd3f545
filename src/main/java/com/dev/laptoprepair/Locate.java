/*
 * Shows a map with one fixed marker, together with the signed-in user's address in a text view.
 * onCreateView finds the child SupportMapFragment and asks for the map asynchronously, and
 * onMapReady places the marker and zooms in. onViewCreated sets context and session before
 * initView and initToolbar, because both depend on them.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.Utilities;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Locate extends Fragment implements OnMapReadyCallback,AppConstants {

    View rootView;
    private TextView tvAddress;
    Context context;

    private GoogleMap mMap;
    /**
     * Marker coordinates are fixed here; nothing in this class changes them.
     */
    double latitude = 22.721918;
    double longitude = 75.858874;
    AppSession session;

    private void initToolbar() {
        androidx.appcompat.app.ActionBar actionbar = ((DashboardActivity) context).getSupportActionBar();
        actionbar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_home));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionbar.setBackgroundDrawable(colorDrawable);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionbar.setDisplayShowTitleEnabled(false);

    }

    private void initView(View view) {
        tvAddress = view.findViewById(R.id.tv_address);
        // Reads the address from the session's stored user, so a user must already be saved in the
        // session.
        tvAddress.setText(session.getUser().getAddress());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.locate, container, false);
        // mMap is only set in onMapReady, so the async request is made while no map has been
        // received. The layout must contain the child map fragment with id mapp.
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapp);
            mapFragment.getMapAsync(this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looks the map up in the activity's platform fragment manager and removes it only if one
        // is found there.
        MapFragment fragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.mapp);
        if (fragment != null)
            getActivity().getFragmentManager().beginTransaction().remove(fragment).commit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng location = new LatLng(latitude, longitude);
        mMap.addMarker(new MarkerOptions().position(location).title("Laptop Repair"));
        // moveCamera centres on the marker at once, then animateCamera zooms to level 19 from that
        // position.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(location, 19);
        mMap.animateCamera(yourLocation);
        mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context and session have to be set before initView, which reads the session user, and
        // before initToolbar, which casts context to DashboardActivity.
        context = getActivity();
        Utilities.getInstance(context);
        session = new AppSession(context);
        this.initView(view);
        this.initToolbar();
    }
}
