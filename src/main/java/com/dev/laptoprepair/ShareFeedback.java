/*
 * Runs the feedback form: it shows the logged-in user's name and picture and sends the text typed
 * in when the button is pressed. submitFeedback copies the text into the shared feedback field.
 * isValid rejects an empty value, and sendFeedback POSTs it to the send-feedback endpoint. On
 * success the form is cleared, a confirmation dialog appears and the Home fragment replaces this
 * one in the dashboard container. getRatingType fills parallel lists of rating names and ids from
 * a PUT response, with a prompt entry at index 0.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.dev.laptoprepair.dto.RatingTypeDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFeedback extends Fragment implements View.OnClickListener, AppConstants {

    Context context;
    Utilities utilities;
    AppSession session;

    private ImageView ivUser;
    private TextView tvName;
    private EditText etProblem;
    private Button bSubmit;
    RatingTypeDto ratingTypeDto;
    /**
     * Parallel to ratingTypeIds: the name at each index belongs to the id at the same index.
     */
    ArrayList<String> ratingTypes;
    ArrayList<String> ratingTypeIds;
    ArrayAdapter<String> ratingAdapter;

    /**
     * Starts empty and is set from the input field at submit time, before isValid and sendFeedback
     * read it.
     */
    String feedback = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_feedback, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);

        initView(view);
        initToolbar();
    }

    /**
     * For example, results A (id 3) and B (id 7) give ratingTypes ["Select Rating Type","A","B"]
     * and ratingTypeIds ["$$","3","7"], so result i is stored at index i+1 in both lists.
     */
    private void getRatingType(String s){
        Map<String, String> params = new HashMap<>();
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("test_problems",response);
                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getString("success").equals("true")) {
                        Gson gson=new Gson();
                        ratingTypeDto=gson.fromJson(response.toString(),RatingTypeDto.class);
                        ratingTypes = new ArrayList<>();
                        ratingTypeIds = new ArrayList<>();
                        ratingTypes.add("Select Rating Type");
                        // The "$$" id matches the prompt entry so that positions in the two lists
                        // stay aligned.
                        ratingTypeIds.add("$$");
                        for ( int i = 0; i < ratingTypeDto.getResult().size(); i++) {
                            ratingTypes.add(ratingTypeDto.getResult().get(i).getType());
                            ratingTypeIds.add(ratingTypeDto.getResult().get(i).getRatingTypeId().toString());
                        }
                        ratingAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, ratingTypes);
                        Log.e("arraylist",ratingTypes.toString());
                    } else {
                        // When success is not "true", the server's own message is shown to the
                        // user.
                        utilities.dialogOK2(getActivity(), "", object.getString("message"), getString(R.string.ok), false);
                    }
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
            }
        };
        new HttpRequestHandler().makeServerRequest(Request.Method.PUT,context,s,onTaskCompleted,params,true);
    }

    private void initToolbar() {
        ActionBar ab = ((DashboardActivity) context).getSupportActionBar();
        ab.show();
        ((DashboardActivity) getActivity()).createMenuButton(getResources().getString(R.string.title_give_feedback));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        ab.setBackgroundDrawable(colorDrawable);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        ab.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view) {
        ivUser = (ImageView) view.findViewById(R.id.iv_requestpic);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        etProblem = (EditText) view.findViewById(R.id.et_submitprob);
        bSubmit = (Button) view.findViewById(R.id.b_submit);
        bSubmit.setOnClickListener(this);

        // Shows the user's first name with its first character upper-cased.
        tvName.setText(utilities.getUpperCaseFirstChar(session.getUser().getFirstName()));
        // The image URL is the user-image base URL with the profile picture name appended, cropped
        // to 100x100. The logo is shown while loading and if loading fails. Without the URL
        // configuration the layout's picture stays.
        if (session.getUrls() != null && session.getUrls().getResult() != null) {
            Picasso.with(context).load(session.getUrls().getResult().getUser() + session.getUser().getProfilePicture()).resize(100, 100).centerCrop().error(R.drawable.logo3x).placeholder(R.drawable.logo3x).into(ivUser);
        }
    }

    private boolean isValid() {
        // The text is not trimmed, so input made only of spaces passes this check.
        if (feedback.equals("") || feedback == null) {
            utilities.dialogOK(context, "", getString(R.string.please_provide_feedback), getString(R.string.ok), false);
            // Focus goes back to the input so the user can type the missing feedback.
            etProblem.requestFocus();
            return false;
        }
        return true;
    }

    private void resetForm() {
        etProblem.setText("");
    }

    @Override
    public void onClick(View v) {
        try {
            // Any exception from hiding the keyboard is caught and printed, so submission still
            // goes ahead.
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        submitFeedback();
    }

    private void submitFeedback() {
        feedback = etProblem.getText().toString();
        if (isValid()) {
            if (utilities.isNetworkAvailable()) {
                // Without URL settings in the session, nothing is sent and no message is shown.
                if (session.getUrls()!=null && session.getUrls().getResult()!=null)
                {
                    sendFeedback(session.getUrls().getResult().getWebServiceDirectory() + "send-feedback");
                }
            }
            else {
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            }
        }
    }

    private void sendFeedback(String s) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("success").equals("true")) {
                        // The form is cleared before the Home fragment replaces this screen; the
                        // dialog is opened on the activity just before the switch.
                        resetForm();
                        utilities.dialogOK2(getActivity(), "", "Feedback has been given successfully", getString(R.string.ok), false);
                        Home home = new Home();
                        showFragment(home, "Request");
                    } else {
                        utilities.dialogOK2(getActivity(), "", object.getString("message"), getString(R.string.ok), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // The POST body has the single field "feedback".
        Map<String, String> params = new HashMap<>();
        params.put("feedback", feedback);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, s, onTaskCompleted, params, true);
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fr = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fr.beginTransaction();
        ft.replace(R.id.containerdashboard, fragment, tag);
        // commitAllowingStateLoss lets the replacement go through even after the activity has
        // saved its state, for example when the reply comes in while the app is in the background;
        // in that case the switch can be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }
}
