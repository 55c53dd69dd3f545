/*
 * Shows the brands of one category and opens the Service screen for the brand the user taps.
 * onCreateView reads type, category id and name from the arguments, then builds the views, toolbar
 * and list before posting to the brands endpoint. The reply replaces the brands list, which backs
 * both the adapter and the click callback. A tap copies the chosen brand's fields into a Bundle
 * for a new Service fragment, which replaces this one with a back-stack entry.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.SelectBrandAdapter;
import com.dev.laptoprepair.dto.BrandDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBrand extends BaseFragment implements AppConstants {
    RecyclerView recyclerView;
    Bundle arguments;
    Context context;
    AppSession session;
    private RecyclerView.LayoutManager mLayoutManager;
    String type = "";
    String categoryId = "";
    SelectBrandAdapter adapter;
    Utilities utilities;
    private ImageView ivLogoHome;
    View rootView;
    TextView noRecordText;
    String categoryName = "";
    /**
     * RequestPost replaces this list with the same instance it hands to the adapter, so a row's
     * position indexes the matching brand here.
     */
    List<BrandDTO> brands = new ArrayList<>();
    String brandId = "";
private  OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
    @Override
    public void onItemClicked(View view, int position) {
Fragment fragment=new Service();
Bundle bundle=new Bundle();
// Concatenating with "" turns each value into text; a null value becomes the text "null".
bundle.putString("type", ""+brands.get(position).getType());
bundle.putString("category_id", ""+brands.get(position).getCategoryId());
// The brand name travels under categoryName, the key Service shows as its toolbar title.
bundle.putString("categoryName", ""+brands.get(position).getBrandName());
bundle.putString("brand_id", ""+brands.get(position).getId());
fragment.setArguments(bundle);
        replaceFragmentWithBack(R.id.containerdashboard, fragment, "Service", "SelectBrand");


    }

    @Override
    public void onItemClicked(View view, Object o) {

    }
};





    /**
     * Posts only when the network is up and the session URLs and their result exist. Without a
     * network an error dialog appears; with missing URLs nothing happens.
     */
    private void dispServiceList() {
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null) {
                if (session.getUrls().getResult() != null) {

                    RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "brands");
                }

            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);

        }
    }

    /**
     * Requires a DashboardActivity host, since the casts fail otherwise. The category name read
     * from the arguments becomes the back-button title.
     */
    private void initToolbar() {
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();

        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(categoryName);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity)getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view) {
        noRecordText = view.findViewById(R.id.tv_no_record);
        noRecordText.setText("No Service  Found!");
        // Looks up the logo in the activity's layout, not this fragment's, and hides it while this
        // screen is in use.
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        ivLogoHome.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerView_Brand);

    }

    private void initrecyclerView() {
        List<String> items = new ArrayList<>();
        // A vertical LinearLayoutManager lays out one brand per row, and setHasFixedSize states
        // that adapter changes don't resize the RecyclerView.
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * On success, shows the list and builds a new adapter from the "result" array. On any other
     * reply, shows the no-record text instead. A parse failure or a missing key is only logged.
     */
    public void RequestPost(String url) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            public void onTaskCompleted(String jsondata) {
                Log.i("Subcategories_service", jsondata);

                try {
                    JSONObject jsonObject = new JSONObject(jsondata);
                    String success = jsonObject.getString("success");
                    if (success.equals("true")) {
                        noRecordText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                       // The TypeToken keeps the ArrayList<BrandDTO> element type, which a plain
                       // class literal can't express, so Gson builds BrandDTO objects.
                       brands = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<BrandDTO>>() {
                        }.getType());
                        adapter = new SelectBrandAdapter(brands, context,onItemClickCallback);
                        recyclerView.setAdapter(adapter);

                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noRecordText.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("type", type);
        jsonParams.put("category_id", categoryId);
        // brandId is never read from the arguments in this class, so it is sent as the empty
        // string.
        jsonParams.put("brand_id", brandId);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, jsonParams, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        arguments = new Bundle();
        // Each getString returns null for an absent key, which replaces the empty defaults; with
        // no arguments at all the defaults stay.
        arguments = getArguments();
        if (arguments != null) {
            type = arguments.getString("type");
            categoryId = arguments.getString("category_id");
            categoryName = arguments.getString("categoryName");

        }
        rootView = inflater.inflate(R.layout.brand, container, false);
        // context, utilities and session must be set before the init calls below, which all use
        // them.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);

        // initView comes first because initrecyclerView and the response callback use the
        // recyclerView and noRecordText it assigns.
        initView(rootView);
        initToolbar();
        initrecyclerView();
        dispServiceList();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
