/*
 * Shows the signed-in user's cart as a list with a payable total, and lets the user change
 * quantities, delete items and move on to checkout. onViewCreated sets up the views and the action
 * bar, then posts to cart-item-list; its listener fills cartItems, totalAmount and the adapter.
 * The plus, minus and delete callbacks handed to the adapter change cartItems locally first. They
 * then send edit-cart or remove-cart, whose replies overwrite totalAmount with the server's
 * figure. Every request builds its URL from the web service directory cached in AppSession, so
 * that data must be present.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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
import com.dev.laptoprepair.Adaptor.CartListAdapter;
import com.dev.laptoprepair.dto.CartItemListDTO;
import com.dev.laptoprepair.util.AlertResponseListener;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart extends BaseFragment implements View.OnClickListener, AppConstants {
    View rootView;
    Context context;
    Utilities utilities;
    AppSession appSession;

   LinearLayout checkoutLayout;
    RecyclerView recyclerView;
    CardView totalCard;
    CartListAdapter cartListAdapter;
    Button checkoutButton;
    public TextView tvamountpayable, tv_no_record;
    /**
     * Replaced wholesale by each list response; the item callbacks change it by adapter position
     * and then refresh the adapter.
     */
    ArrayList<CartItemListDTO> cartItems = new ArrayList<>();
    /**
     * Payable total as last reported by the server: first the list reply's total, then the result
     * of each edit or delete reply.
     */
    int totalAmount=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cart, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView();
        initToolbar();
        // Without cached URLs the list cannot be requested, so a network error dialog is shown
        // instead.
        if(appSession.getUrls()!=null && appSession.getUrls().getResult()!=null) {
            String url = appSession.getUrls().getResult().getWebServiceDirectory() + "cart-item-list";
            RequestPost(url);
        }else{
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    private void initToolbar() {
        ActionBar actionBar;
        // The cast requires a DashboardActivity host; its createBackButton and
        // setNavigationIconColor helpers receive the cart title and icon setting.
        actionBar=((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity)getActivity()).createBackButton(getResources().getString(R.string.title_cart));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
       actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity)getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        totalCard=rootView.findViewById(R.id.cv_totle);
        checkoutLayout = (LinearLayout) rootView.findViewById(R.id.ll_checkout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_card);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        checkoutButton = rootView.findViewById(R.id.b_checkout);
        checkoutButton.setOnClickListener(this);
        tvamountpayable = rootView.findViewById(R.id.tv_amount_payable);
        tv_no_record = rootView.findViewById(R.id.tv_no_record);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.b_checkout:
                // The checkout button leads to the CartNext screen in the dashboard container, not
                // to create-order directly.
                replaceFragmentWithBack(R.id.containerdashboard, new CartNext(), "CartNext", "Cart");
                break;

        }
    }

    /**
     * Swaps in the Checkout fragment and adds the transaction to the back stack, so back returns
     * to this cart.
     */
    private void pay() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerdashboard, new Checkout(), "Checkout");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void RequestPost(String url) {

        String Bearer = "Bearer " + appSession.getUser().getToken();

        OnTaskCompleted listener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A success reply shows the list, the total and the checkout button; any other
                    // reply is treated as an empty cart, hiding them and showing the empty
                    // message.
                    if (jsonObject.getString("success").equals("true")) {
                        recyclerView.setVisibility(View.VISIBLE);
                        tvamountpayable.setVisibility(View.VISIBLE);
                        checkoutButton.setVisibility(View.VISIBLE);

                        tv_no_record.setVisibility(View.GONE);

                        Gson gson = new Gson();
                        totalAmount = jsonObject.getInt("total");
                        cartItems = gson.fromJson(jsonObject.getJSONArray("result").toString(),
                                new TypeToken<ArrayList<CartItemListDTO>>() {
                                }.getType());
                        // A new adapter is created on every list response, holding the plus, minus
                        // and delete callbacks below.
                        cartListAdapter = new CartListAdapter(context, cartItems, onClickPlus, onClickMinus, onClickDelete);
                        recyclerView.setAdapter(cartListAdapter);

                        // For example a total of 1500 is shown as "Amount Payable : 1500 Rs.".
                        tvamountpayable.setText("Amount Payable : " + totalAmount +" Rs.");


                    } else {

                        recyclerView.setVisibility(View.GONE);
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
        Map<String, String> parms = new HashMap<String, String>();
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, getActivity(), url, listener, parms, true);
    }
    /**
     * Each callback receives the adapter position of the tapped row and indexes cartItems with it.
     */
    private OnItemClickListener.OnItemClickCallback onClickPlus = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

            Log.i(getClass().getName(), "item click plus " + position);
            // Quantity is capped at 200: a row at 200 ignores further taps, while a row at 3
            // becomes 4 locally and "4" is sent to edit-cart.
            int noOfProducts = cartItems.get(position).getNoOfProducts();
          if (noOfProducts < 200) {
              cartItems.get(position).setNoOfProducts(noOfProducts+1);
              cartListAdapter.notifyDataSetChanged();
              editCart(cartItems.get(position).getCartId().toString(), cartItems.get(position).getNoOfProducts()+"");
              // This redraws the old total; the new figure appears only when the edit-cart reply
              // sets totalAmount.
              tvamountpayable.setText("Amount Payable : " + totalAmount + " Rs.");
              Log.i(">>>>>>>", "TOTAL " + totalAmount);

            }
        }

        @Override
        public void onItemClicked(View view, Object obj) {

        }
    };
    private OnItemClickListener.OnItemClickCallback onClickMinus = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            Log.i(getClass().getName(), "item click minus " + position);
            int noOfProducts = cartItems.get(position).getNoOfProducts();
            // This button never lowers a quantity below 1; removing an item goes through delete
            // instead.
            if (noOfProducts > 1) {
                cartItems.get(position).setNoOfProducts(noOfProducts-1);
                cartListAdapter.notifyDataSetChanged();
                editCart(cartItems.get(position).getCartId().toString(), cartItems.get(position).getNoOfProducts()+"");
                tvamountpayable.setText("Amount Payable : " + totalAmount + " Rs.");
            }
        }

        @Override
        public void onItemClicked(View view, Object obj) {

        }
    };
    private OnItemClickListener.OnItemClickCallback onClickDelete = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            Log.i(getClass().getName(), "item click delete " + position);
            AlertResponseListener alertResponseListener=new AlertResponseListener() {
                @Override
                public void isOk(boolean isOk) {
                    if(isOk){
                       // The cart id is read before remove, because removing shifts every later
                       // position and the index would then point at another item.
                       deleteItem(cartItems.get(position).getCartId().toString());
                        cartItems.remove(position);
                        cartListAdapter.notifyDataSetChanged();
                    }
                }
            };
            // Deletion happens only through this confirmation; a negative answer leaves both the
            // row and the server untouched.
            utilities.dialogAlert(context,"Cart", "Are you sure want to delete?",alertResponseListener);
        }

        @Override
        public void onItemClicked(View view, Object obj) {

        }
    };
   /**
    * Places an order for every item currently in cartItems: their cart ids go as a JSON array
    * string, with totalAmount and fixed payment and status values.
    */
   private void Checkout() {

        OnTaskCompleted listener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // On success the stored cart count is reset to "0" and the back stack is
                        // popped, leaving the cart screen.
                        appSession.setCartCount("0");
                        getActivity().onBackPressed();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        JSONArray cartArray = new JSONArray();
        for(int i=0 ;i<cartItems.size();i++){
            cartArray.put(cartItems.get(i).getCartId());
        }

        Map<String, String> parms = new HashMap<String, String>();
        // The JSON array of ids is sent as its string form, such as [5,9] for two items.
        parms.put("cart_ids", cartArray +"");
        parms.put("payment_status", "success");
        parms.put("total",totalAmount +"");
        parms.put("transaction_id", "1");
        parms.put("transaction_detail", "1");
        parms.put("status", "pending");
        parms.put("comment", "hiiiii");
        // Relies on the URLs checked in onViewCreated still being cached.
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, getActivity(), appSession.getUrls().getResult().getWebServiceDirectory()+"create-order", listener, parms, true);
    }

    /**
     * Sends the new quantity for one cart row. The reply's result becomes the whole cart's new
     * total and is redrawn; a failure reply only shows its message and leaves the local quantity
     * as already changed.
     */
    private void editCart(String cartId, String quantity) {

        OnTaskCompleted listener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        // The edit-cart reply's result is an integer total for the cart, not the
                        // row's quantity.
                        totalAmount = jsonObject.getInt("result");
                        tvamountpayable.setText("Amount Payable : " + totalAmount +" Rs.");
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("cart_id", cartId);
        parms.put("quantity", quantity);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, getActivity(), appSession.getUrls().getResult().getWebServiceDirectory()+"edit-cart", listener, parms, true);
    }
    /**
     * onClickDelete removes the row from cartItems right after calling this, and the reply handler
     * tests that local list for emptiness.
     */
    private void deleteItem(String cartId) {
        OnTaskCompleted listener = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        totalAmount = jsonObject.getInt("result");
                        tvamountpayable.setText("Amount Payable : " + totalAmount +" Rs.");
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                      // The stored cart count is kept as a string, so it is parsed, lowered by one
                      // and stored back; for example "3" becomes "2".
                      int cartCount=Integer.parseInt(appSession.getCartCount()+"");
                        appSession.setCartCount((cartCount-1)+"");

                        // When no rows remain, every cart view, including the total card and the
                        // checkout layout, is hidden and the empty message is shown.
                        if(cartItems.size()<1){
                            totalCard.setVisibility(View.GONE);
                            checkoutLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            tvamountpayable.setVisibility(View.GONE);
                            checkoutButton.setVisibility(View.GONE);
                            tv_no_record.setVisibility(View.VISIBLE);
                            tv_no_record.setText("Cart is empty");

                        }
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        Map<String, String> parms = new HashMap<String, String>();
        parms.put("cart_id",cartId);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, getActivity(), appSession.getUrls().getResult().getWebServiceDirectory()+"remove-cart", listener, parms, true);
    }

}
