/*
 * Shows one staff task fetched from the server and lets staff move it forward (pending to
 * inprocess to completed) or cancel it with a remark. onCreateView reads the task id from the
 * fragment arguments, and onViewCreated sets up the toolbar and views, then posts to the
 * "task-detail" endpoint. The response fills the views and stores the server's status and task id
 * in fields that the click handlers read later. The Start button posts the next status to the
 * change-status endpoint. Cancel goes through a yes/no dialog and then a remark dialog before
 * posting to "cancel_task". When either request succeeds, the screen goes back.
 */
package com.dev.laptoprepair.staff;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffTaskDetail extends Fragment implements View.OnClickListener, AppConstants {
    Context context;
    Utilities utilities;
    AppSession session;
    Bundle arguments;
    /**
     * Empty until the detail response arrives; onClick and the dialogs read these, so a click
     * before loading sends an empty id.
     */
    String taskStatus ="";
    String fetchedTaskId ="";
    String nextStatus ="";
    /**
     * Sent only in the detail request; the status-change and cancel calls use fetchedTaskId from
     * the server instead.
     */
    private String task_id;
    private ImageView ivTaskImage;
    private TextView tvTaskTitle, tvStartDate, tvExpiryDate, tvPriority, tvDescription;
    private Button bStart,bCancel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // The result of getArguments replaces this Bundle; when no arguments were set, task_id
        // stays null.
        arguments=new Bundle();
        arguments=getArguments();
        if(arguments!=null){
            task_id=arguments.getString("task_id");
        }

        View viewRoot = inflater.inflate(R.layout.staff_task_detail, container, false);

        return viewRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity is the context for every request and dialog, and initToolbar casts it to
        // StaffHome, so this fragment only works inside StaffHome.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        initToolbar();
        initView(view);
        if (utilities.isNetworkAvailable()) {
            // When the session has no URL configuration, no request is made and the views keep
            // their layout defaults.
            if (session.getUrls() != null && session.getUrls().getResult() != null) {
                String url = session.getUrls().getResult().getWebServiceDirectory() + "task-detail";
                getTaskDetail(url);
            }

        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }

    private void cancelRequest(String task_id, String status,String comment) {
        // Assumes the session URLs are present; the only caller path checks this in dialogConfirm
        // before opening the remark dialog.
        String url = session.getUrls().getResult().getWebServiceDirectory() + "cancel_task";
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                try {
                    JSONObject response_obj = new JSONObject(response);
                    // Only the text "true" counts as success; anything else shows the server's
                    // message and leaves the screen open.
                    if (response_obj.getString("success").equals("true")) {

                       getActivity().onBackPressed();
                    } else {
                        Toast.makeText(getActivity(), response_obj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        HashMap<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("task_id", task_id);
        nameValuePairs.put("status", status);
        nameValuePairs.put("comment", comment);

        HttpRequestHandler rh = new HttpRequestHandler();
        rh.makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, nameValuePairs, true);
    }
    private void getTaskDetail(String url) {

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                try {
                    JSONObject response_obj = new JSONObject(response);
                    if (response_obj.getString("success").equals("true")) {
                        // A missing key makes getString or getJSONObject throw, and the catch
                        // below skips setView, so the views stay unfilled.
                        JSONObject result = response_obj.getJSONObject("result");
                        String task_name = result.getString("task_name");
                        String start_date = result.getString("start_date");
                        // Splitting on whitespace keeps only the part before the first space, so a
                        // date followed by a time shows just the date. An empty value still yields
                        // one empty element, so index 0 is safe.
                        String[] startDateParts = start_date.split("\\s+");
                        String expiry_date = result.getString("end_date");
                        String[] endDateParts = expiry_date.split("\\s+");
                        String priority = result.getString("priority");
                        String description = result.getString("description");
                        String image = result.getString("image");
                        // Kept in fields because onClick decides the next status from this value
                        // and sends fetchedTaskId.
                        taskStatus= result.getString("task_status");
                        fetchedTaskId = result.getString("task_id");

                        setView(taskStatus, task_name, startDateParts[0], endDateParts[0], priority, description, image);

                    } else {
                        utilities.dialogOK2(context, "", response_obj.getString("message"), "OK", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        Map<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("task_id", task_id);
        // The user type comes from the stored session user, so a logged-in session is required
        // here.
        nameValuePairs.put("user_type", session.getUser().getUserType());
        HttpRequestHandler rh = new HttpRequestHandler();
        rh.makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, nameValuePairs, true);
    }
    private void initToolbar() {
        // Uses the activity's support action bar; the title is shown by StaffHome's back button,
        // and the bar's own title is turned off below.
        ActionBar actionbar = ((StaffHome) context).getSupportActionBar();
        actionbar.show();

        ((StaffHome) getActivity()).createBackButton(getResources().getString(R.string.title_task_detail));

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionbar.setBackgroundDrawable(colorDrawable);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        actionbar.setDisplayShowTitleEnabled(false);

    }

    private void initView(View v) {
        ivTaskImage = v.findViewById(R.id.iv_task_image);
        tvTaskTitle = v.findViewById(R.id.tv_tasktitle);
        tvStartDate = v.findViewById(R.id.tv_startdate);
        tvExpiryDate = v.findViewById(R.id.tv_expirydate);
        tvPriority = v.findViewById(R.id.tv_priority);
        tvDescription = v.findViewById(R.id.tv_description);
        bStart = v.findViewById(R.id.b_start);
        bCancel = v.findViewById(R.id.b_cancel);
        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        bStart.setOnClickListener(this);
        bCancel.setOnClickListener(this);


    }

    private void setRequest_Complete(String status, String task_id) {
        String url = session.getUrls().getResult().getWebServiceDirectory() + "staff/change-task-status";
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                // Logs the raw response before parsing.
                Log.i(getClass().getName(), "task sttus api " + response);

                try {
                    JSONObject response_obj = new JSONObject(response);
                    if (response_obj.getString("success").equals("true")) {

                        getActivity().onBackPressed();
                    } else {
                        Toast.makeText(getActivity(), response_obj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        HashMap<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("task_id", task_id);
        nameValuePairs.put("status", status);
        HttpRequestHandler rh = new HttpRequestHandler();
        rh.makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, nameValuePairs, true);
    }
    private void setView(String status, String task_name, String start_date, String expiry_date, String priority, String description, String image) {

        // Button labels follow the status. For a "completed" task both buttons are hidden, so no
        // further change can be requested. Any other status leaves the buttons as the layout
        // defines them.
        if(status.equals("pending")){
            bStart.setVisibility(View.VISIBLE);
            bCancel.setVisibility(View.VISIBLE);
            bStart.setText("Start");
            bCancel.setText("Cancel");
        }else if(status.equals("inprocess")){
            bStart.setVisibility(View.VISIBLE);
            bCancel.setVisibility(View.VISIBLE);
            bStart.setText("Complete");
            bCancel.setText("Cancel");
        }else if(status.equals("completed")){
            bStart.setVisibility(View.GONE);
            bCancel.setVisibility(View.GONE);
        }
        tvTaskTitle.setText(utilities.getUpperCaseFirstChar(task_name));
        tvStartDate.setText(start_date);
        tvExpiryDate.setText(expiry_date);
        tvPriority.setText(priority);
        tvDescription.setText(description);
        // The image URL is the session's thumbnail base plus the file name from the response; with
        // no base set, no image is loaded. The logo shows while loading and on failure.
        if (session.getUrls().getResult().getTaskThumbnail() != null && !session.getUrls().getResult().getTaskThumbnail().equals("")) {
            Picasso.with(context).load(session.getUrls().getResult().getTaskThumbnail() + image).resize(100, 100).centerCrop().
                    error(R.drawable.logo3x).placeholder(R.drawable.logo3x).into(ivTaskImage);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_cancel:

                // Passes fetchedTaskId, so cancelling before the details load sends an empty id.
                dialogConfirm(fetchedTaskId, "Do you want to cancel task?");
                break;
            case R.id.b_start:
                // Maps the current status to the one to request. For example, "pending" gives
                // "inprocess" and "inprocess" gives "completed". For any other status nextStatus
                // keeps its previous value, which starts out empty.
                if (taskStatus != null) {
                    if (taskStatus.equals("pending")) {
                        nextStatus="inprocess";
                    } else if (taskStatus.equals("inprocess")) {
                        nextStatus="completed";
                    }
                }
                // The network and URL checks come first, because setRequest_Complete reads the
                // session URLs without checking them.
                if (utilities.isNetworkAvailable()) {
                    if (session.getUrls() != null && session.getUrls().getResult() != null) {


                        setRequest_Complete(nextStatus, fetchedTaskId);
                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }
                break;
        }
    }

    /**
     * The yes/no dialog cannot be closed by touching outside it, so the user must pick a button.
     * Yes leads to the remark dialog with status "canceled".
     */
    public void dialogConfirm(final String task_id, String message) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvHeader = (TextView) window.findViewById(R.id.tv_header);
        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        // The message is parsed as HTML, so markup in it is rendered rather than shown as text.
        tvMessage.setText(Html.fromHtml("" + message));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        Button btnYes = (Button) window.findViewById(R.id.btn_yes);
        Button btnNo = (Button) window.findViewById(R.id.btn_no);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utilities.isNetworkAvailable()) {
                    if (session.getUrls() != null && session.getUrls().getResult() != null) {
                        // The cancel status is fixed here as "canceled"; the actual request is
                        // only sent once a remark is submitted.
                        dialogCustom(fetchedTaskId, "canceled");
                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }

                // Dismissed in every branch, including when the network or URL checks fail.
                dialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Collects the remark required for a cancel. Unlike the confirm dialog, touching outside
     * closes it without sending anything.
     */
    public void dialogCustom(final String task_id, final String request_type) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_remark);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvSubmit = window.findViewById(R.id.tv_yes);
        final EditText etRemark = (EditText) window.findViewById(R.id.et_add_remark);
        tvSubmit.setText("Submit");
        tvSubmit.setVisibility(View.VISIBLE);

        final Calendar now = Calendar.getInstance();

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A remark that is empty after trimming is refused with a prompt, and the dialog
                // stays open. Otherwise the trimmed text is sent and the dialog closes.
                if (etRemark.getText().toString().trim().length() > 0) {
                    cancelRequest(task_id, request_type, etRemark.getText().toString().trim());
                    dialog.dismiss();
                } else {
                    utilities.dialogOK(context, "", "Please add remark.", context.getString(R.string.ok), false);
                }


            }
        });


        // Shows the dialog only if it is not already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }


    }

}
