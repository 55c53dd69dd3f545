/*
 * Hosts the startup screens. onCreate sets the toolbar as the action bar and prepares the exit
 * dialog. It then starts BaseUrlTask when the network is up, or shows a network error dialog when
 * it is not, and in every branch adds a SplashScreen fragment to R.id.container. Fragments shown
 * here call back into this activity; Welcome, for example, casts its activity to SplashActivity
 * and calls createBackButton to set the title. The title methods and initToolBar need onCreate to
 * have set context, toolbar and titleView first. Back presses and the toolbar home button pop the
 * fragment back stack; with nothing left, back shows the exit dialog and home finishes the
 * activity.
 */
package com.dev.laptoprepair;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.Utilities;
import com.facebook.FacebookSdk;
import com.google.firebase.crash.FirebaseCrash;

public class SplashActivity extends AppCompatActivity implements AppConstants{


    /**
     * Set in onCreate from R.id.toolbar_splash and made the support action bar. The title and icon
     * methods below read it, so they must not run before onCreate.
     */
    private Toolbar toolbar;
    /**
     * Custom title view inside the toolbar. initToolBar hides the built-in title, so every visible
     * title is written here.
     */
    TextView titleView;
    ActionBar actionBar;
    Context context;
    Utilities utilities;
    /**
     * Built once in onCreate by initExitDialog and shown only by dialogExit, so its text and
     * buttons stay the same while the activity lives.
     */
    Dialog exitDialog;
    AppSession session;
    Dialog installDialog;
    Dialog wishDialog;


