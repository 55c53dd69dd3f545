/*
 * Shows one product's details inside the dashboard and lets a signed-in user add it to the cart.
 * Once the view exists, the fragment sets up its context, helpers and session, then binds views
 * and restyles the activity's action bar. It then posts the product id to the product-detail
 * endpoint and fills the text and image views from the parsed reply. The options menu holds a cart
 * badge whose text view is kept in a field, so a successful add-to-cart can update both the stored
 * count and the badge. Guests get a login prompt instead of cart actions.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.ProductDetailDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails extends BaseFragment implements View.OnClickListener, AppConstants {

    /**
     * Copied from the fragment arguments in onCreateView; here they only reach the log line at the
     * end of onViewCreated.
     */
    String name, rate, manufacturer, description, requestImage;
    Bundle arguments;
    /**
     * Read from the arguments under product_id and sent as the product_id parameter of both the
     * detail and the add-to-cart requests, so it stays null when no arguments were given.
     */
    String productId;
    Context context;
    /**
     * Filled by Gson from the whole detail reply; every field read goes through getResult().
     */
    ProductDetailDto productDetail;
    AppSession session;
    Utilities utilities;
    private ImageView ivProductImage, ivLogoHome;
    private TextView tvProductName, tvProductDescription, tvProductRate, tvProductManufacturer, tvTBtitle, tvaddtocart, tvbuy;
    private Button bPurchase;
    private Toolbar toolbar;
    /**
     * Badge text inside the cart menu item's action view; assigned in onCreateOptionsMenu and
     * written by the add-to-cart callback.
     */
    private TextView textView;

    /**
     * Posts product_id with a fixed quantity of 1 to the web service directory plus add-to-cart.
     * On success the reply's result value is the new cart count: it is saved in the session and
     * shown on the badge, so a result of 3 makes the badge read 3. The server message is shown in
     * a dialog in both branches.
     */
    private void addToCart() {
        OnTaskCompleted callback = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    if (jObj.getString("success").equals("true")) {
                        session.setCartCount(jObj.getString("result"));
                        textView.setText(jObj.getString("result"));
                        utilities.dialogOK(getActivity(), "", jObj.getString("message"), "Ok", false);
                    } else {
                        utilities.dialogOK(getActivity(), "", jObj.getString("message"), "Ok", false);
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key only prints the trace; no dialog appears
                    // and the stored count is unchanged.
                    e.printStackTrace();
                }
            }
        };
        Map map = new HashMap();
        map.put("product_id", productId);
        map.put("quantity", "1");

        HttpRequestHandler serviceHandler = new HttpRequestHandler();
        // The URL is built from the session's URL set, so the only caller checks that it and its
        // result are present first.
        serviceHandler.makeServerRequest(Request.Method.POST, context, session.getUrls().getResult().getWebServiceDirectory() + "add-to-cart", callback, map, true);
    }

    /**
     * Casts the context to DashboardActivity, so this fragment must be hosted by that activity. It
     * shows the bar in the primary colour with an up arrow and hides the bar's own title, leaving
     * the detail title to the activity's back button.
     */
    private void initToolbar() {

        ActionBar toolbar = ((DashboardActivity) context).getSupportActionBar();
        toolbar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_product_detail));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setBackgroundDrawable(colorDrawable);
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        toolbar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Binds views from the inflated layout, and the toolbar, its title and the home logo from the
     * activity; the purchase button gets the Roboto font from assets.
     */
    private void initView(View rootView) {

        tvProductName = rootView.findViewById(R.id.tv_name_pdet);
        tvProductDescription = rootView.findViewById(R.id.tv_desc_pdet);
        tvProductRate = rootView.findViewById(R.id.tv_rate_pdet);
        tvProductManufacturer = rootView.findViewById(R.id.tv_nameManu_pdet);
        ivProductImage = rootView.findViewById(R.id.iv_image_pdet);
        bPurchase = rootView.findViewById(R.id.b_purchase);
        bPurchase.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));

        toolbar = getActivity().findViewById(R.id.toolbar_dashboard);
        tvTBtitle = toolbar.findViewById(R.id.toolbar_title_dashboard);
        ivLogoHome = getActivity().findViewById(R.id.iv_logohome);

        tvaddtocart = rootView.findViewById(R.id.tv_add_to_cart);
        tvbuy = rootView.findViewById(R.id.tv_buy);

        //click listeners
        bPurchase.setOnClickListener(this);
        // All three views share onClick, which acts only on the add-to-cart id.
        tvaddtocart.setOnClickListener(this);
        tvbuy.setOnClickListener(this);
    }

    /**
     * Posts product_id to the given url. On success it deserialises the reply into productDetail
     * and fills each view whose value is non-null, leaving the layout's default content otherwise.
     * A failure reply shows the server message instead.
     */
    public void RequestPost(String url) {

        OnTaskCompleted callback = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("success").equals("true")) {
                        Gson gson = new Gson();
                        productDetail = gson.fromJson(response.toString(), ProductDetailDto.class);
                        if (productDetail.getResult().getProductName() != null) {
                            tvProductName.setText(utilities.getUpperCaseFirstChar(productDetail.getResult().getProductName()));
                        }
                        if (productDetail.getResult().getProductPrice() != null) {
                            // The price is shown after a fixed prefix, so 1500 becomes Rs. 1500.
                            tvProductRate.setText("Rs. " + productDetail.getResult().getProductPrice());
                        }
                        if (productDetail.getResult().getCategoryName() != null) {
                            // Capitalises the first letter; an empty name stays empty.
                            tvProductManufacturer.setText(utilities.getUpperCaseFirstChar(productDetail.getResult().getCategoryName()));
                        }
                        if (productDetail.getResult().getDescription() != null) {
                            tvProductDescription.setText(productDetail.getResult().getDescription());
                        }
                        if (productDetail.getResult().getProductImage() != null) {

                            // The image URL is the session's product base, a slash and the file
                            // name; a load error falls back to the noimage drawable.
                            Picasso.with(context)
                                    .load(session.getUrls().getResult().getProduct() + "/" + productDetail.getResult().getProductImage()).fit()
                                    .error(R.drawable.noimage)
                                    .into(ivProductImage);

                        } else {
                            // With no image name, the bundled noimage drawable is loaded directly.
                            Picasso.with(context)
                                    .load(R.drawable.noimage)
                                    .fit()
                                    .error(R.drawable.noimage)
                                    .placeholder(R.drawable.noimage)
                                    .into(ivProductImage);
                        }

                    } else {
                        utilities.dialogOK(context, "", jObj.getString("message"), "OK", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", productId);
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, context, url, callback, params, true);
    }

    @Override
    public void onClick(View view) {
        // Guests get a login prompt. Other users also need the session URL set to build the
        // request, otherwise a network error dialog appears.
        switch (view.getId()) {
            case R.id.tv_add_to_cart:
                if (session.getUserType().equals("guest")) {
                    utilities.dialogLogin(context, "Please login", "ok");
                } else if (session.getUrls() != null && session.getUrls().getResult() != null) {
                    addToCart();
                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflates the shared drawer menu, hides the request and edit profile items, and shows the
        // cart item with a custom action view whose count starts from the session value.
        menuInflater.inflate(R.menu.my_drawer, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
        MenuItem req = menu.findItem(R.id.add_req);
        MenuItem editProfile = menu.findItem(R.id.edit_profile);
        MenuItem menuItem = menu.findItem(R.id.add_cart);
        menuItem.setVisible(true);
        MenuItemCompat.setActionView(menuItem, R.layout.custom_menu);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(menuItem);

        textView = notifCount.findViewById(R.id.hotlist_hot);

        textView.setText(session.getCartCount());
        ImageView imageView = notifCount.findViewById(R.id.hotlist_bell);

        // Tapping the badge opens Cart with a back stack entry, or asks guests to log in.
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.getUserType().equals("guest")) {
                    utilities.dialogLogin(context, "Please login", "ok");
                } else {
                    replaceFragmentWithBack(R.id.containerdashboard, new Cart(), "Cart", "ProductDetails");
                }
            }
        });
        req.setVisible(false);
        editProfile.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments every copied field, productId included, stays null.
        arguments = getArguments();
        if (arguments != null) {
            name = arguments.getString("name");
            rate = arguments.getString("rate");
            manufacturer = arguments.getString("manufacturer");
            description = arguments.getString("description");
            requestImage = arguments.getString("request_image");
            productId = arguments.getString("product_id");
        }
        View v = inflater.inflate(R.layout.product_details, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Context, utilities and session are set before initView, initToolbar and the request,
        // which all use them.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        Bundle bundle = new Bundle();
        bundle.putString("type", "product");

        Product product = new Product();
        product.setArguments(bundle);

        initView(view);
        initToolbar();
        // The request is sent only when the session holds the URL set; otherwise a network error
        // dialog is shown.
        if (session.getUrls() != null && session.getUrls().getResult() != null) {
            RequestPost(session.getUrls().getResult().getWebServiceDirectory() + "product-detail");
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }

        Log.i("details", name + " " + rate + " " + manufacturer + " " + description + " " + requestImage);
    }
}
