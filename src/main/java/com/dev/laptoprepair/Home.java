/*
 * Shows a two-column grid of categories and a flipper of advertisement images, and opens the next
 * screen when a category is tapped. onCreateView sets up context, helpers and views, then starts a
 * GET for categories and a PUT for advertisements, both against the web service directory stored
 * in the session. The category response is parsed into homeDto, which the click callback later
 * reads by index to decide between SelectBrand and Product. The advertisement response adds one
 * image per entry to the flipper. Views must be bound before the grid is configured and the
 * requests run, because both use fields set in initView.
 */
package com.dev.laptoprepair;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.laptoprepair.Adaptor.CategoryListAdapter;
import com.dev.laptoprepair.dto.AdvertiseDTO;
import com.dev.laptoprepair.dto.HomeDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends BaseFragment implements AppConstants {

    RecyclerView recyclerView;
    CategoryListAdapter categoryListAdapter;
    HomeDto homeDto;
    Bundle bundle;
    Context context;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView tvTBtitle;
    private ImageView ivLogoHome;
    ViewFlipper viewFlipper;
    Utilities utilities;
    AppSession session;

    /**
     * Click handler given to CategoryListAdapter; the index is a position in homeDto.getResult(),
     * the same list the adapter was built from, so a click can only arrive after a categories
     * response has set homeDto.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, Object data) {

        }

        @Override
        public void onItemClicked(View view, int index) {
            Fragment fragment;
            bundle = new Bundle();
            int category_id;
            String type, categoryName;
            // All three values come from the same index, and only the type picks the branch; any
            // type other than "service" or "product" does nothing.
            category_id = homeDto.getResult().get(index).getCategoryId();
            type = homeDto.getResult().get(index).getType();
            categoryName = homeDto.getResult().get(index).getCategoryName();
            if (type.equals("service")) {
                fragment = new SelectBrand();
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                // The int id is stored as a string, e.g. 7 becomes "7", so the receiving fragment
                // has to read it with getString.
                bundle.putString("category_id", category_id +"");
                bundle.putString("categoryName", categoryName +"");
                fragment.setArguments(bundle);

                // Puts SelectBrand into the dashboard container with "SelectBrand" as its tag and
                // "Home" passed as well, using the BaseFragment helper.
                replaceFragmentWithBack(R.id.containerdashboard, fragment, "SelectBrand", "Home");
            } else if (type.equals("product")) {
                fragment = new Product();
                bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putString("category_id", category_id +"");
                bundle.putString("categoryName", categoryName +"");
                fragment.setArguments(bundle);
                // Only the product branch hides the activity's home logo before switching; the
                // service branch leaves it as it is.
                ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
                ivLogoHome.setVisibility(View.GONE);

                replaceFragmentWithBack(R.id.containerdashboard, fragment, "Product", "Home");
            }

        }
    };

    /**
     * The category GET is sent only when the network is up and the session holds base URLs with a
     * result. If the URLs are missing, nothing is requested and no message is shown. The URL is
     * the directory with "categories" appended.
     */
    private void dispCategoriesList() {

        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null && session.getUrls().getResult() != null) {
                RequestGet(session.getUrls().getResult().getWebServiceDirectory() + "categories");
            }
        } else {

            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    /**
     * Styles the host activity's action bar. The casts require the host to be DashboardActivity,
     * and context must already be set, so this runs after onCreateView assigns it.
     */
    private void initToolbar() {
        androidx.appcompat.app.ActionBar actionbar = ((DashboardActivity) context).getSupportActionBar();
        actionbar.show();
        ((DashboardActivity) getActivity()).createMenuButton(getResources().getString(R.string.title_home));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionbar.setBackgroundDrawable(colorDrawable);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionbar.setDisplayShowTitleEnabled(false);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared drawer menu and hides every entry except our_apps, which is the only
        // item this screen handles.
        inflater.inflate(R.menu.my_drawer, menu);
        menu.findItem(R.id.add_req).setVisible(false);
        menu.findItem(R.id.add_cart).setVisible(false);
        menu.findItem(R.id.edit_profile).setVisible(false);
        menu.findItem(R.id.our_apps).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.our_apps) {
            // After showing OurApps, the event still falls through to super, and its return value
            // is used.
            showFragment(new OurApps(), "OurApps");
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home, container, false);

        // context is assigned first because Utilities, AppSession, the category request and the
        // toolbar all depend on it.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        initView(view);
        // Must follow initView, because recyclerView is only assigned there.
        initrecyclerView();
        dispCategoriesList();
        initToolbar();
        try {
            // Advertisements are requested with an empty user id. Any exception is caught so the
            // view is still returned.
            getAdvertise("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Binds the flipper and recycler from the inflated layout, and hides the logo, which is looked
     * up on the activity rather than in this view.
     */
    private void initView(View v) {
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        viewFlipper = v.findViewById(R.id.view_flipper);
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        ivLogoHome.setVisibility(View.GONE);
        recyclerView = v.findViewById(R.id.recycler_view_home);
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        Log.i(getClass().getName(), "flipp");
                        break;
                    }
                }
                // Returning false leaves the touch unconsumed, so the listener only logs
                // ACTION_DOWN and changes no behaviour.
                return false;
            }
        });
    }

    private void initrecyclerView() {
        new ArrayList<>();
        // Two columns, so categories fill the grid left to right, two per row.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
    }


    /**
     * Each call adds one ImageView to the flipper, so images appear in call order. Picasso loads
     * the URL asynchronously, so an image may be added before its picture has loaded.
     */
    private void setFlipperImage(String res) {
        Log.i("Set", res + "");
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        Picasso.with(context).load(res).into(image);
        viewFlipper.addView(image);

    }


    /**
     * Sends a Volley GET on a new request queue. A success value of "true", compared as text,
     * makes Gson parse the whole body into homeDto and install a new adapter; any other value
     * shows the server's message. Malformed JSON is only logged.
     */
    public void RequestGet(String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("categories", response);

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equals("true")) {
                                Gson gson = new Gson();
                                homeDto = gson.fromJson(response.toString(), HomeDto.class);

                                // A fresh adapter replaces any earlier one, so repeated loads do
                                // not append to the old list.
                                categoryListAdapter = new CategoryListAdapter(homeDto.getResult(), context, onItemClickCallback);
                                recyclerView.setAdapter(categoryListAdapter);

                            } else {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are shown as a toast with Volley's error message.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
        };
        Volley.newRequestQueue(getActivity()).add(stringRequest);

    }

    /**
     * Builds a yes/no dialog with a transparent, wrap-content window; both buttons only dismiss
     * it.
     */
    public void dialogConfirm() {

        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvHead = window.findViewById(R.id.tv_header);
        TextView tvMessage = window.findViewById(R.id.tv_message);
        tvMessage.setText(Html.fromHtml(android.R.id.message + ""));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        Button btnYes = window.findViewById(R.id.btn_yes);
        Button btnNo = window.findViewById(R.id.btn_no);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*advertise API*/
    public void getAdvertise(String userId) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", userId);
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                try {
                    Log.i(getClass().getName(), "advertise response " + response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<AdvertiseDTO>>() {
                        }.getType();
                        List<AdvertiseDTO> advertiseDTOList = gson.fromJson(jsonObject.getJSONArray("result").toString(), type);
                        for (int i = 0; i < advertiseDTOList.size(); i++) {
                            // Each image is wrapped on its own, so one failing entry does not stop
                            // the rest from being added.
                            try {
                                // The image name is appended to the thumbnail base, e.g. base "T/"
                                // with image "a.jpg" gives "T/a.jpg".
                                setFlipperImage(session.getUrls().getResult().getAdvertisementThumbnail() + advertiseDTOList.get(i).getImage());

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        if (utilities.isNetworkAvailable()) {
            // Besides the URLs being present, the directory must be non-empty. Otherwise the base
            // URL is requested again with the session language, and a check-connection dialog is
            // shown.
            if (session.getUrls() != null && session.getUrls().getResult() != null &&
                    !session.getUrls().getResult().getWebServiceDirectory().equals("")) {
                new HttpRequestHandler().makeServerRequest(Request.Method.PUT, context, session.getUrls().getResult().getWebServiceDirectory() +
                        "advertisements", listener, postParams, false);
            } else {
                new BaseUrlTask(getActivity(), false).execute("https://service-host.example/service/base_url", "", session.getLanguage());
                utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection), getString(R.string.ok), false);
            }


        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);

        }

    }

    /**
     * All setup happens in onCreateView; this override adds nothing.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }
}