    /**
     * Casts context to SplashActivity, so context must already be this activity; onCreate assigns
     * it and calls setSupportActionBar before this call. Home-as-up shows the navigation arrow,
     * and the built-in title is hidden because titleView carries the title.
     */
    private void initToolBar() {
        actionBar = ((SplashActivity) context).getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Tints the toolbar's current navigation icon: 0 leaves it unchanged, 1 uses colorPrimaryDark,
     * 2 uses colorPrimary, and any other value does nothing. SRC_ATOP keeps the icon's shape and
     * replaces its colour. If no icon is set, the null drawable throws, and that exception is only
     * printed.
     */
    public void setNavigationIconColor(int color) {
        Drawable drawable = toolbar.getNavigationIcon();
        try {
            switch (color) {
                case 0:
                    break;
                case 1:
                    // set drawable color
                    drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                    toolbar.setNavigationIcon(drawable);
                    break;
                case 2:
                    drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                    toolbar.setNavigationIcon(drawable);
                    break;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows the back arrow and writes s as the title in the Roboto font from assets. Only plain
     * text reaches titleView because toString keeps no spans, so the colour seen comes from
     * setTextColor, which is colorPrimary.
     */
    public void createBackButton(String s) {
        FragmentManager fm = getSupportFragmentManager();
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow3x));
        supportInvalidateOptionsMenu();
        Spannable titleSpan = new SpannableString(s);
        titleSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, titleSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        titleView.setText(titleSpan.toString());
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        titleView.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));

    }
    /**
     * With bln_clear true the navigation icon is removed, as Welcome does; with false the back
     * arrow is shown. The title is upper-cased, so "welcome" shows as "WELCOME", and setTextColor
     * gives it colorPrimary.
     */
    public void createBackButton(String s, boolean bln_clear) {
        if(bln_clear){
            toolbar.setNavigationIcon(null);
        }else{
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow3x));
        }
        Spannable titleSpan = new SpannableString(s);
        titleSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, titleSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        titleView.setText(titleSpan.toString().toUpperCase());
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        titleView.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));

    }

    public void createMenuButton(String s) {
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.menu));
        Spannable titleSpan = new SpannableString(s);
        titleSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, titleSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        titleView.setText(titleSpan.toString());
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        titleView.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * The context, title and message arguments are not used. This only shows the exitDialog built
     * once by initExitDialog in onCreate, and does nothing while that is null or already showing.
     */
    public void dialogExit(Context context, String title, String message) {
        if (exitDialog != null && !exitDialog.isShowing()) {
            exitDialog.show();
        }
        return;

    }public void dialogInstall(Context context, final String title, String message) {
        installDialog = new Dialog(context);
        Window dialogWindow = installDialog.getWindow();
        installDialog.setCanceledOnTouchOutside(false);
        installDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        installDialog.setContentView(R.layout.dialog_box_confirm);
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        final TextView txtMessage = (TextView) dialogWindow.findViewById(R.id.tv_message);
        txtMessage.setText("" + message);
        txtMessage.setMovementMethod(new ScrollingMovementMethod());

        ((TextView) dialogWindow.findViewById(R.id.tv_title)).setText(title);

        final TextView yesButton = (TextView) dialogWindow.findViewById(R.id.tv_yes);
        yesButton.setText("Update");

        TextView noButton = (TextView) dialogWindow.findViewById(R.id.tv_no);
        noButton.setText(context.getResources().getString(R.string.no));
        noButton.setText("No");
        noButton.setVisibility(View.VISIBLE);

        installDialog.setCancelable(false);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installDialog.dismiss();
                finish();
                try {
                    // The market scheme needs an installed store app to handle it. When no app
                    // does, ActivityNotFoundException switches to the store's web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dev.laptoprepair")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dev.laptoprepair")));
                }


            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installDialog.dismiss();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, new SplashScreen(), "SplashScreen");
                transaction.commit();
            }
        });

        if (installDialog != null && !installDialog.isShowing()) {
            installDialog.show();
        }
        return;

    }

    /**
     * Only builds exitDialog and does not show it; dialogExit does that later. Yes closes the
     * dialog and finishes the activity, No only closes it, and an outside touch also cancels it.
     * onCreate calls this before any back press can need the dialog.
     */
    public void initExitDialog(final Context context, final String title, String message) {


        exitDialog = new Dialog(context);
        Window dialogWindow = exitDialog.getWindow();
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setContentView(R.layout.dialog_box_confirm);
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        final TextView txtMessage = (TextView) dialogWindow.findViewById(R.id.tv_message);
        txtMessage.setText("" + message);
        txtMessage.setMovementMethod(new ScrollingMovementMethod());
        final LinearLayout linearLayout = (LinearLayout) dialogWindow.findViewById(R.id.adView);

        ((TextView) dialogWindow.findViewById(R.id.tv_title)).setText(title);

        final TextView yesButton = (TextView) dialogWindow.findViewById(R.id.tv_yes);

        yesButton.setText(context.getResources().getString(R.string.yes));

        TextView noButton = (TextView) dialogWindow.findViewById(R.id.tv_no);
        noButton.setText(context.getResources().getString(R.string.no));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        return;

    }
    /**
     * Builds the wish_box dialog, stores it in wishDialog and shows it right away. Both buttons
     * only dismiss it, and an outside touch cancels it. Each call replaces the dialog held in the
     * field.
     */
    public void initWishDialog(final Context context, final String title, String message) {


        wishDialog = new Dialog(context);
        Window dialogWindow = wishDialog.getWindow();
        wishDialog.setCanceledOnTouchOutside(true);
        wishDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wishDialog.setContentView(R.layout.wish_box);
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        final TextView txtMessage = (TextView) dialogWindow.findViewById(R.id.tv_message);
        txtMessage.setText("" + message);
        txtMessage.setMovementMethod(new ScrollingMovementMethod());
        final LinearLayout linearLayout = (LinearLayout) dialogWindow.findViewById(R.id.adView);

        ((TextView) dialogWindow.findViewById(R.id.tv_title)).setText(title);

        final TextView yesButton = (TextView) dialogWindow.findViewById(R.id.tv_yes);

        final TextView noButton = (TextView) dialogWindow.findViewById(R.id.tv_no);
        noButton.setText(context.getResources().getString(R.string.no));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wishDialog.dismiss();

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wishDialog.dismiss();
            }
        });

        if (wishDialog != null && !wishDialog.isShowing()) {
            wishDialog.show();
        }
        return;

    }
    /**
     * Each back press removes one fragment back stack entry. Only when the stack is empty does it
     * ask, through the exit dialog, whether to leave, rather than closing at once.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

            fm.findFragmentById(R.id.containerdashboard);
                    if (fm.getBackStackEntryCount() > 0 ) {
                        fm.popBackStack();
                    } else {
                        dialogExit(SplashActivity.this, getResources().getString(R.string.exit_app), getResources().getString(R.string.exit_app_message));
                    }

        }

    /**
     * Order matters here. The layout must be set before findViewById, and context before
     * initToolBar casts it. setSupportActionBar must come before initToolBar reads the action bar,
     * and titleView must be found before any fragment sets a title. The exit dialog is prepared
     * now so that a later back press can show it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        context = this;
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        FirebaseCrash.log("Activity created asdasdassa asdasdadsaasas");
        FacebookSdk.sdkInitialize(this);
        context = this;
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        toolbar = (Toolbar) findViewById(R.id.toolbar_splash);
        setSupportActionBar(toolbar);

        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        initExitDialog(this, getResources().getString(R.string.exit_app), getResources().getString(R.string.exit_app_message));

        initToolBar();
        // Whichever branch runs, a SplashScreen is added to R.id.container, so startup routing
        // always follows. Network state only decides whether BaseUrlTask starts or the network
        // error dialog appears alongside the splash.
        if (utilities.isNetworkAvailable()) {
            new BaseUrlTask(this, false).execute("https://api.example/service/base_url", "", "");
            if(session.getUrls()!= null &&session.getUrls().getResult().getLatest_app_version()!= null){
                // A stored version such as "12" parses. One such as "1.2" makes parseInt throw
                // NumberFormatException, and this method does not catch it.
                Integer.parseInt(session.getUrls().getResult().getLatest_app_version());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, new SplashScreen(), "SplashScreen");
                transaction.commit();
            }else{
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, new SplashScreen(), "SplashScreen");
                transaction.commit();
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, new SplashScreen(), "SplashScreen");
            transaction.commit();
        }
    }

    /**
     * Hides the keyboard first, printing and ignoring any failure. The home button pops one back
     * stack entry, or finishes the activity when the stack is empty. Every item, home included, is
     * then also passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            Utilities.hideKeyboard();
        }catch (Exception e){e.printStackTrace();}
        int id = item.getItemId();
        if (id == android.R.id.home) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0 ) {
                try{
                    Utilities.hideKeyboard();
                }catch (Exception e){e.printStackTrace();}
                fm.popBackStack();
                // popBackStack only queues the pop, so the count logged here can still include the
                // entry being removed.
                Log.i(SplashActivity.class.getName(), "stack count: " + fm.getBackStackEntryCount());
            } else {
                finish();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
