/*
 * Shows a searchable two-column grid of hardware products fetched from the server. It lets a
 * signed-in user open a product's detail screen or add one unit to the cart, and keeps the toolbar
 * cart badge in step with the count the server returns. onCreateView reads a type and category id
 * from the arguments, wires the views and toolbar, then posts both values to the
 * "purchage-hardware" endpoint. A successful reply is parsed with Gson into a ProductListDto and
 * given to a new ProductListAdapter along with two click callbacks. Typing in the search box runs
 * the adapter's filter, whose rows are then read through the static ProductListAdapter.filterList,
 * which the add-to-cart callback also indexes.
 */
package com.dev.laptoprepair;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.laptoprepair.Adaptor.ProductListAdapter;
import com.dev.laptoprepair.dto.ProductListDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.GridSpacingItemDecoration;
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

/**
 * Fragment that is also the TextWatcher of the search box; initView registers it on etSearch.
 */
public class PurchaseHardware extends BaseFragment implements AppConstants, TextWatcher {
    Utilities utilities;
    Context context;
    View rootView;
    private RecyclerView.LayoutManager mLayoutManager;
    RecyclerView recyclerView;
    private EditText etSearch;
    private Button bSearch;
    private ImageView ivLogoHome;
    private Toolbar toolbar;
    private TextView tvTBtitle;
    /**
     * Text of the "success" field from the last product list reply, written in onResponse and read
     * by onTextChanged.
     */
    String success;
    private String page;
    /**
     * Both values are sent as the POST params of the list request; categoryId falls back to ""
     * when the argument is absent, while productType takes whatever getString returns for "type".
     */
    String productType = "";
    String categoryId = "";
    ProductListAdapter productListAdapter;
    ProductListDto productListDto;
    TextView noRecordText;
    /**
     * Cart badge inside the cart item's action view, set in onCreateOptionsMenu and updated after
     * each successful add-to-cart.
     */
    private TextView textView;
    Bundle arguments;
    AppSession appSession;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * A new dialog is created on each RequestPost call, and whichever Volley listener runs
     * dismisses it.
     */
    public ProgressDialog mProgressDialog = null;

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.my_drawer, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem menuItem = menu.findItem(R.id.add_req);
        MenuItem editProfileItem = menu.findItem(R.id.edit_profile);
        MenuItem item = menu.findItem(R.id.add_cart);
        item.setVisible(true);
        // The cart item shows the custom_menu layout as its action view, so its clicks are handled
        // by the listener set on that view below.
        MenuItemCompat.setActionView(item, R.layout.custom_menu);

        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(item);
        textView = (TextView) notifCount.findViewById(R.id.hotlist_hot);

        // Shows the cart count kept in AppSession, which onCreateView creates.
        textView.setText(appSession.getCartCount());

        ImageView imageView = (ImageView) notifCount.findViewById(R.id.hotlist_bell);

