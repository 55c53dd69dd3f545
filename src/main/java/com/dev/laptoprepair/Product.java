/*
 * A fragment that shows the products of one category in a two-column grid, with a search box and a
 * cart badge in the toolbar. onCreateView reads type, category_id and categoryName from its
 * arguments and builds the views. It titles the toolbar with the category name, sets up the grid,
 * and then posts type, category_id and brand_id "0" to the "sub-categories" endpoint through
 * Volley. A successful response is parsed into ProductListDto and bound to a ProductListAdapter;
 * otherwise the no-record text is shown. successFlag is shared between that response and the
 * search watcher, which filters the adapter only after a successful load. Tapping a product opens
 * ProductDetails. Its add-to-cart button posts the product id with quantity 1, then updates the
 * session cart count and the badge.
 */
package com.dev.laptoprepair;

import android.content.Context;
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

public class Product extends BaseFragment implements AppConstants,TextWatcher {
    Context context;
    Utilities utilities;
    RecyclerView productRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    AppSession appSession;
    ProductListDto productListDto;
    /**
     * Holds the last "success" string from the product response. It is assigned before the adapter
     * is built, and onTextChanged filters only when it is "true". That order keeps the search from
     * touching productListAdapter before it exists.
     */
    String successFlag;
    /**
     * These keep "" only when no arguments bundle is given. Bundle.getString returns null for an
     * absent key, so a bundle missing a key leaves null here.
     */
    String productType="";
    String categoryId="";
    Bundle arguments;
    TextView cartCountView,noRecordText;
    private TextView tvTBtitle;
    private ImageView ivLogoHome;
    private Toolbar toolbar;
    private EditText etSearch;
    private Button bSearch;
    ProductListAdapter productListAdapter;String categoryName="";
    private String page;
    View rootView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Required so that onCreateOptionsMenu is called and the cart badge is built.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);


    }
    @Override
    public  void onViewCreated(View view, @Nullable Bundle savedInstanceState) {


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        arguments = new Bundle();
        arguments=getArguments();
        // Arguments are read before any view setup, because initToolbar uses categoryName and the
        // request uses type and category_id.
        if (arguments != null){
            productType=arguments.getString("type");
            categoryId=arguments.getString("category_id");
            categoryName=arguments.getString("categoryName");
        }
        // All setup runs here rather than in onViewCreated. initView must come before the grid
        // setup, since the grid setup uses productRecyclerView. The fetch comes last so the views
        // exist when the response arrives.
        rootView = inflater.inflate(R.layout.product, container, false);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(rootView);
        initToolbar();
        initrecyclerGridView();
        dispProductList();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_drawer, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item_add_req = menu.findItem(R.id.add_req);
        MenuItem item_edit_profile = menu.findItem(R.id.edit_profile);
        MenuItem item_cart = menu.findItem(R.id.add_cart);
        item_cart.setVisible(true);
        // The cart item uses a custom action view. Taps on it reach the click listener below, not
        // onOptionsItemSelected.
        MenuItemCompat.setActionView(item_cart, R.layout.custom_menu);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(item_cart);
        cartCountView =  notifCount.findViewById(R.id.hotlist_hot);
        // The badge starts from the count stored in the session; addToCartAPI updates both later.
        cartCountView.setText(appSession.getCartCount());
        ImageView hotCount =  notifCount.findViewById(R.id.hotlist_bell);
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest users get a login dialog. Any other user type replaces the dashboard
                // container with Cart, with back navigation.
                if(appSession.getUserType().equals("guest"))
                {
                    utilities.dialogLogin(context, "Please login", "ok");
                }
                else
                {
                    replaceFragmentWithBack(R.id.containerdashboard, new Cart(), "Cart", "Product");
                }

            }
        });
        item_add_req.setVisible(false);
        item_edit_profile.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


        }

        return super.onOptionsItemSelected(item);
    }


    private void dispProductList()
    {
        if (utilities.isNetworkAvailable())
        {
            if (appSession.getUrls() != null && (appSession.getUrls()
                    .getResult() != null))
            {
                // For example, a directory of ".../api/" gives the URL ".../api/sub-categories".
                RequestPost(appSession.getUrls().getResult().getWebServiceDirectory()+"sub-categories");
            }

        } else {
            utilities.dialogOK(context, "", context.getResources()
                    .getString(R.string.network_error), "ok", false);
        }
    }

    private void initToolbar() {
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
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

    private void initView(View rootView) {

        noRecordText = (TextView) rootView.findViewById(R.id.tv_no_record);
        // The toolbar and logo are looked up in the activity's layout, not the fragment's, so they
        // depend on the DashboardActivity layout.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_dashboard);
        tvTBtitle = (TextView) toolbar.findViewById(R.id.toolbar_title_dashboard);
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);
        productRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_product);
        etSearch = (EditText) rootView.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);
        bSearch = rootView.findViewById(R.id.b_search);
        // Typeface.createFromAsset throws a RuntimeException if the font file is missing from
        // assets.
        bSearch.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf"));
    }
    private void initrecyclerGridView() {

        final List<ProductListDto> productListDtos = new ArrayList<>();
        // The grid uses two columns, and the spacing decoration is given the same span count of 2.
        mLayoutManager = new GridLayoutManager(context, 2);

        productRecyclerView.setLayoutManager(mLayoutManager);
        productRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 10, false));
    }


    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {


        @Override
        public void onItemClicked(View view, int position) {

        }

        @Override
        public void onItemClicked(View view, Object object) {

            // The clicked object must be a ProductListDto.Result, or the cast throws
            // ClassCastException. Description and manufacturer are always "Not Available". The
            // price becomes text, so 250 is stored as "250". The id is converted with toString, so
            // a null id throws.
            Bundle arguments = new Bundle();
            ProductListDto.Result result = (ProductListDto.Result)object;
            arguments.putString("name", result.getProductName());
            arguments.putString("rate", result.getProductPrice() + "");
            arguments.putString("description", "Not Available");
            arguments.putString("manufacturer", "Not Available");
            arguments.putString("request_image", result.getProductImage());
            arguments.putString("product_id", result.getId().toString());
            Fragment productDetails = new ProductDetails();
            productDetails.setArguments(arguments);
            replaceFragmentWithBack(R.id.containerdashboard, productDetails, "ProductDetails", "Product");
        }
    };

    public void RequestPost(String url) {

        // A Volley StringRequest posts form fields. getParams supplies the body, and the response
        // callback runs on the main thread, so it can update views directly.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Subcategories_Product",response);
                try {
                    JSONObject jsonRootObject = new JSONObject(response);

                    // getString throws JSONException when "success" is missing. The exception is
                    // caught below, which leaves successFlag unchanged and both views as they
                    // were.
                    successFlag = jsonRootObject.getString("success");
                    if (successFlag.equals("true")) {
                        productRecyclerView.setVisibility(View.VISIBLE);
                        noRecordText.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        // The whole response is parsed a second time, this time into
                        // ProductListDto. Its result list is passed to the adapter in both list
                        // arguments.
                        productListDto = gson.fromJson(response.toString(), ProductListDto.class);
                        productListAdapter = new ProductListAdapter(productListDto.getResult(),productListDto.getResult(),getActivity(), onItemClickCallback,onClickAddToCart);
                        productRecyclerView.setAdapter(productListAdapter);
                    } else {
                        noRecordText.setVisibility(View.VISIBLE);
                        productRecyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // brand_id is always "0". type and category_id come from the fragment arguments.
                params.put("type", productType);
                params.put("category_id", categoryId);
                params.put("brand_id", "0");
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    private OnItemClickListener.OnItemClickCallback onClickAddToCart = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

            // Guests are asked to log in, and no request is made for them.
            if(appSession.getUserType().equals("guest"))
            {
                utilities.dialogLogin(context, "Please login", "ok");
            }
            else
            {
                Log.i(getClass().getName(), "item click Add To Cart " + position);
                // The position indexes the rows shown, which the search may have narrowed.
                String productId = ProductListAdapter.filterList.get(position).getId().toString();
                // As with the product list, no network gives a network_error dialog, and missing
                // stored URLs make the tap do nothing.
                if (utilities.isNetworkAvailable()) {
                    if (appSession.getUrls() != null && (appSession.getUrls()
                            .getResult() != null)) {
                        addToCartAPI(productId);
                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources()
                            .getString(R.string.network_error), "ok", false);
                }
            }
        }

        @Override
        public void onItemClicked(View view, Object object) {

        }
    };

    private void addToCartAPI(String productId) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getString("success").equals("true")) {
                        // On success, "result" carries the new cart count. It is saved to the
                        // session so that a rebuilt menu shows it, and it is written to the badge
                        // built in onCreateOptionsMenu.
                        appSession.setCartCount(jsonObj.getString("result"));
                        cartCountView.setText(jsonObj.getString("result"));
                        utilities.dialogOK(getActivity(), "", jsonObj.getString("message"), "Ok", false);

                    } else {
                        utilities.dialogOK(getActivity(), "", jsonObj.getString("message"), "Ok", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap();
        params.put("product_id", productId);
        // Each tap adds exactly one unit.
        params.put("quantity", "1");
        new HttpRequestHandler()
                .makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory()
                        + "add-to-cart", onTaskCompleted, params, true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Filtering runs only after a successful load. The query is lowercased before it is passed
        // to the adapter's filter.
        if ("true".equals(successFlag)) {
            // The filter runs in the background; the views follow its result once it is published.
            productListAdapter.getFilter().filter(charSequence.toString().toLowerCase(), found -> {
                // An empty query always shows the grid. A non-empty query shows the no-record text
                // when filterList is null or empty, for example a search for "xyz" that matches no
                // product.
                if (charSequence.length() > 0) {
                    if (ProductListAdapter.filterList != null && ProductListAdapter.filterList.size() > 0) {
                        noRecordText.setVisibility(View.GONE);
                        productRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        noRecordText.setVisibility(View.VISIBLE);
                        productRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    noRecordText.setVisibility(View.GONE);
                    productRecyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
