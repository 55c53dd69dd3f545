/*
 * Shows the user's orders as a list that loads in pages and opens one order's details when tapped.
 * onViewCreated resets the page, sets up views, toolbar and list, then dispOrdersList checks the
 * network before the first RequestPost. RequestPost posts the page number to "my-orders" and fills
 * the shared orders list and its adapter. Scrolling near the end requests the next page, and the
 * hasMorePages flag stops repeat requests while one is pending. While the fragment is resumed, an
 * "accepted_completed" broadcast resets to page 1 and reloads. The toolbar's add item opens
 * PurchaseHardware.
 */
package com.dev.laptoprepair;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.MyOrdersAdapter;
import com.dev.laptoprepair.dto.MyOrdersDto;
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

public class MyOrders extends BaseFragment implements AppConstants {

    private RecyclerView recyclerView;
    Context context;
    private LinearLayoutManager mLayoutManager;
    private ProgressDialog pdialog;
    Utilities utilities;
    AppSession appSession;
    private BroadcastReceiver mReceiver;
    /**
     * Next page number sent to the server. It starts at 1, goes up only after a page parses with a
     * non-null list, and is reset to 1 in onViewCreated and on each broadcast.
     */
    private int page = 1;
    private ImageView ivLogoHome;
    private TextView tvTBtitle;
    /**
     * Backing list for the adapter, which is built over this same list, so clearing or appending
     * here and then notifying the adapter updates the rows.
     */
    List<MyOrdersDto> orders = new ArrayList<>();
    MyOrdersAdapter ordersAdapter;

    /**
     * Gate for scroll loading. It is cleared before a scroll request and set again only after a
     * successful page, so a failure response or an unparseable reply leaves it false and scrolling
     * loads nothing more.
     */
    boolean hasMorePages = true;
    /**
     * Opens OrderDetails for the tapped row, passing the order id as a string under "order_id".
     * Rows whose id is null do nothing.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            if (orders.get(position).getOrderId() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("order_id", orders.get(position).getOrderId().toString());
                Fragment fragment = new OrderDetails();
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.containerdashboard, fragment, "OrderDetails", "MyOrders");
            }
        }

        @Override
        public void onItemClicked(View v, Object request) {

        }
    };

    /**
     * Posts request_id and status to "cancel_request". On success it removes the row at position,
     * and otherwise it shows the server message in a toast.
     */
    private void cancelRequest(String request_id, final String status, final int position) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                Log.i("staffRequest", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Log.i(this.getClass().getName(), "refresh orderItemAdapter");
                        // position is captured when the request is made, so it must still index
                        // the same order when the response arrives.
                        orders.remove(position);
                        ordersAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        Map<String, String> param = new HashMap<>();
        param.put("request_id", request_id);
        param.put("status", status);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "cancel_request", onTaskCompleted, param, true);
    }

    /**
     * Loads the first page only when the network is up and the session holds both the URLs and
     * their result. With no network an error dialog is shown, and with missing URLs nothing
     * happens.
     */
    private void dispOrdersList() {
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null)
                if (appSession.getUrls().getResult() != null) {
                    RequestPost();
                }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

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
            int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
            // Example: 10 items, 6 visible, first visible 4 gives 6+4 >= 10, so the next page
            // loads. With fewer than 10 items the condition never holds, and the -1 that an empty
            // list gives for the first position is excluded.
            if (hasMorePages && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= 10) {
                // Cleared before the call so the onScrolled events that follow during the pending
                // request do not send the same page again.
                hasMorePages = false;
                RequestPost();
            }
        }
    };
    private OnItemClickListener.OnItemClickCallback onCancelCLick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
        }

        @Override
        public void onItemClicked(View v, Object request) {
        }
    };

    /**
     * Casts the context to DashboardActivity, so this fragment works only inside that activity.
     */
    private void initToolbar() {
        ((DashboardActivity) context).getSupportActionBar().show();
        ((DashboardActivity) getActivity()).createMenuButton(getResources().getString(R.string.title_myorders));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        ((DashboardActivity) context).getSupportActionBar().setBackgroundDrawable(colorDrawable);
        ((DashboardActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((DashboardActivity) context).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        ((DashboardActivity) context).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView(View v) {
        // Looked up in the activity's layout, not in this fragment's view.
        ivLogoHome = (ImageView) getActivity().
                findViewById(R.id.iv_logohome);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView_myrequest);
    }

    private void initrecyclerView() {
        new ArrayList<>();
        // Kept in a field because the scroll listener reads its counts, so this must run before
        // the list can scroll.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Posts the current page. On success, page 1 replaces the orders list and sets a new adapter,
     * a later page is appended, and the next page is due. On failure, a dialog appears only if
     * nothing is shown yet, and further scroll loads stop.
     */
    public void RequestPost() {
        Map<String, String> param = new HashMap<>();
        param.put("page", page + "");
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        Gson gson = new Gson();
                        // Gson maps the "result" array into MyOrdersDto objects. If "result" is
                        // missing or not an array, a JSONException is caught and the list stays
                        // unchanged.
                        List<MyOrdersDto> itemList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<MyOrdersDto>>() {
                        }.getType());
                        if (itemList != null) {
                            // Page 1 replaces the list and its adapter; later pages are appended.
                            if (page == 1) {
                                if (!orders.isEmpty()) {
                                    orders.clear();
                                }
                                orders.addAll(itemList);
                                // A fresh adapter is set on each page-1 load, so a reload from the
                                // broadcast also replaces the adapter.
                                ordersAdapter = new MyOrdersAdapter(orders, getActivity(),onItemClickCallback);
                                recyclerView.setAdapter(ordersAdapter);
                            } else {
                                orders.addAll(itemList);
                                // Relies on the adapter created by an earlier page-1 load.
                                ordersAdapter.notifyDataSetChanged();
                            }
                            // Moves to the next page only after a success, so a failed page is
                            // asked for again with the same number.
                            page++;
                            hasMorePages = true;
                        }
                    } else {
                        // The dialog appears only when nothing is listed, so a failure on a later
                        // page only stops paging.
                        if (orders.size() < 1)
                            utilities.dialogOK(context, "", jsonObject.getString("message"), "Ok", false);
                        hasMorePages = false;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };
        // Reads the service directory from the session without a null check, so callers must
        // already have the URLs loaded.
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "my-orders", onTaskCompleted, param, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the shared drawer menu, giving add_req a plus icon and hiding the cart and profile
        // items.
        inflater.inflate(R.menu.my_drawer, menu);
        menu.findItem(R.id.add_req).setIcon(R.drawable.pluss);
        menu.findItem(R.id.add_cart).setVisible(false);
        menu.findItem(R.id.edit_profile).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_orders, container, false);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.add_req:
                String oTag = "PurchaseHardware";
                fragment = new PurchaseHardware();
                showFragment(fragment, oTag);
                break;

            default: {

            }
            break;
        }
        // Returns the superclass result for every item, including add_req after its fragment is
        // shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is live only while the fragment
        // is resumed.
        context.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("accepted_completed");
        // A new receiver is made on each resume and replaces the one onPause unregistered.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Log.i(this.getClass().getName(), "request_accept_completed");
                    // Resetting to page 1 makes the response replace the list rather than append
                    // to it.
                    page = 1;
                    RequestPost();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        context.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Restarts paging for a recreated view. context is set next because the toolbar, dialogs
        // and requests use it.
        page = 1;
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        initToolbar();
        initrecyclerView();
        dispOrdersList();
    }
}