        // Guests get a login prompt; other users go to the Cart screen through a back-stack
        // transaction.
        notifCount.setOnClickListener(menuItemClickListener -> {
            if (appSession.getUserType().equals("guest")) {
                utilities.dialogLogin(context, "Please login", "ok");
            } else {
                replaceFragmentWithBack(R.id.containerdashboard, new Cart(), "Cart", "PurchaseHardware");
            }
        });
        // The shared menu also holds add-request and edit-profile items, which this screen hides.
        menuItem.setVisible(false);
        editProfileItem.setVisible(false);
    }

    /**
     * Only the Object overload acts: it receives the tapped ProductListDto.Result and opens
     * ProductDetails with its name, price, image and id, plus fixed "Not Available" text for
     * description and manufacturer.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

        }

        @Override
        public void onItemClicked(View view, Object object) {
            Fragment fragment;
            Bundle bundle = new Bundle();
            ProductListDto.Result result = (ProductListDto.Result) object;
            bundle.putString("name", result.getProductName());
            // Concatenating with "" turns whatever getProductPrice returns into its string form.
            bundle.putString("rate", "" + result.getProductPrice());
            bundle.putString("description", "Not Available");
            bundle.putString("manufacturer", "Not Available");
            bundle.putString("request_image", result.getProductImage());
            bundle.putString("product_id", result.getId().toString());


            fragment = new ProductDetails();
            fragment.setArguments(bundle);
            replaceFragmentWithBack(R.id.containerdashboard, fragment, "ProductDetails", "Product");
        }


    };
    /**
     * The int passed here is used as an index into the rows shown (ProductListAdapter.filterList). Guests get a
     * login prompt, and nothing is sent unless the network is up and the service URLs are loaded.
     */
    private OnItemClickListener.OnItemClickCallback onClickAddToCart = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int data) {
            if (appSession.getUserType().equals("guest")) {
                utilities.dialogLogin(context, "Please login", "ok");
            } else {
                Log.i(getClass().getName(), "item click Add To Cart " + data);
                String product_id = ProductListAdapter.filterList.get(data).getId().toString();
                if (utilities.isNetworkAvailable()) {
                    if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                        addToCartAPI(product_id);
                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }
            }

        }

        @Override
        public void onItemClicked(View view, Object object) {

        }
    };

    /**
     * Posts the product id with a fixed quantity of "1" to the service's "add-to-cart" path; it
     * needs appSession.getUrls().getResult() to be non-null, which both callers check first.
     */
    private void addToCartAPI(String product_id) {

        OnTaskCompleted callBack = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // On "true" the reply's result field becomes the new cart count in the session
                    // and on the badge; the message is shown in either case.
                    if (object.getString("success").equals("true")) {
                        appSession.setCartCount(object.getString("result"));
                        textView.setText(object.getString("result"));
                        utilities.dialogOK(getActivity(), "", object.getString("message"), "Ok", false);
                    } else
                        utilities.dialogOK(getActivity(), "", object.getString("message"), "Ok", false);


                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks a read key, is only logged; no dialog
                    // appears.
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> valueMap = new HashMap();
        valueMap.put("product_id", product_id);
        valueMap.put("quantity", "1");

        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "add-to-cart", callBack, valueMap, true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arguments = new Bundle();
        // getArguments may return null, in which case productType and categoryId keep their ""
        // defaults.
        arguments = getArguments();
        if (arguments != null) {
            productType = arguments.getString("type");
            categoryId = arguments.getString("category_id", "");
        }
        rootView = inflater.inflate(R.layout.product, container, false);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        // context, utilities and appSession must be set before these calls: initToolbar casts
        // context to DashboardActivity, and dispProductList uses utilities and appSession.
        initView(rootView);
        initToolbar();
        initrecyclerGridView();
        dispProductList();
        return rootView;
    }

    /**
     * Starts the list request only when the network is up and service URLs are loaded; offline it
     * shows the network error dialog, and with no URLs it does nothing.
     */
    private void dispProductList() {
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                RequestPost(appSession.getUrls().getResult().getWebServiceDirectory() + "purchage-hardware");
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    private void initToolbar() {
        // The host activity must be a DashboardActivity, or this cast throws ClassCastException.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();

        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_laptop_accessories));

        int colorCode = getResources().getColor(R.color.colorPrimary);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(colorCode);
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        // The default action bar title is hidden; the screen title string is passed to
        // createBackButton instead.
        actionBar.setDisplayShowTitleEnabled(false);

    }

    private void initView(View rootView) {
        noRecordText = rootView.findViewById(R.id.tv_no_record);
        // The toolbar and home logo belong to the activity's layout, so they are looked up there
        // rather than in rootView.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_dashboard);
        tvTBtitle = (TextView) toolbar.findViewById(R.id.toolbar_title_dashboard);
        ivLogoHome = (ImageView) getActivity().findViewById(R.id.iv_logohome);
        recyclerView = rootView.findViewById(R.id.recyclerView_product);
        etSearch = rootView.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);
        bSearch = rootView.findViewById(R.id.b_search);
        bSearch.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));

    }

    private void initrecyclerGridView() {
        List<String> listString = new ArrayList();
        // Two columns; the decoration is given the same span count of 2.
        mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 10, false));

    }

    public void RequestPost(String url) {
        // Non-cancelable loader that onResponse and onErrorResponse dismiss.
        mProgressDialog = ProgressDialog.show(context, null, null);
        mProgressDialog.setContentView(R.layout.progress_loader);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setCancelable(false);

        // POST, so that getParams below (type and category id) is sent.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        Log.i("purchase hardware ", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Stored so that onTextChanged only filters once a list has arrived
                            // with success "true".
                            success = jsonObject.getString("success");
                            if (success.equals("true")) {
                                if (mProgressDialog != null) {
                                    if (mProgressDialog.isShowing()) {
                                    }
                                }
                                recyclerView.setVisibility(View.VISIBLE);
                                noRecordText.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                // response is already a String, so toString returns the same text.
                                productListDto = gson.fromJson(response.toString(), ProductListDto.class);
                                // A new adapter is made on each successful load, with the result
                                // list passed as both of its list arguments.
                                productListAdapter = new ProductListAdapter(productListDto.getResult(), productListDto.getResult(), getActivity(), onItemClickCallback, onClickAddToCart);
                                recyclerView.setAdapter(productListAdapter);

                            } else {
                                // Any success value other than "true" shows the empty-state text
                                // instead of the grid.
                                noRecordText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                // Network and server errors are shown as the VolleyError's own text in a long
                // toast.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", productType);
                params.put("category_id", categoryId);
                return params;
            }
        };
        // A new request queue is created for each list request.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(request);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.add_cart: {
                // Guests get a login prompt; anyone else opens the Cart screen with a back-stack
                // entry.
                if (appSession.getUserType().equals("guest")) {
                    utilities.dialogLogin(context, "Please login", "ok");
                } else if (appSession.getUserType().equals("guest")) {
                    utilities.dialogLogin(context, "Please login", "ok");
                } else {
                    replaceFragmentWithBack(R.id.containerdashboard, new Cart(), "Cart", "Product");
                }
            }
            break;
        }

        // The superclass result is returned for every item, including add_cart after it has been
        // handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // success stays null until the product list has been loaded
        if ("true".equals(success)) {
            // The query is lower-cased before it reaches the adapter's filter.
            String text = s.toString().toLowerCase();
            // The filter runs in the background; the views follow its result once it is published.
            productListAdapter.getFilter().filter(text, found -> {
                // An empty query always shows the grid; a non-empty one shows it only if
                // filterList holds at least one row, e.g. a query matching nothing leaves
                // filterList empty and shows the no-record text.
                if (s.length() > 0) {
                    if (ProductListAdapter.filterList != null && ProductListAdapter.filterList.size() > 0) {
                        noRecordText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        noRecordText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    noRecordText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });


        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
