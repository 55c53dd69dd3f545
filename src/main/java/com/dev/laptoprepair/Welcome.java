/*
 * Lets the person choose between the user and staff paths before login. On view creation it
 * restyles the host SplashActivity's toolbar as a transparent bar titled from
 * R.string.title_welcome, with no navigation icon, and wires the two choice layouts. When the
 * application's showWishDialog flag is set, it also shows a wish dialog after 200 ms. A tap stores
 * the chosen user type in the session, which SplashScreen reads on later launches, and puts a
 * Login fragment in R.id.container.
 */
package com.dev.laptoprepair;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.LaptopRepairApplication;
import com.dev.laptoprepair.util.Utilities;

public class Welcome extends BaseFragment implements View.OnClickListener, AppConstants {
    /**
     * Set from getActivity in onCreateView. initToolbar casts it to SplashActivity, so this
     * fragment works only when hosted there.
     */
    Context context;
    AppSession session;
    private LinearLayout llUser;
    private LinearLayout llStaff;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        initToolbar();
        session = new AppSession(context);
        View v=inflater.inflate(R.layout.welcome,container,false);
        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
    /**
     * The true argument to createBackButton removes the navigation icon, and home-as-up is also
     * turned off, so the toolbar offers no way back from this screen.
     */
    private void initToolbar() {
        ActionBar actionBar= ((SplashActivity)context).getSupportActionBar();
        actionBar.show();
        ((SplashActivity)getActivity()).createBackButton(getResources().getString(R.string.title_welcome), true);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(android.R.color.transparent));

        actionBar.setBackgroundDrawable(colorDrawable);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view) {
        llUser =(LinearLayout)view.findViewById(R.id.linlayout_user);
        llUser.setOnClickListener(this);
        llStaff=(LinearLayout)view.findViewById(R.id.linlayout_staff);
        llStaff.setOnClickListener(this);
        Utilities utilities= Utilities.getInstance(getActivity());
        LaptopRepairApplication application= (LaptopRepairApplication)getActivity().getApplicationContext();
        // The flag is cleared right after posting, so the wish dialog appears once until something
        // sets the flag again. Its message comes from utilities.getMessage when the delayed task
        // runs.
        if(application.showWishDialog){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                   initWishDialog(getActivity(), getResources().getString(R.string.exit_app), utilities.getMessage());
                }
            }, 200);


            application.showWishDialog=false;
        }



    }
    /**
     * Shows a fresh wish_box dialog on each call. Yes and No both only dismiss it, and an outside
     * touch cancels it. Unlike the activity's dialog, this one is held only by this method's local
     * variable.
     */
    public void initWishDialog(final Context context, final String title, String message) {


        final Dialog wishDialog = new Dialog(context);
        Window dialogWindow = wishDialog.getWindow();
        wishDialog.setCanceledOnTouchOutside(true);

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

        if (!wishDialog.isShowing()) {
            wishDialog.show();
        }
        return;

    }
    /**
     * Staff stores "staff_member", which SplashScreen routes to StaffHome once the user is logged
     * in. User stores "user", which takes SplashScreen's other path to DashboardActivity. Both
     * then open Login in R.id.container, passing "Welcome" to replaceFragmentWithBack.
     */
    @Override
    public void onClick( View view) {
        switch (view.getId()){
            case R.id.linlayout_staff:
                session.setUserType("staff_member");
                replaceFragmentWithBack(R.id.container,new Login(),"Login", "Welcome");
                break;
            case R.id.linlayout_user:
                Login fragment= new Login();
                session.setUserType("user");
                replaceFragmentWithBack(R.id.container,fragment,"Login", "Welcome");
                break;
        }

    }
}
