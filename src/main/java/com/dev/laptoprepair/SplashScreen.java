/*
 * Startup fragment that hides the action bar and, three seconds after its first creation, routes
 * by session state. A "staff_member" user type goes to StaffHome when isLogin is true, and any
 * other type goes to DashboardActivity when isLoginUser is true. A user who is not logged in gets
 * the Welcome fragment in the container instead. The pending routing is kept in route so that
 * onDestroy can cancel it.
 */
package com.dev.laptoprepair;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.Utilities;

public class SplashScreen extends BaseFragment implements AppConstants {
    private TextView tvTB_title;
    AppSession session;
    /**
     * Created on the thread that builds the fragment, so the routing runs on that thread's looper.
     */
    private final Handler handler = new Handler();
    private Runnable route;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        getActivity();
        session=new AppSession(getActivity());
        Utilities.getInstance(getContext());

        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        // Scheduled only on first creation. A fragment restored with saved state shows the splash
        // layout but does not route again.
        if(savedInstanceState==null){

            handler.postDelayed(route = new Runnable() {
                @Override
                public void run() {
                    if(session.getUserType().equals("staff_member")){
                        if (session.isLogin()){
                            Intent intent=new Intent(getActivity(), StaffHome.class);
                            startActivity(intent);
                            // Finishing the host activity keeps back from returning to the splash.
                            getActivity().finish();

                        }else{
                            try {
                                showFragment(new Welcome(), "Welcome");
                            }catch (Exception e){ e.printStackTrace();}
                        }
                    }else{

                        if (session.isLoginUser()){
                            Intent intent=new Intent(getActivity(), DashboardActivity.class);
                            startActivity(intent);
                            getActivity().finish();

                        }else{
                            try {
                                showFragment(new Welcome(), "Welcome");
                            }catch (Exception e){ e.printStackTrace();}
                        }

                    }

                }
            },3000);
        }
        return inflater.inflate(R.layout.splash_screen,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /** A routing still due when the splash goes away is dropped; it would run with no activity. */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(route);
        super.onDestroy();
    }

    /**
     * Replaces the container's content with the given fragment. commitAllowingStateLoss lets the
     * commit go through even when the delayed routing fires after the activity has saved its
     * state.
     */
    @Override
    public void showFragment(Fragment fragment, String tag) {
        FragmentTransaction manager = getActivity().getSupportFragmentManager().beginTransaction();
        manager.replace(R.id.container, fragment, tag);
        manager.commitAllowingStateLoss();
    }
}
