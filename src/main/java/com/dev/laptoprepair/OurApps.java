/*
 * A fragment that loads a list of apps from the server and shows them in a vertical list. When the
 * view is created it resets the page to 1, builds its helpers, and sets up the dashboard toolbar
 * and the list. If the network is up and the session holds web service URLs, it then posts the
 * page number to the "our_apps" endpoint. A successful response's "result" array is parsed with
 * Gson into ourApps and bound to a new OurAppsAdapter. Tapping a row reads that entry's URL and
 * opens it as a store listing.
 */
package com.dev.laptoprepair;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.OurAppsAdapter;
import com.dev.laptoprepair.dto.OurAppsDTO;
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

import org.json.JSONException;
import org.json.JSONObject;

public class OurApps extends BaseFragment implements AppConstants {
    RecyclerView recyclerView;
    private BroadcastReceiver mReceiver;
    private LinearLayoutManager mLayoutManager;
    /**
     * Sent as the "page" form parameter. It is set back to 1 each time the view is created.
     */
    private int page = 1;
    Context context;
    Utilities utilities;
    private ProgressDialog pdialog;
    AppSession appSession;
    private TextView tvTBtitle;
    private ImageView ivLogoHome;
    /**
     * Replaced as a whole by each successful response. The click callback indexes into it by
     * adapter position, so it must be the same list the adapter was built from.
     */
    List<OurAppsDTO> ourApps;
    boolean canLoadMore = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reset here so that a recreated view asks for the first page again rather than a later
        // one.
        page = 1;
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        // Order matters: initView assigns recyclerView, which initrecyclerView configures and the
        // response handler later binds. Fetching comes last so the list is ready when data
        // arrives.
        initView(view);
        initToolbar();
        initrecyclerView();
        dispOrdersList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain recyclerView_myrequest, because initView looks it up there.
        return inflater.inflate(R.layout.my_orders, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared drawer menu is inflated, then its request, cart and edit-profile items are
        // hidden for this screen.
        inflater.inflate(R.menu.my_drawer, menu);
        MenuItem item = menu.findItem(R.id.add_req);
        item.setVisible(false);
        MenuItem cartItem = menu.findItem(R.id.add_cart);
        cartItem.setVisible(false);
        MenuItem editProfileItem = menu.findItem(R.id.edit_profile);
        editProfileItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting add_req opens PurchaseHardware. The item is still handed to super afterwards.
        if (item.getItemId() == R.id.add_req) {
            showFragment(new PurchaseHardware(), "PurchaseHardware");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void dispOrdersList() {

        // With no network, an OK dialog shows network_error. With network but no stored URLs or
        // result, nothing is requested and nothing is shown.
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && (appSession.getUrls()
                    .getResult() != null)) {
                RequestPost();
            }

        } else {
            utilities.dialogOK(context, "", context.getResources()
                    .getString(R.string.network_error), "ok", false);
        }
    }

    private void initToolbar() {
        // The host activity is cast to DashboardActivity, so this fragment only works inside that
        // activity; any other host throws ClassCastException.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createMenuButton("Our Apps");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources()
                .getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView(View rootView) {

        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_myrequest);
    }

    private void initrecyclerView() {

        List<OurAppsDTO> myRequests = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);

    }

    /**
     * Builds the form {"page": "1"} on a first load and posts it to the session's web service
     * directory with "our_apps" appended. It reads appSession.getUrls() without checking it, so
     * callers must check it first, as dispOrdersList does.
     */
    public void RequestPost() {

        Map<String, String> params = new HashMap();
        params.put("page", page + "");

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // "success" is compared as the string "true". Any other value shows the
                        // server's "message" in a dialog. A missing key throws JSONException,
                        // which is only printed, and the list stays as it was.
                        if (jsonObj.getString("success").equals("true")) {

                            Gson gson = new Gson();
                            ourApps = gson.fromJson(jsonObj.getJSONArray("result").toString(),
                                    new TypeToken<ArrayList<OurAppsDTO>>() {
                                    }.getType());
                            // A new adapter is set for each response, so the rows are replaced
                            // rather than appended to.
                            recyclerView.setAdapter(new OurAppsAdapter(ourApps, context, onItemClickCallback));


                        } else {
                            utilities.dialogOK(context, "", jsonObj.getString("message"), "Ok", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            new HttpRequestHandler()
                    .makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "our_apps", onTaskCompleted, params, true);

    }
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

            String url = "";
            try {
                // The position indexes ourApps. An index out of range, or a null list, throws; the
                // error is caught below and only printed, so the tap does nothing.
                url = ourApps.get(position).getUrl();
                shareVia(url);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onItemClicked(View view, Object Object) {

        }
    };

    private void shareVia(String url) {
       // The outer try also catches failures of the browser fallback, so a device with neither app
       // handler only logs the error.
       try{
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url)));
        } catch (ActivityNotFoundException anfe) {
            // No Play Store app installed: open the store page in a browser instead
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url)));

        }
       }
       catch (Exception e) {
           e.printStackTrace();
       }

    }

    private OnItemClickListener.OnItemClickCallback onCancelCLick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {


        }

        @Override
        public void onItemClicked(View view, Object Object) {

        }
    };


    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();

            if (canLoadMore && (visibleItemCount + pastVisiblesItems) >= totalItemCount && pastVisiblesItems >= 0
                    && totalItemCount >= 10) {
                canLoadMore = false;
                RequestPost();
            }

        }
    };

}
