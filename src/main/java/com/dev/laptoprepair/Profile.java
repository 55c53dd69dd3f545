/*
 * Shows the signed-in user's profile in the dashboard. Once the view exists, the fragment sets up
 * its helpers, binds views and styles the action bar. When the network and the session URLs are
 * available, it posts the user type to the profile endpoint. A successful reply is parsed into a
 * ShowProfileDto, which setView copies into the text views and picture, and the same object is
 * handed on to EditProfile from the menu.
 */
package com.dev.laptoprepair;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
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

public class Profile extends BaseFragment implements AppConstants {
    private TextView tvFirstName, tvEmail, tvMobile, tvAddress, tvCity, tvState,
            tvCountry, tvPincode, tvLandmark, tvLastName;
    private ImageView ivProfilePic;
    View view;
    /**
     * Raw address string read from the result object of the latest successful reply.
     */
    String address;

    Context context;
    Utilities utilities;
    AppSession session;
    /**
     * Null until showProfile's callback succeeds; setView reads it without checks, so it is only
     * called from that callback.
     */
    ShowProfileDto profile;

    /**
     * Requires a DashboardActivity host; shows the bar in the primary colour with an up arrow and
     * hides the bar's own title, leaving the profile title to the activity's back button.
     */
    private void initToolbar() {

        ActionBar toolbar = ((DashboardActivity) context).getSupportActionBar();
        toolbar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_profile));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setBackgroundDrawable(colorDrawable);
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        toolbar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Only first name, mobile, email, address and picture are bound; the other declared text views
     * stay null.
     */
    private void initView(View rootview) {
        tvFirstName = rootview.findViewById(R.id.tv_firstName);
        tvMobile = rootview.findViewById(R.id.tv_mobile_profile);
        tvEmail = rootview.findViewById(R.id.tv_email_profile);
        tvAddress = rootview.findViewById(R.id.tv_address_profile);
        ivProfilePic = rootview.findViewById(R.id.iv_profile);
    }

    private void setView() {

        if (profile.getResult().getFirstName() != null) {
            tvFirstName.setText(utilities.getUpperCaseFirstChar(profile.getResult().getFirstName()));
        }
        if (profile.getResult().getMobileNumber() != null) {
            tvMobile.setText(profile.getResult().getMobileNumber());
            String number = profile.getResult().getMobileNumber();
        }
        // The email row is hidden when the value is null or empty and made visible otherwise.
        if (profile.getResult().getEmail() != null && !profile.getResult().getEmail().equals("")) {
            tvEmail.setVisibility(View.VISIBLE);
            tvEmail.setText(profile.getResult().getEmail());
            String email = profile.getResult().getEmail();
        } else {
            tvEmail.setVisibility(View.GONE);
        }
        if (profile.getResult().getAddress() != null) {
            // Trimmed for display, while the log gets the untrimmed value.
            tvAddress.setText(profile.getResult().getAddress().trim());
            Log.i(Profile.class.getName(), profile.getResult().getAddress());

        }
        if (profile.getResult().getProfilePicture() != null) {
            // The picture URL is the session's user base joined directly to the file name. The
            // logo shows while loading and on error, and the image is cropped to 90 by 90.
            Picasso.with(context)
                    .load(session.getUrls().getResult().getUser() + profile.getResult().getProfilePicture()).resize(90, 90).centerCrop()
                    .error(R.drawable.logo3x)
                    .placeholder(R.drawable.logo3x)
                    .into(ivProfilePic);
        }
    }

    /**
     * Sends the stored user type to the profile endpoint. On success it reads result.address
     * before parsing, so a reply without that key throws, is caught, and setView never runs.
     */
    private void showProfile() {
        OnTaskCompleted callback = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    if (jObj.getString("success").equals("true")) {
                        JSONObject jsonObject = jObj.getJSONObject("result");
                        address = jsonObject.getString("address");
                        Gson gson = new Gson();
                        profile = gson.fromJson(result.toString(), ShowProfileDto.class);
                        setView();
                    } else {
                        utilities.dialogOK(getActivity(), "", jObj.getString("message"), "Ok", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map map = new HashMap();
        // Needs a stored user in the session, since its user type is read here.
        map.put("user_type", session.getUser().getUserType());
        HttpRequestHandler serviceHandler = new HttpRequestHandler();
        serviceHandler.makeServerRequest(Request.Method.POST, context, session.getUrls().getResult().getWebServiceDirectory() + "profile", callback, map, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Only the edit profile item stays visible; request and cart are hidden.
        menuInflater.inflate(R.menu.my_drawer, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
        MenuItem req = menu.findItem(R.id.add_req);
        MenuItem cart = menu.findItem(R.id.add_cart);
        MenuItem editprofile = menu.findItem(R.id.edit_profile);
        req.setVisible(false);
        cart.setVisible(false);
        editprofile.setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.profile, container, false);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // profile is only set after showProfile succeeds; before that nothing is passed. The
            // DTO goes to EditProfile as a Serializable, along with the picture file name.
            case R.id.edit_profile:

                Bundle bundle = new Bundle();
                Fragment obj = new EditProfile();
                bundle.putSerializable("obj", profile);
                bundle.putString("image", profile == null ? null : profile.getResult().getProfilePicture());
                obj.setArguments(bundle);
                replaceFragmentWithBack(R.id.containerdashboard, obj, "EditProfile", "Profile");

                break;

        }
        // Every item, edit_profile included, still reaches the base handler, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        initView(view);
        initToolbar();

        // With a network but no stored URL set, nothing is requested and no dialog shows; with no
        // network, a network error dialog appears.
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null) {
                if (session.getUrls().getResult() != null) {
                    showProfile();
                }
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }
}
