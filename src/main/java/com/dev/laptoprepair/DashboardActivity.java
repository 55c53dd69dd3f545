/*
 * Runs the app's main screen: a navigation drawer, a toolbar with its own title view, and one
 * fragment container (R.id.containerdashboard) whose content each drawer choice swaps through
 * showFragment. onCreate sets up the session, the exit dialog and the drawer header, shows the
 * Home fragment and, for users who are not guests, asks the server for the cart count. onResume
 * registers a receiver for "edit_task" broadcasts that refresh the header name and picture, and
 * onPause unregisters it, so the two must stay paired. Back and the toolbar home button pop the
 * fragment back stack when it has entries; otherwise Back shows the exit dialog and the home
 * button opens the drawer. Razorpay payment callbacks arrive here, and a success is passed on to a
 * RequestDetail fragment only when that fragment is the one shown.
 */
package com.dev.laptoprepair;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request.Method;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.LaptopRepairApplication;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.android.material.navigation.NavigationView;
import com.razorpay.PaymentResultListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,AppConstants, PaymentResultListener {

    /**
     * Set to this activity in onCreate and used as the Context for requests, dialogs, Picasso and
     * receiver registration.
     */
    Context context;
    Utilities utilities;
    AppSession session;
    /**
     * exitDialog is built once in onCreate by initExitDialog; wishDialog is created in onCreate
     * and filled in by initWishDialog each time that runs.
     */
    Dialog exitDialog, wishDialog;
    private Toolbar toolbar;
    private NavigationView navigationView;
    TextView userNameText;
    ImageView profileImage;
    private DrawerLayout drawer;
    /**
     * A new receiver is created on every onResume and unregistered in onPause, so this always
     * holds the one that is currently registered.
     */
    private BroadcastReceiver mReceiver;
    private TextView mTitle;
    ActionBar actionBar;
    /**
     * Set from the wish dialog's adView container when initWishDialog runs.
     */
    private ViewGroup mContainer;
    /**
     * Visible only while Home is shown; the drawer and profile handlers look it up again and
     * switch it off for other screens.
     */
    private ImageView ivLogoHome;

    /**
     * About Us and Terms share the AboutUs fragment; the "status" argument picks the content:
     * onNavigationItemSelected passes "1" for about and "2" for terms.
     */
    private void aboutUs(String isApp) {
        Fragment openAboutUsFragment = new AboutUs();
        Bundle bundle = new Bundle();
        bundle.putString("status", isApp);
        openAboutUsFragment.setArguments(bundle);
        showFragment(openAboutUsFragment, "AboutUs");
    }

    /**
     * Shown under the tag "AboutUs", the same tag that aboutUs uses.
     */
    private void contactUs() {
        showFragment(new Contact(), "AboutUs");
    }

    /**
     * Called only for guest sessions: it hides the drawer entries that need an account and renames
     * the logout entry to "Login", whose handler then sends the guest back to SplashActivity.
     */
    private void hideItem() {
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.nav_myorder).setVisible(false);
        nav_Menu.findItem(R.id.nav_feedback).setVisible(false);
        nav_Menu.findItem(R.id.nav_my_requests).setVisible(false);
        nav_Menu.findItem(R.id.nav_terms_and_condition).setVisible(false);
        nav_Menu.findItem(R.id.nav_logOut).setTitle("Login");
    }

    /**
     * setSupportActionBar must run before this so getSupportActionBar is not null. Home-as-up
     * makes toolbar icon taps reach onOptionsItemSelected as android.R.id.home, and the built-in
     * title is hidden because mTitle shows the title.
     */
    private void initToolBar() {
        actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Posts an empty parameter map to the web service directory plus "logout". Only a reply whose
     * "success" is "true" clears the session and restarts at SplashActivity; any other reply
     * leaves the user logged in here.
     */
    private void logoutApi() {

        OnTaskCompleted onTaskCompleted = result -> {
            Log.i("count ", result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("success").equals("true")) {

                    Log.i(getClass().getName(), "logout successfully");
                    session.setLoginUser(false);
                    session.setUser(null);
                    Intent intent = new Intent(DashboardActivity.this, SplashActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes this activity's task, so Back from
                    // the splash screen cannot return to the logged-in dashboard.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };

        HashMap<String, String> params = new HashMap<>();
        new HttpRequestHandler().makeServerRequest(Method.POST, context, session.getUrls().getResult().getWebServiceDirectory() + "logout",
                onTaskCompleted, params, false);
    }


    /**
     * Both success and failure replies are read for result.cart_count. "0" is stored when the
     * result or the field is missing.
     */
    private void notificationCount() {
        OnTaskCompleted onTaskCompleted = result -> {

            Log.i("count ", result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("success").equals("true")) {

                    JSONObject object = jsonObject.optJSONObject("result");
                    session.setCartCount("" + (object == null ? 0 : object.optInt("cart_count")));
                } else {
                    JSONObject object = jsonObject.optJSONObject("result");
                    session.setCartCount("" + (object == null ? 0 : object.optInt("cart_count")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };

        // The cart-count call sends no parameters; the server works out the user from the request
        // itself.
        HashMap<String, String> params = new HashMap<>();
        new HttpRequestHandler().makeServerRequest(Method.PUT, context, session.getUrls().getResult().getWebServiceDirectory() + "cart-count",
                onTaskCompleted, params, false);
    }

    /**
     * Opens the Product fragment with type "product", the same argument that the hardware purchase
     * entry passes to PurchaseHardware.
     */
    private void productList() {
        Fragment fragment = new Product();
        Bundle bundle = new Bundle();
        bundle.putString("type", "product");
        fragment.setArguments(bundle);
        showFragment(fragment, "Product");
    }


    /**
     * Shares a plain-text Play Store link built from this app's package name; any exception, such
     * as a failed chooser start, is printed and ignored.
     */
    private void shareVia() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
            String shareSubject = "Laptop Repaire";
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in the container and never adds to the back stack, so the back stack
     * count is left unchanged. commitAllowingStateLoss lets this run after onSaveInstanceState,
     * for example from a network callback, at the cost that the change can be dropped if state is
     * restored.
     */
    private void showFragment(Fragment fragment, String fragmentTag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerdashboard, fragment,
                fragmentTag);
        transaction.commitAllowingStateLoss();
    }

    //Drawer open
    void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * Chooses the back arrow when the fragment back stack has entries and the menu icon otherwise,
     * then rebuilds the options menu. The title is set as a plain String, so its white colour
     * comes from the setTextColor call below.
     */
    public void createBackButton(String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.findFragmentById(R.id.containerdashboard).getTag();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        } else {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.menu));
        }
        supportInvalidateOptionsMenu();

        SpannableString s = new SpannableString(title);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, s.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(s.toString());

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        mTitle.setTypeface(font);
        mTitle.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Like createBackButton but always shows the menu icon, whatever the back stack holds.
     */
    public void createMenuButton(String title) {
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.menu));
        SpannableString s = new SpannableString(title);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, s.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(s.toString());

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        mTitle.setTypeface(font);
        mTitle.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * title and message are not used here. This shows the exitDialog built once in onCreate by
     * initExitDialog, and does nothing if it is already showing.
     */
    public void dialogExit(Context context, String title, String message) {
        if (exitDialog != null && !exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    /**
     * Builds the confirm dialog once; "yes" dismisses it and finishes the activity, "no" only
     * dismisses it. The passed context is the one the Dialog is built on.
     */
    public void initExitDialog(Context context, String title, String message) {
        exitDialog = new Dialog(context);
        Window window = exitDialog.getWindow();
        exitDialog.setCanceledOnTouchOutside(true);                     // check for click on outside most windows provide transparent side areas or padding, if supported close dialog popup
        exitDialog.setContentView(R.layout.dialog_box_confirm);
        window.setType(1000);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
        tv_message.setText("" + message);
        tv_message.setMovementMethod(new ScrollingMovementMethod());
        TextView dialogTitle = (TextView) window.findViewById(R.id.tv_title);
        dialogTitle.setText(title);


        TextView tv_yes = (TextView) window.findViewById(R.id.tv_yes);

        tv_yes.setText(context.getResources().getString(R.string.yes));
        TextView tv_no = (TextView) window.findViewById(R.id.tv_no);
        tv_no.setText(context.getResources().getString(R.string.no));
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();

            }
        });
    }


    /**
     * Needs wishDialog to be non-null already, which onCreate ensures; each call sets the content
     * view again and rebinds the text and buttons.
     */
    public void initWishDialog(Context context, String title, String message) {

        Window window = wishDialog.getWindow();
        wishDialog.setCanceledOnTouchOutside(true);                     // check for click on outside most windows provide transparent side areas or padding, if supported close dialog popup
        wishDialog.setContentView(R.layout.wish_box);
        window.setType(1000);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
        tv_message.setText("" + message);
        tv_message.setMovementMethod(new ScrollingMovementMethod());
        TextView dialogTitle = (TextView) window.findViewById(R.id.tv_title);
        dialogTitle.setText(title);


        TextView tv_yes = (TextView) window.findViewById(R.id.tv_yes);
        // Assigned to the field so the ad container inside the wish layout stays reachable after
        // the method returns.
        mContainer = (ViewGroup) window.findViewById(R.id.adView);

        TextView tv_no = (TextView) window.findViewById(R.id.tv_no);
        tv_no.setText(context.getResources().getString(R.string.no));
        // Both buttons only close the dialog; neither changes any state.
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wishDialog.dismiss();
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wishDialog.dismiss();
            }
        });

        // Reached 400 ms after onResume posted it, when the activity may no longer be able to show
        // windows; any exception from show is ignored.
        try {
            if (wishDialog != null && !wishDialog.isShowing()) {
                wishDialog.show();
            }
        } catch (Exception e) {
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order of handling: an open drawer is closed first, then a non-empty back stack is popped,
     * and only when both are empty is the exit confirmation shown.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            fragmentManager.findFragmentById(R.id.containerdashboard).getTag();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                dialogExit(DashboardActivity.this, getResources().getString(R.string.exit_app), getResources().getString(R.string.exit_app_message));

            }
        }
    }

    /**
     * Order matters: setSupportActionBar must come before initToolBar, and wishDialog must exist
     * before onResume can post initWishDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        context = DashboardActivity.this;
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        toolbar = (Toolbar) findViewById(R.id.toolbar_dashboard);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // wishDialog is created here because initWishDialog only configures an existing dialog.
        wishDialog = new Dialog(context);
        initExitDialog(DashboardActivity.this, getResources().getString(R.string.exit_app), getResources().getString(R.string.exit_app_message));

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Guests are identified only by the session user type string "guest"; the same check gates
        // the header, the profile row, the requests entry, logout and the cart count.
        if (session.getUserType().equals("guest")) {
            hideItem();
        }
        navigationView.setNavigationItemSelectedListener(this);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title_dashboard);
        View headerView = navigationView.getHeaderView(0);
        userNameText = (TextView) headerView.findViewById(R.id.tv_user_name);
        profileImage = (ImageView) headerView.findViewById(R.id.iv_profilePicture);
        if (session.getUserType().equals("guest")) {
            userNameText.setText("Guest");
        } else {
            if (session.getUser().getProfilePicture() != null) {
                // The picture URL is the server's user base URL plus the stored file path; it is
                // cropped to 100x100, and user_image is shown while loading and on error.
                Picasso.with(context).load(session.getUrls().getResult().getUser() + session.getUser().getProfilePicture()).resize(100, 100).centerCrop()
                        .error(R.drawable.user_image).placeholder(R.drawable.user_image).into(profileImage);
            }
            // Capitalises the first letter, e.g. "xyz" becomes "Xyz"; this needs a non-empty first
            // name, since substring(0, 1) throws on an empty string.
            userNameText.setText("" + session.getUser().getFirstName().substring(0, 1).toUpperCase() + session.getUser().getFirstName().substring(1));
        }

        ImageView ivEditProfile = (ImageView) headerView.findViewById(R.id.iv_editprofile);
        ivEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        LinearLayout ll_profilet = (LinearLayout) headerView.findViewById(R.id.ll_profile);
        // Guests get a "Please login" dialog; other users get the drawer closed, the Profile
        // fragment shown and the home logo hidden.
        ll_profilet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.getUserType().equals("guest")) {
                    utilities.dialogOK(context, "", "Please login", "ok", false);
                } else {
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    Fragment fragment = new Profile();
                    showFragment(fragment, "Profile");
                    Log.i(getClass().getName(), "edit profile click ");

                    ivLogoHome = (ImageView) findViewById(R.id.iv_logohome);
                    ivLogoHome.setVisibility(View.GONE);
                }
            }
        });

        //Default
        initToolBar();
        // Home is the default screen; it is shown under the tag "Home" here but under "Request"
        // from the drawer.
        showFragment(new Home(), "Home");
        ivLogoHome = (ImageView) findViewById(R.id.iv_logohome);
        ivLogoHome.setVisibility(View.VISIBLE);

        // The cart-count request is made only for logged-in users, and its reply is written into
        // the session.
        if (!session.getUserType().equals("guest")) {
            notificationCount();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        navigationView.invalidate();
        // The logo is shown only for the home entry and hidden for every other entry, including
        // ones such as share that do not change the fragment.
        if (id == R.id.nav_home) {

            showFragment(new Home(), "Request");
            ivLogoHome = (ImageView) findViewById(R.id.iv_logohome);
            ivLogoHome.setVisibility(View.VISIBLE);
        } else {
            ivLogoHome.setVisibility(View.GONE);
        }
        if (id == R.id.nav_my_requests) {

            // Guests already have this entry hidden by hideItem, and this check also blocks it
            // here.
            if (!session.getUserType().equals("guest")) {
                showFragment(new Request(), "Request");
            }
        } else if (id == R.id.nav_shareApp) {
            shareVia();
        } else if (id == R.id.nav_contact_us) {
            contactUs();
        } else if (id == R.id.nav_feedback) {

            showFragment(new ShareFeedback(), "ShareFeedback");
        } else if (id == R.id.nav_aboutUs) {
            aboutUs("1");
        } else if (id == R.id.nav_terms_and_condition) {
            aboutUs("2");
        } else if (id == R.id.nav_purchse_hardware) {

            Fragment fragment = new PurchaseHardware();
            Bundle bundle = new Bundle();
            bundle.putString("type", "product");
            fragment.setArguments(bundle);
            showFragment(fragment, "PurchaseHardware");

        } else if (id == R.id.nav_logOut) {

            // Guests have no server session, so the local session is cleared directly; logged-in
            // users go through logoutApi, which leaves this screen only after the server confirms.
            if (session.getUserType().equals("guest")) {
                session.setLoginUser(false);
                session.setUser(null);
                Intent intent = new Intent(DashboardActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                logoutApi();
            }

        } else if (id == R.id.nav_myorder) {
            showFragment(new MyOrders(), "MyOrders");

        } else if (id == R.id.nav_ourapp) {
            showFragment(new OurApps(), "OurApps");

        }

        drawer.closeDrawer(GravityCompat.START);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped entry as the selected item in the drawer.
        return true;
    }


    /**
     * The keyboard is hidden before any toolbar action, and errors from doing so are only printed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (item.getItemId() == android.R.id.home) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            // The home/up icon acts as back while the back stack has entries and opens the drawer
            // when it is empty, matching the icon that createBackButton chooses.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                try {
                    Utilities.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fragmentManager.popBackStack();
                Log.i(DashboardActivity.class.getName(), "stack count: " +
                        "" + fragmentManager.getBackStackEntryCount());
            } else
                openDrawer();
        }
        // The result of super is returned even after the home case has been handled here.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registerReceiver call in onResume, so broadcasts are received only while
        // the activity is in the foreground.
        context.unregisterReceiver(mReceiver);
    }

    /**
     * Forwards the payment ID only when the fragment in the container is a RequestDetail;
     * otherwise the payment is only logged.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        Log.e("Payment", razorpayPaymentID);

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.containerdashboard);
        if (f instanceof RequestDetail) {
            ((RequestDetail) f).completePaymentOnline(razorpayPaymentID);
        }


    }

    @Override
    public void onPaymentError(int code, String response) {
        // The response text from the payment SDK is shown to the user as it is.
        utilities.dialogOK(context, "", response, "Ok", false);
        Log.e("Payment", response + "-------------- " + code);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver expects extras "image", a local file path, and "name". Missing extras make
        // b null, and the NullPointerException is caught and printed. The name is set even when
        // the image is empty.
        IntentFilter intentFilter = new IntentFilter("edit_task");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Bundle b = intent.getExtras();
                    Log.i(getClass().getName(), "profile image 2 " + b.getString("image"));
                    if (b.getString("image") != null && !b.getString("image").equals("")) {
                        Log.i(getClass().getName(), "profile image 4 " + b.getString("image"));
                        // The image is loaded from a local File, not from the server URL used in
                        // onCreate.
                        Picasso.with(context).load(new File(b.getString("image"))).resize(100, 100).centerCrop()
                                .error(R.drawable.user_image).placeholder(R.drawable.user_image).into(profileImage);
                    }
                    userNameText.setText(b.getString("name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        context.registerReceiver(mReceiver, intentFilter);

        LaptopRepairApplication app = ((LaptopRepairApplication) getApplicationContext());
        // showWishDialog is a one-shot flag. It is cleared right away, so the wish dialog is posted
        // once per set and not on every resume. The 400 ms delay lets the resumed window settle
        // before the dialog is shown.
        if (app.showWishDialog) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initWishDialog(DashboardActivity.this, getResources().getString(R.string.exit_app), utilities.getMessage());
                }
            }, 400);
            app.showWishDialog = false;
        }

    }

    /**
     * Type 1 tints the current navigation icon with the light secondary text colour and type 2
     * with the dark one; other values leave it as it is. A navigation icon must already be set,
     * since the drawable is used without a null check.
     */
    public void setNavigationIconColor(int type) {
        Drawable drawable = toolbar.getNavigationIcon();
        switch (type) {
            case 1:
                drawable.setColorFilter(getResources().getColor(R.color.abc_secondary_text_material_light), PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(drawable);
                break;
            case 2:
                drawable.setColorFilter(getResources().getColor(R.color.abc_secondary_text_material_dark), PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(drawable);
                break;
        }

    }
}
