/*
 * Shows the signed-in staff member's profile inside the StaffHome activity by fetching it from the
 * server and filling the text fields and two images. onViewCreated sets up the shared context,
 * utilities and session, binds the views and styles the action bar, then posts the profile request
 * if the network is up. The response callback checks the success flag, maps the JSON into
 * showProfileDto with Gson and calls setView to fill the screen. The edit menu item hands that
 * same showProfileDto to StaffEditProfile, so it carries whatever the last successful load left
 * there.
 */
package com.dev.laptoprepair.staff;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.ShowProfileDto;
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

public class StaffProfile extends BaseFragment implements AppConstants {

    /**
     * Assigned in onViewCreated; initToolbar, setView and showProfile all use it, so they only
     * work after that method has run.
     */
    Context context;
    Utilities utilities;
     AppSession appSession;
     /**
      * Written only by a successful profile response; until then it stays null, and that null is
      * what the edit action would pass on.
      */
     ShowProfileDto showProfileDto;
    private TextView tvFirstName, tvEmail, tvMobile, tvAddress, tvLastName, tvCity, tvLandmark, tvPincode, tvCountry, tvState;
    /**
     * address is copied from the raw JSON in the callback, while email is copied in setView.
     */
    String email, address;
    private ImageView ivCard, ivProfilePic;



    private void initToolbar() {
        // The cast requires the host activity to be StaffHome; any other host throws
        // ClassCastException here.
        ActionBar actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        ((StaffHome) getActivity()).createMenuButton(getResources().getString(R.string.title_profile));

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView(View v) {


        ivCard = (ImageView) v.findViewById(R.id.iv_upload_image_submitprob);

        tvFirstName = (TextView) v.findViewById(R.id.tv_firstName);
        tvMobile = (TextView) v.findViewById(R.id.tv_mobile_profile);
        tvEmail = (TextView) v.findViewById(R.id.tv_email_profile);
        tvAddress = (TextView) v.findViewById(R.id.tv_address_profile);

        ivProfilePic = (ImageView) v.findViewById(R.id.iv_profile);


    }


    /**
     * Reads every value from showProfileDto.getResult(), so the DTO and its result must be
     * non-null; it is only called from the callback after a successful parse. Fields whose value
     * is null are left untouched and keep the layout's text.
     */
    private void setView() {

        if (showProfileDto.getResult().getFirstName() != null)
            tvFirstName.setText(utilities.getUpperCaseFirstChar(showProfileDto.getResult().getFirstName()));


        if (showProfileDto.getResult().getMobileNumber() != null) {
            tvMobile.setText(showProfileDto.getResult().getMobileNumber());
            String number = showProfileDto.getResult().getMobileNumber();
        }
        if (showProfileDto.getResult().getEmail() != null) {
            email = showProfileDto.getResult().getEmail();
            // An empty email hides the email row entirely instead of showing a blank line.
            if (email == null || email.equals("")) {
                tvEmail.setVisibility(View.GONE);
            } else {
                tvEmail.setVisibility(View.VISIBLE);
                tvEmail.setText(email);
            }
        }
        if (showProfileDto.getResult().getAddress() != null) {
            tvAddress.setText(showProfileDto.getResult().getAddress().trim());
            Log.i(StaffProfile.class.getName(), showProfileDto.getResult().getAddress());
        }


        // The image URL is the session's user base URL with the relative file name appended,
        // resized to 100x100 and center-cropped, with the logo shown while loading and on error.
        if (showProfileDto.getResult().getProfilePicture() != null) {
            Picasso.with(context)
                    .load(appSession.getUrls().getResult().getUser() + showProfileDto.getResult().getProfilePicture())
                    .resize(100,100)
                    .centerCrop()
                    .error(R.drawable.logo3x)
                    .placeholder(R.drawable.logo3x)
                    .into(ivProfilePic);
            Log.i("dfg", "sfsdfd>>" + appSession.getUrls().getResult().getUser() + showProfileDto.getResult().getProfilePicture());
        }

        // Unlike the profile picture, the photo ID image is also skipped when the name is an empty
        // string.
        if (showProfileDto.getResult().getPhotoId() != null && !showProfileDto.getResult().getPhotoId().equals(""))
            Picasso.with(context)
                    .load(appSession.getUrls().getResult().getStaffPhotoIdThumbnail()+ showProfileDto.getResult().getPhotoId())
                    .resize(100,100)
                    .centerCrop()
                    .error(R.drawable.logo3x)
                    .placeholder(R.drawable.logo3x)
                    .into(ivCard);
    }

    /*=====================GetProfile==========================*/
    private void showProfile() {
        // The success flag is compared as the text "true"; any other value shows the server's
        // message in a dialog, and the screen stays unfilled.
        OnTaskCompleted callback = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(response);

                    String s = jsonObj.getString("success");
                    if (s.equals("true")) {
                        JSONObject jsonObjresult = jsonObj.getJSONObject("result");
                        // getString throws JSONException if "address" is missing, which skips the
                        // Gson parse and setView; the exception is only printed, so the screen
                        // stays empty.
                        address = jsonObjresult.getString("address");
                        Gson gson = new Gson();

                        showProfileDto = gson.fromJson(response.toString(), ShowProfileDto.class);
                        setView();


                    } else {

                        utilities.dialogOK(getActivity(), "", jsonObj.getString("message"), "Ok", false);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        };
        // The request body carries only the user_type from the session; the URL is the session's
        // web service directory with "profile" appended.
        Map<String, String> map = new HashMap<>();
        map.put("user_type", appSession.getUser().getUserType());
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "profile", callback, map, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Without this flag onCreateOptionsMenu is never called and the edit button would not
        // appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.my_drawer_new, menu);
        // The shared drawer menu is reused here, so the add_req item is hidden and
        // edit_profile_staff gets the white edit icon.
        menu.findItem(R.id.add_req).setIcon(R.drawable.calender).setVisible(false);
        menu.findItem(R.id.edit_profile_staff).setIcon(R.drawable.edit_white);


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.staff_profile, container, false);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit_profile_staff) {
            Bundle bundle = new Bundle();
            // Passes the current DTO as a Serializable; it is null if the profile has not loaded
            // yet.
            bundle.putSerializable("obj", showProfileDto);
            Fragment dist = new StaffEditProfile();
            dist.setArguments(bundle);
            replaceFragmentWithBack(R.id.container, dist, "StaffEditProfile", "StaffProfile");

        }
        // Always defers to super, including after opening the edit screen.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Context, utilities and session must be set before initView and initToolbar, which depend
        // on them.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        initToolbar();
        if (utilities.isNetworkAvailable()) {
            // If the session holds no URLs, no request is made and no message is shown.
            if (appSession.getUrls() != null && appSession.getUrls().getResult() != null)
                showProfile();
        } else {
            // When offline, only a dialog is shown and nothing retries the load.
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

}
