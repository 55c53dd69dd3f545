/*
 * Lists the services for a category and brand and opens SubmitProblem for the one tapped.
 * onCreateView reads type, category id, category name and brand id from the arguments, then builds
 * the views, toolbar and list before posting to the sub-categories endpoint. The whole reply is
 * parsed into subCategories, whose result list feeds the adapter and is read again when a row is
 * tapped. A tap sends the screen type, the service name, id and type status in a Bundle to a new
 * SubmitProblem fragment, which replaces this one with a back-stack entry.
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
import com.dev.laptoprepair.Adaptor.SubCategoryAdapter;
import com.dev.laptoprepair.dto.SubCategoryDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Service extends BaseFragment implements AppConstants {
    RecyclerView recyclerView;
    Bundle arguments;
    Context context;
    AppSession session;
    private RecyclerView.LayoutManager mLayoutManager;
    String type = "";
    String categoryId = "";
    SubCategoryAdapter adapter;
    /**
     * Set only when a reply succeeds, and before the adapter is attached, so any row tap finds it
     * filled.
     */
    SubCategoryDto subCategories;
    Utilities utilities;
    private ImageView ivLogoHome;
    View rootView;
    TextView noRecordText;
    String serviceName = "";
    String categoryName = "";
    String brandId = "";


    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            // Positions index subCategories.getResult(), the same list the adapter was built from,
            // so the tapped row and the item match.
            serviceName=subCategories.getResult().get(position).getServiceName();
            final Bundle bundle = new Bundle();
            // type is forwarded unchanged from this screen's arguments; the item's own type goes
            // separately as typeStatus.
            bundle.putString("type", type);
            bundle.putString("name", serviceName);
            // Concatenating with "" turns the id and type into text; a null value becomes the text
            // "null".
            bundle.putString("service_id", ""+subCategories.getResult().get(position).getId());
            bundle.putString("typeStatus", ""+subCategories.getResult().get(position).getType());
            Fragment fragment = new SubmitProblem();
            fragment.setArguments(bundle);
            replaceFragmentWithBack(R.id.containerdashboard, fragment, "SubmitProblem", "Service" );

        }

        @Override
        public void onItemClicked(View view, Object o) {

        }
    };


    /**
     * Posts only with a network connection and session URLs holding a result. Without a network an
     * error dialog appears; with missing URLs nothing happens.
     */
    private void dispServiceList() {
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null) {
                if (session.getUrls().getResult() != null) {
                    RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "sub-categories");
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }

    }


    private void initToolbar() {
        ActionBar actionBar;
        actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(categoryName);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view) {
        noRecordText = (TextView) view.findViewById(R.id.tv_no_record);
        noRecordText.setText("No Service  Found!");
        // The logo lives in the activity's layout, not in this fragment's view, and stays hidden
        // while this screen shows.
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        ivLogoHome.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_Brand);

    }

    private void initrecyclerView() {
        List<String> items = new ArrayList<>();
        // A vertical LinearLayoutManager gives one service per row, and setHasFixedSize states
        // that adapter changes don't resize the RecyclerView.
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * On success, the list appears and a new adapter replaces any earlier one. On any other reply,
     * the no-record text shows instead. A parse failure or a missing "success" key is only logged.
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
                        // Gson maps the entire reply, not just the result array, so SubCategoryDto
                        // has to match the top-level object, with its result list inside.
                        subCategories = gson.fromJson(jsondata.toString(), SubCategoryDto.class);
                        adapter = new SubCategoryAdapter(subCategories.getResult(), context, onItemClickCallback);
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

        // All three values come from the arguments and are null when a key was absent.
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("type", type);
        jsonParams.put("category_id", categoryId);
        jsonParams.put("brand_id", brandId);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, jsonParams, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        arguments = new Bundle();
        arguments = getArguments();
        // With no arguments at all, the empty defaults stay and are posted as such.
        if (arguments != null) {
            type = arguments.getString("type");
            categoryId = arguments.getString("category_id");
            categoryName = arguments.getString("categoryName");
            brandId = arguments.getString("brand_id");

        }
        // Uses the same brand layout as SelectBrand, so the ids looked up in initView come from
        // that layout.
        rootView = inflater.inflate(R.layout.brand, container, false);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);

        // initView must run before initrecyclerView and dispServiceList, because both use the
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
