/*
 * Shows the list of "service" sub-categories fetched from the server. onViewCreated first finds
 * the views, sets up the shared dashboard toolbar with a back button and gives the RecyclerView a
 * layout manager. It then POSTs to the sub-categories endpoint. A successful reply is parsed with
 * Gson into a SubCategoryDto, whose result list goes to a new ServiceAppleAdapter. Views found in
 * the host activity's layout are reached through DashboardActivity and are shared with the other
 * screens.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.laptoprepair.Adaptor.ServiceAppleAdapter;
import com.dev.laptoprepair.dto.SubCategoryDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceApple extends Fragment implements AppConstants {
    /**
     * Holds the host activity, set in onViewCreated and then used for the toolbar cast, the
     * helpers and the dialogs.
     */
    Context context;
    Utilities utilities;
    AppSession session;

    private TextView tvTBtitle;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ImageView ivLogoHome;
    RecyclerView recyclerApple;
    ServiceAppleAdapter serviceAppleAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Keeps the last response whose success flag was "true"; the response listener overwrites it
     * each time.
     */
    SubCategoryDto subCategoryDto;

    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

        }

        @Override
        public void onItemClicked(View view, Object object) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.service_apple, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: context must exist before the helpers and the DashboardActivity cast,
        // initView assigns recyclerApple before initrecyclerView uses it, and the request goes out
        // last so the layout manager is set before an adapter can arrive.
        context=getActivity();
        utilities=Utilities.getInstance(context);
        session=new AppSession(context);

        initView(view);
        initToolbar();
        initrecyclerView();
        dispServiceList();
    }

    private void initToolbar() {
        // Casting the activity to DashboardActivity ties this fragment to that host; any other
        // activity would throw ClassCastException here.
        ActionBar ab = ((DashboardActivity) context).getSupportActionBar();
        ab.show();
        ((DashboardActivity)getActivity()).createBackButton(getResources().getString(R.string.title_select_brand));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        ab.setBackgroundDrawable(colorDrawable);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ((DashboardActivity)getActivity()).setNavigationIconColor(2);
        ab.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view) {
        // These views are looked up in the activity's layout, not the fragment's own view, because
        // the toolbar, drawer and logo belong to the dashboard; the logo is hidden while this
        // screen shows.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_dashboard);
        tvTBtitle = (TextView) toolbar.findViewById(R.id.toolbar_title_dashboard);
        drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        ivLogoHome = (ImageView) getActivity().findViewById(R.id.iv_logohome);
        ivLogoHome.setVisibility(View.GONE);

        recyclerApple = (RecyclerView) view.findViewById(R.id.recyclerView_apple);
    }


    private void initrecyclerView() {
        new ArrayList<>();
        // A LinearLayoutManager gives a vertical list, and setHasFixedSize lets RecyclerView skip
        // re-measuring itself when items change.
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerApple.setLayoutManager(mLayoutManager);
        recyclerApple.setHasFixedSize(true);
    }

    private void dispServiceList() {
        // With no network a dialog is shown; with a network but no URL settings in the session, no
        // request is sent and no message appears.
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls()!=null && session.getUrls().getResult()!=null)
            {
                // The endpoint name is appended straight to the web-service directory, so any path
                // separator has to come from the stored directory.
                RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "sub-categories");
            }

        }
        else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    public void RequestPost(String url) {

        // The form body is built by getParams below and contains only type=service.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Subcategories_service",response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when "success" is missing. It returns
                            // a boolean true as the text "true", so both forms pass the check.
                            String success = jsonObject.getString("success");
                            if(success.equals("true")){
                             Gson gson=new Gson();
                             // The whole response is parsed a second time, now into the DTO. Each
                             // successful reply builds a new adapter that replaces any earlier
                             // one.
                             SubCategoryDto subCategoryDto=gson.fromJson(response.toString(),SubCategoryDto.class);
                            ServiceApple.this.subCategoryDto=subCategoryDto;
                            serviceAppleAdapter = new ServiceAppleAdapter(subCategoryDto.getResult(),context,onItemClickCallback);
                            recyclerApple.setAdapter(serviceAppleAdapter);
                       }

                        } catch (JSONException e) {
                            // Malformed JSON is only logged, so the list stays as it was.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type","service");
                return params;
            }
        };

        // A new request queue is created on every call instead of reusing one.
        RequestQueue rQueue = Volley.newRequestQueue(getActivity());
        rQueue.add(stringRequest);
    }




}
