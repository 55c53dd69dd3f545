/*
 * Runs the staff home screen: a navigation drawer with four menu entries and a single fragment
 * container, plus public helpers that restyle the toolbar and swap fragments. onCreate starts the
 * location service, picks the first fragment from the launch extras, and builds the session,
 * toolbar, exit dialog and drawer header. It then requests the request and notification counts and
 * builds the menu whose badges those counts fill. Drawer taps go through onItemClick to
 * showFragment or logoutApi, and selectedIndex remembers which list is showing. onResume registers
 * a profile-update receiver, which onPause unregisters, and schedules the wish dialog; back and
 * home presses close the drawer, pop the back stack or fall back to the exit dialog or the drawer.
 */
package com.dev.laptoprepair.staff;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.MenuCustomAdapter;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.SplashActivity;
import com.dev.laptoprepair.dto.MenuDto;
import com.dev.laptoprepair.service.SelfLocationUpdate2;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the drawer list's click listener and as the Google API connection-failure
 * listener.
 */
public class StaffHome extends AppCompatActivity implements AdapterView.OnItemClickListener, AppConstants, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so the one toolbar title view set in findViews is shared by every instance and
     * reachable without an instance reference; the create* methods all write to it.
     */
    public static TextView mTitle;
    /**
     * Consumed by onOptionsItemSelected: when set, one home press only clears it instead of
     * popping the back stack or opening the drawer.
     */
    public static boolean isChildActive;
    /**
     * Read here only to be logged in onOptionsItemSelected.
     */
    public static boolean notificationStatus;
    MenuCustomAdapter menuAdapter;
    /**
     * Position 0 is "My Requests" and position 1 is "Notifications", which is what the count
     * callbacks rely on when they write badges by index.
     */
    List<MenuDto> menuItems = new ArrayList<MenuDto>();
    ActionBar actionBar;
    TextView userNameView;
    ImageView profileImage;
    BroadcastReceiver receiver;
    public Toolbar toolbar;
    DrawerLayout drawerLayout;
    Dialog exitDialog, wishDialog;
    private Utilities utilities;
    private Context context;
    private ListView menuListView;
    private NavigationView navigationView;
    private AppSession appSession;
    /**
     * Last counts returned by the server; they start at 0, so the menu badges built in initMenu
     * show "0" until a count response arrives.
     */
    public int notificationCount = 0;
    public int requestCount = 0;

    /**
     * Index of the drawer entry whose fragment is showing, or -1 when none is; onItemClick skips
     * reloading a fragment whose index matches, and the profile and logout paths reset it so the
     * next tap always reloads.
     */
    private int selectedIndex = -1;

    /**
     * Needs setSupportActionBar to have run first and context to be set, since the action bar is
     * fetched through context. The default title is hidden because the custom mTitle view carries
     * the text instead.
     */
    private void initToolBar() {
        actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }


    /**
     * Posts an empty parameter map to the "logout" endpoint under the session's web-service
     * directory. Only a response whose "success" string is exactly "true" logs the user out; any
     * other reply leaves the screen as is.
     */
    private void logoutApi() {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                Log.i("count ", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "logout successfully");

                        // The location service started in onCreate is stopped before the session
                        // is cleared.
                        Intent serviceIntent = new Intent(context, SelfLocationUpdate2.class);
                        stopService(serviceIntent);

                        selectedIndex = -1;
                        drawerLayout.closeDrawer(Gravity.START);
                        // Clearing the login flag and the user before launching the splash screen
                        // means the splash screen sees a logged-out session; finish() removes this
                        // screen from the task.
                        appSession.setLogin(false);
                        appSession.setUser(null);
                        Intent backIntent = new Intent(context, SplashActivity.class);
                        StaffHome.this.startActivity(backIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        HttpRequestHandler request = new HttpRequestHandler();
        request.makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "logout"
                , onTaskCompleted, params, false);
    }


    /**
     * Issues a PUT to "staff/notification-count" and, on success, writes the count into the
     * Notifications badge.
     */
    private void notificationCount() {

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                Log.i("count ", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        // optInt yields 0 when "result" is absent or not numeric; for
                        // {"success":"true","result":5} the badge at position 1 becomes "5".
                        notificationCount = jsonObject.optInt("result");
                        menuItems.get(1).setMenuNotification(notificationCount + "");
                        menuAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        HttpRequestHandler request = new HttpRequestHandler();
        request.makeServerRequest(Request.Method.PUT, context, appSession.getUrls().getResult().getWebServiceDirectory() +
                        "staff/notification-count"
                , onTaskCompleted, params, false);
    }

    /**
     * Same pattern as notificationCount, but against "staff/request-count", writing to the "My
     * Requests" badge at position 0.
     */
    private void requestCount() {

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                Log.i("count ", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        requestCount = jsonObject.optInt("result");
                        menuItems.get(0).setRequest(requestCount + "");
                        menuAdapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        HttpRequestHandler request = new HttpRequestHandler();
        request.makeServerRequest(Request.Method.PUT, context, appSession.getUrls().getResult().getWebServiceDirectory() +
                        "staff/request-count"
                , onTaskCompleted, params, false);
    }


    /**
     * Replaces whatever sits in the container without adding to the back stack, so Back does not
     * return to the previous fragment. commitAllowingStateLoss lets this run even after the
     * activity state has been saved, at the cost of that change possibly not being restored.
     */
    private void showFragment(Fragment fg, String name) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fg, name);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Shown from onCreate when the GPS provider is off. It cannot be cancelled by Back or an
     * outside touch; the only button opens the system location settings.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Please enable GPS ?")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                    }
                });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Removes the fragment tagged removeTag and adds fg in the given layout in one transaction on
     * the back stack, so a later pop restores the removed fragment and drops fg.
     */
    public void addFragmentWithRemove(int layout, Fragment fg, String fragmentTag, String removeTag) {
        getSupportFragmentManager()
                .beginTransaction()
                .remove(getSupportFragmentManager().findFragmentByTag(removeTag))
                .add(layout, fg, fragmentTag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Menu icon with a visible title. The string passed to setText is plain, since toString drops
     * the span, so the white shown comes from setTextColor.
     */
    public void createMenuButton(String title) {
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.menu));
        Spannable text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(text.toString());
        mTitle.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Home icon with the title hidden, so the title argument is not displayed.
     */
    public void createMenuButtonDropDown(String title) {
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.home));
        Spannable text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setVisibility(View.GONE);
    }

    /**
     * Back icon with a visible title. supportInvalidateOptionsMenu makes the options menu get
     * rebuilt for the new screen.
     */
    public void createBackButton(String title) {
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        supportInvalidateOptionsMenu();
        Spannable text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(text.toString());
        mTitle.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Same as createBackButton but black text, and visibility is left as it is, so a title hidden
     * by a DropDown variant stays hidden.
     */
    public void createBackButtonBlackTitle(String title) {
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        supportInvalidateOptionsMenu();
        Spannable text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(text.toString());
        mTitle.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * Back icon with the title hidden; the options menu is still invalidated.
     */
    public void createBackButtonDropDown(String title) {
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        supportInvalidateOptionsMenu();
        Spannable text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setVisibility(View.GONE);
    }

    /**
     * Sets only the icon and text; the color and visibility left by an earlier create* call stay
     * in effect.
     */
    public void createBackButtonWhite(String title) {
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        supportInvalidateOptionsMenu();
        Spannable text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(text.toString());
    }

    /**
     * Builds the four drawer entries with ids equal to their positions (0 to 3), which the switch
     * in onItemClick keys on. It must run after findViews, because it attaches the adapter to
     * menuListView.
     */
    void initMenu() {
        String[] titles = {"My Requests", "Notifications", "Tasks", "Log out"};
        int[] images = {R.drawable.request, R.drawable.notification, R.drawable.task, R.drawable.log_out};
        menuItems = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {
            MenuDto item = new MenuDto();
            item.setMenuItemName(titles[i]);
            item.setMenuItemId(i);
            item.setMenuImg(false);
            item.setImage(images[i]);

            menuItems.add(item);
        }
        // Seeds the badges with whatever counts are held now; the count callbacks overwrite them
        // later.
        menuItems.get(0).setRequest(requestCount + "");
        menuItems.get(1).setMenuNotification(notificationCount + "");
        menuAdapter = new MenuCustomAdapter(this, R.layout.menu_list, menuItems);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(this);
    }


    /**
     * Shows the dialog built by initExitDialog in onCreate; before that it does nothing, and a dialog
     * already showing is left as is.
     */
    public void dialogExit(final Context context, String title, String message) {
        if (exitDialog != null) {
            if (!exitDialog.isShowing())
                exitDialog.show();
        }
    }

    /**
     * Builds the exit dialog once in onCreate with a transparent background around the custom
     * layout. "Yes" dismisses and finishes the activity, "No" only dismisses, and a touch outside
     * also cancels it.
     */
    public void initExitDialog(Context context, String title, String message) {

        exitDialog = new Dialog(context);

        final Window windows = exitDialog.getWindow();

        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setContentView(R.layout.dialog_box_confirm);
        // A panel window type, which Android treats as a sub-window attached to an application
        // window, so the dialog is tied to this activity's window.
        windows.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        windows.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        windows.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvMessage = (TextView) windows.findViewById(R.id.tv_message);
        tvMessage.setText("" + message);
        // A scrolling movement method lets a long message scroll inside its text view instead of
        // stretching the dialog.
        tvMessage.setMovementMethod(new ScrollingMovementMethod());

        TextView tvTitle = (TextView) windows.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        TextView tvYes = (TextView) windows.findViewById(R.id.tv_yes);
        tvYes.setText(context.getResources().getString(R.string.yes));


        TextView tvNo = (TextView) windows.findViewById(R.id.tv_no);
        tvNo.setText(context.getResources().getString(R.string.no));

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitDialog.dismiss();
                finish();
            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

    }


    /**
     * Reuses the wishDialog created in onCreate, setting its content, title and message again on
     * each call before showing it. The "Yes" text is left as the layout defines it, and both
     * buttons just dismiss.
     */
    public void initWishDialog(Context context, String title, String message) {

        final Window windows = wishDialog.getWindow();

        wishDialog.setCanceledOnTouchOutside(true);
        wishDialog.setContentView(R.layout.wish_box);
        windows.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        windows.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        windows.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvMessage = (TextView) windows.findViewById(R.id.tv_message);
        tvMessage.setText("" + message);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());

        TextView tvTitle = (TextView) windows.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        TextView tvYes = (TextView) windows.findViewById(R.id.tv_yes);

        TextView tvNo = (TextView) windows.findViewById(R.id.tv_no);
        tvNo.setText(context.getResources().getString(R.string.no));

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                wishDialog.dismiss();
            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wishDialog.dismiss();
            }
        });

        // Show is skipped when already showing, and any exception from showing is swallowed, so a
        // failed show leaves no trace.
        try {
            if (wishDialog != null) {
                if (!wishDialog.isShowing())
                    wishDialog.show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Back closes an open drawer first. Otherwise it pops one back-stack entry, and only with an
     * empty back stack does it show the exit confirmation.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            manager.findFragmentById(R.id.container).getTag();
            // Fragments placed by showFragment are not on the back stack, so from a drawer-chosen
            // screen Back goes straight to the exit dialog.
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            } else {
                dialogExit(StaffHome.this,
                        getResources().getString(R.string.exit_app),
                        getResources().getString(R.string.exit_app_message));
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_staff);
        Log.i(StaffHome.class.getName(), "oncrate method");
        // The location service runs for as long as the staff user is logged in here; logoutApi
        // stops it.
        startService(new Intent(getApplicationContext(), SelfLocationUpdate2.class));
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        // A "type" extra chooses the first screen: the three request-related values, in any letter
        // case, open the request list, any other value opens the task list, and no extras at all
        // opens the request list.
        Bundle data = getIntent().getExtras();
        if (data != null) {

            String type = data.getString("type");
            if (type.equalsIgnoreCase("User Request") || type.equalsIgnoreCase("Cancel Request") || type.equalsIgnoreCase("Request completed")) {
                showFragment(new StaffRequestList(), "StaffRequestList");

            } else {
                showFragment(new StaffTaskList(), "StaffTaskList");
            }

        } else {
            showFragment(new StaffRequestList(), "StaffRequestList");
        }


        // Everything below uses context, so it must be set before the session, the utilities and
        // initToolBar.
        this.context = this;
        utilities = Utilities.getInstance(context);

        appSession = new AppSession(context);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // wishDialog must exist before onResume, because initWishDialog uses it without a null check
        // on every resume.
        wishDialog = new Dialog(context);
        initExitDialog(this,
                getResources().getString(R.string.exit_app),
                getResources().getString(R.string.exit_app_message));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.getHeaderView(0);

        userNameView = (TextView) findViewById(R.id.tv_user_name);
        profileImage = (ImageView) findViewById(R.id.iv_profilePicture);


        // The picture URL is the session's user base URL plus the stored picture path, cropped to
        // 90x90, with the default user image used as both placeholder and error image.
        if (appSession.getUser().getProfilePicture() != null) {
            Picasso
                    .with(context)
                    .load(appSession.getUrls().getResult().getUser()
                            + appSession.getUser().getProfilePicture())
                    .resize(90, 90).centerCrop().error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(profileImage);
        }
        // Capitalizes only the first letter of the first name, e.g. "john" becomes "John"; the
        // rest is kept as stored.
        userNameView.setText(appSession.getUser().getFirstName().substring(0, 1).toUpperCase()
                + appSession.getUser().getFirstName().substring(1));

        ImageView editImageView = (ImageView) findViewById(R.id.iv_editprofile_staff);
        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout ll_profile = (LinearLayout) findViewById(R.id.ll_profile);
        // Opening the profile resets selectedIndex so that any drawer entry reloads its list
        // afterwards.
        ll_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = -1;
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(Gravity.START);
                StaffProfile fg = new StaffProfile();
                showFragment(fg, "Profile");
                Log.i(getClass().getName(), "edit profile click ");
            }
        });

        // findViews must come before initMenu, which needs menuListView, and before any create*
        // call, which writes to mTitle.
        findViews();
        initToolBar();

        // The count requests are sent only with a network and a loaded URL set; without a network
        // the user gets an OK dialog instead. initMenu still runs either way, so the drawer is
        // always built.
        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                requestCount();
                notificationCount();
            }
        } else {
            utilities.dialogOK(context, "", context.getResources()
                    .getString(R.string.network_error), "ok", false);
        }
        initMenu();

    }


    /**
     * Closes the drawer and highlights the tapped row through the adapter's change method, then
     * shows that entry's list unless it is already the one showing. Any exception while doing so
     * is only printed.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            MenuCustomAdapter customAdapter = new MenuCustomAdapter();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The switch is keyed on the item id, not the position; initMenu makes them equal, so
            // the default branch is reached only if that menu list changes.
            switch (menuItems.get(position).getMenuItemId()) {
                case 0:
                    drawer.closeDrawer(Gravity.START);
                    customAdapter.change(adapterView, view, position);
                    // selectedIndex starts at -1 even though onCreate already shows the request
                    // list, so the first tap on "My Requests" still builds a new one.
                    if (selectedIndex != 0) {
                        StaffRequestList fg = new StaffRequestList();
                        showFragment(fg, "StaffRequestList");
                        selectedIndex = 0;
                    }
                    break;

                case 1:
                    drawer.closeDrawer(Gravity.START);
                    customAdapter.change(adapterView, view, position);
                    if (selectedIndex != 1) {
                        StaffNotificationList fg = new StaffNotificationList();
                        showFragment(fg, "StaffNotificationList");
                        selectedIndex = 1;
                    }
                    break;

                case 2:
                    drawer.closeDrawer(Gravity.START);
                    customAdapter.change(adapterView, view, position);
                    if (selectedIndex != 2) {
                        StaffTaskList fg = new StaffTaskList();
                        showFragment(fg, "StaffTaskList");
                        selectedIndex = 2;
                    }

                    break;

                // Logout does not close the drawer here; logoutApi closes it only after the server
                // confirms.
                case 3:
                    logoutApi();
                    break;


                default:
                    Toast.makeText(getApplicationContext(), "Under Working", Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }


    /**
     * Any options-menu or home press first refreshes both badge counts, under the same network and
     * URL checks as onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                requestCount();
                notificationCount();
            }
        } else {
            utilities.dialogOK(context, "", context.getResources()
                    .getString(R.string.network_error), "ok", false);
        }
        try {
            Utilities.hideKeyboard();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(StaffHome.class.getName(), "onOptionsItemSelected");
        Log.i(StaffHome.class.getName(), "notification status " + notificationStatus);

        // Home resolves in order: clear a pending isChildActive flag, else pop the back stack,
        // else open the drawer. The result of super is returned whichever branch runs.
        if (item.getItemId() == android.R.id.home) {

            if (isChildActive) {
                isChildActive = false;
            } else {
                FragmentManager manager = getSupportFragmentManager();
                if (manager.getBackStackEntryCount() > 0) {

                    try {
                        Utilities.hideKeyboard();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    manager.popBackStack();
                    Log.i(StaffHome.class.getName(), "stack count: " + manager.getBackStackEntryCount());
                } else {
                    openDrawer();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the receiver that onResume registered, keeping each registration paired with one
     * unregistration.
     */
    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(receiver);

    }

    /**
     * Each resume builds a new receiver for the "edit_staff" broadcast and replaces the field, so
     * onPause always unregisters the latest one.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("edit_staff");

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context c, Intent intent) {
                try {
                    Bundle bundle = intent.getExtras();

                    // A non-empty "image" extra is treated as a local file path and shown in the
                    // header at 100x100, and "name" replaces the header name. Errors such as an
                    // intent without extras are caught and printed.
                    Log.i(getClass().getName(), "profile image staff " + bundle.getString("image"));
                    if (bundle.getString("image") != null && !bundle.getString("image").equals(""))

                    {
                        Log.i(getClass().getName(), "profile image " + 4 + bundle.getString("image"));
                        Picasso
                                .with(c)
                                .load(new File
                                        (bundle.getString("image"
                                        ))).resize(100, 100).centerCrop()
                                .error(R.drawable.logo3x)
                                .placeholder(R.drawable.logo3x)
                                .into(profileImage);
                    }
                    userNameView.setText(bundle.getString("name"));
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        };
        context.registerReceiver(receiver, filter);

        // Shows the wish dialog 400 ms after every resume, with the message taken from the
        // utilities at that moment.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        initWishDialog(StaffHome.this,
                                getResources().getString(R.string.exit_app),
                                utilities.getMessage());

                    }
                }, 400);
    }

    /**
     * Pops one back-stack entry after hiding the keyboard; with an empty stack it only hides the
     * keyboard.
     */
    public void popFragment() {
        try {
            Utilities.hideKeyboard();

        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        }
    }

    /**
     * Replaces the content of the given layout and records the change on the back stack under
     * backName, so Back or popFragment returns to the previous fragment.
     */
    public void replaceFragmentWithBack(int layout, Fragment fg, String fragmentTag, String backName) {
        getSupportFragmentManager().beginTransaction()
                .replace(layout, fg, fragmentTag)
                .addToBackStack(backName)
                .commit();
    }

    /**
     * Tints the current navigation icon with the platform's secondary text color: mode 1 uses the
     * light-theme color and mode 2 the dark-theme one; any other mode leaves the icon unchanged.
     * SRC_ATOP recolors only the icon's opaque pixels.
     */
    public void setNavigationIconColor(int mode) {
        Drawable navicon = toolbar.getNavigationIcon();
        switch (mode) {
            case 1:
                navicon.setColorFilter(context.getResources().getColor(R.color.abc_secondary_text_material_light), PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(navicon);
                break;
            case 2:
                navicon.setColorFilter(context.getResources().getColor(R.color.abc_secondary_text_material_dark), PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(navicon);
                break;
        }
    }

    /**
     * The title is looked up inside the toolbar, so this must run after setSupportActionBar has
     * set the toolbar.
     */
    void findViews() {
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        menuListView = (ListView) findViewById(R.id.lv_menu_list);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Uses the drawerLayout field set in onCreate; it is called from the home button when the back
     * stack is empty.
     */
    void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

}
