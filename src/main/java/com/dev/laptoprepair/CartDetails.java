/*
 * Shows the user's cart together with the delivery details passed in as fragment arguments, and
 * places an order from them. onCreate copies the argument strings into fields. onViewCreated then
 * binds the views, sets up the action bar and posts to the cart-item-list endpoint, whose response
 * fills cartItems, total and the list adapter. The checkout button sends those fields plus the
 * cart ids to create-order, so checkout depends on the cart response having arrived; before that
 * cartItems is empty and total is 0. Context and session are set only in onViewCreated, and both
 * request callbacks use them.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.CartListAdapterDetails;
import com.dev.laptoprepair.dto.CartItemListDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartDetails extends BaseFragment implements View.OnClickListener, AppConstants {

    Utilities utilities;
    AppSession session;
    Context context;

    View rootView;
    RecyclerView cartRecyclerView;
    CartListAdapterDetails cartAdapter;
    Button checkoutButton;
    public TextView tvamountpayable;

    /**
     * Replaced as a whole by each cart-list response rather than appended to; its order is the
     * order of cart ids sent at checkout.
     */
    ArrayList<CartItemListDTO> cartItems = new ArrayList<>();

    /**
     * Read as an integer from the cart response's total field and sent back unchanged as the order
     * total; stays 0 if the cart request fails or reports no success.
     */
    int total = 0;
    private TextView nameText;
    private TextView emailText;
    public TextView tv_no_record;
    private TextView mobileText;

    /**
     * Start as empty strings, but onCreate overwrites them with Bundle.getString results, which
     * are null for keys the arguments lack.
     */
    private String customerName = "", mobileNumber = "", address = "", comment = "", countryId = "", stateId = "", cityId = "";


    @Override
    public void onClick(View view) {
        // Only the checkout button registers this fragment as its listener, in initView.
        switch (view.getId()) {
            case R.id.b_checkout:
                Checkout();
                break;
        }
    }


    private void Checkout() {

        // On success the stored cart count is reset to "0" so other screens see an empty cart; the
        // server's message is shown in both branches, and a response that is not JSON or lacks
        // success or message is only logged.
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("success").equals("true")) {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                        session.setCartCount("0");
                        // Only while this screen is still shown; a user who left it has moved on.
                        if (getActivity() != null) {
                            // Three back presses in a row, taking the user past this screen and
                            // the screens pushed before it.
                            getActivity().onBackPressed();
                            getActivity().onBackPressed();
                            getActivity().onBackPressed();
                        }
                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Cart ids are collected into a JSON array and sent as its text form, so two items yield a
        // single parameter holding a two-element array.
        JSONArray array = new JSONArray();
        for (int i = 0; i < cartItems.size(); i++) {
            array.put(cartItems.get(i).getCartId());
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("cart_ids", "" + array);
        // These payment and status values are the same constants on every checkout.
        parameters.put("payment_status", "success");
        parameters.put("total", "" + total);
        parameters.put("transaction_id", "1");
        parameters.put("transaction_detail", "1");
        parameters.put("status", "pending");
        parameters.put("name", customerName);
        parameters.put("mobile_number", mobileNumber);
        parameters.put("address", address);
        parameters.put("comment", comment);
        parameters.put("country_id", countryId);
        parameters.put("state_id", stateId);
        parameters.put("city_id", cityId);

        // The endpoint path is appended to the web-service directory held in the session, the same
        // way the cart-list URL is built.
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, getActivity(), session.getUrls().getResult().getWebServiceDirectory() + "create-order", listener, parameters, true);

    }


    /**
     * Concatenates text rather than adding numbers: with draws 1 and 42 it builds "ORDER_Demo" +
     * 20000 + 42, giving ORDER_Demo2000042; the Random is seeded from the current time.
     */
    private String initOrderId() {
        Random r = new Random(System.currentTimeMillis());
        return "ORDER_Demo" + (1 + r.nextInt(2)) * 10000 + r.nextInt(10000);
    }


    /**
     * Casts both context and getActivity() to DashboardActivity, so this fragment must be hosted
     * there, and it must run after context is set in onViewCreated.
     */
    private void initToolbar() {

        ActionBar actionbar = ((DashboardActivity) context).getSupportActionBar();
        actionbar.show();
        ((DashboardActivity) getActivity()).createBackButton("Cart Details");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionbar.setBackgroundDrawable(colorDrawable);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionbar.setDisplayShowTitleEnabled(false);

    }

    /**
     * Must run before RequestPost, because its callback changes the visibility of the views found
     * here; the header texts come from the arguments read in onCreate.
     */
    private void initView() {

        nameText = (TextView) rootView.findViewById(R.id.tv_firstName);
        emailText = (TextView) rootView.findViewById(R.id.tv_emails_);
        mobileText = (TextView) rootView.findViewById(R.id.tv_mobile_);

        nameText.setText(customerName);
        emailText.setText(address);
        mobileText.setText(mobileNumber);

        CardView cv_totle = (CardView) rootView.findViewById(R.id.cv_totle);
        LinearLayout ll_checkout = (LinearLayout) rootView.findViewById(R.id.ll_checkout);

        cartRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_card);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);

        cartRecyclerView.setLayoutManager(layoutManager);
        checkoutButton = (Button) rootView.findViewById(R.id.b_checkout);
        checkoutButton.setOnClickListener(this);

        tvamountpayable = (TextView) rootView.findViewById(R.id.tv_amount_payable);

        tv_no_record = (TextView) rootView.findViewById(R.id.tv_no_record);
    }


    /**
     * Swaps the dashboard container to a Checkout fragment and records the swap on the back stack,
     * so pressing back returns to this screen.
     */
    private void pay() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.containerdashboard, new Checkout(), "Checkout");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Posts an empty parameter map to the given URL. A success response must carry an integer
     * total and a result array of cart items; any success value other than the string true hides
     * the list, amount and checkout button and shows an empty-cart message.
     */
    public void RequestPost(String url) {


        String auth = "Bearer " + session.getUser().getToken();

        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                try {

                    JSONObject object = new JSONObject(response);
                    if (object.getString("success").equals("true")) {

                        cartRecyclerView.setVisibility(View.VISIBLE);
                        tvamountpayable.setVisibility(View.VISIBLE);
                        checkoutButton.setVisibility(View.VISIBLE);
                        tv_no_record.setVisibility(View.GONE);


                        Gson gson = new Gson();
                        // getInt throws if total is missing or not numeric; the catch then only
                        // logs, after the views were already made visible, and cartItems and the
                        // adapter keep their previous contents.
                        total = object.getInt("total");
                        // The anonymous TypeToken keeps the generic list type at runtime so Gson
                        // builds CartItemListDTO elements instead of plain maps.
                        cartItems = gson.fromJson(object.getJSONArray("result").toString(), new TypeToken<ArrayList<CartItemListDTO>>() {
                        }.getType());
                        cartAdapter = new CartListAdapterDetails(context, cartItems);
                        cartRecyclerView.setAdapter(cartAdapter);

                        tvamountpayable.setText("Amount Payable : " + total + " Rs.");

                    } else {

                        cartRecyclerView.setVisibility(View.GONE);
                        tvamountpayable.setVisibility(View.GONE);
                        checkoutButton.setVisibility(View.GONE);
                        tv_no_record.setVisibility(View.VISIBLE);
                        tv_no_record.setText("Cart is empty");

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        HashMap<String, String> parameters = new HashMap<>();

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, getActivity(), url, listener, parameters, true);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them every field keeps its empty-string default.
        Bundle bundle = getArguments();
        if (bundle != null) {

            try {

                customerName = bundle.getString("name");
                mobileNumber = bundle.getString("mobile_number");
                address = bundle.getString("address");
                comment = bundle.getString("comment");
                String latitude = bundle.getString("latitude");
                String longitude = bundle.getString("longitude");
                countryId = bundle.getString("country_id");
                stateId = bundle.getString("state_id");
                cityId = bundle.getString("city_id");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.cart_details1, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity serves as context; it and session must be set before initView,
        // initToolbar and either request run.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        initView();
        initToolbar();

        // The cart request is made only when the session holds the URL set; otherwise a
        // network-error dialog appears and the list, total and checkout data stay empty.
        if (session.getUrls() != null && session.getUrls().getResult() != null) {
            RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "cart-item-list");
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }


    }
}
