/*
 * Shows one repair request to a staff user and lets them move it along. On view creation the
 * fragment posts the request id and user type to the "request-detail" service. It fills the
 * customer fields and invoice card from the response and picks the visible action buttons from
 * request_status. It also marks the opening notification read when a flag is passed in. Clicks
 * then drive the status flow: Accept, Complete, Cancel (through two dialogs) and Locate.
 * requestStatus, latitude and longitude are written by the detail response and read later by the
 * click handlers, so those actions depend on that response having arrived.
 */
package com.dev.laptoprepair.staff;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.InvoiceRowAdapter;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.GetInvoiceDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.GPSTracker;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnPermissionResult;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the three action buttons and the problem text, dispatching on
 * view id in onClick.
 */
public class StaffRequestDetail extends BaseFragment implements View.OnClickListener,AppConstants {
    private TextView tvName, tvMobile, tvAddress, tvTime, tvDescription, tvAbout;
    private Button bAccept, bReject, bLocate;
    private ImageView ivUser;
    AppSession session;
    Utilities utilities;
    Context context;
    Bundle arguments;
    /**
     * requestId, readNotificationFlag and notificationId come from the fragment arguments.
     * requestStatus is set only by the detail response and stays empty until then, so an early
     * Accept tap leaves nextStatus unchanged.
     */
    String requestId="", readNotificationFlag = "", notificationId = "",requestStatus = "";
    TextView requestDate;
    GPSTracker gpsTracker;
    /**
     * Kept as strings because they are copied straight from the response. The string "0.0" means
     * no location, both when hiding Locate and in the Locate click handler.
     */
    String latitude = "0.0", longitude = "0.0";
    /**
     * Numeric request_id from the response, shown as the invoice order id. The posts use the
     * string requestId from the arguments instead.
     */
    private int invoiceRequestId;
    TextView invoiceDate,invoiceTotal,invoiceOrderId;
    CardView cardView;
    RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    InvoiceRowAdapter invoiceAdapter;
    Boolean hasItems;
    /**
     * Status posted when Accept is pressed, derived in onClick: "pending" gives "inprocess" and
     * "inprocess" gives "completed_by_staff".
     */
    String nextStatus = "";
    /**
     * Holds a copy of the last parsed item list; it is cleared before each refill so a repeated
     * response does not duplicate rows.
     */
    List<GetInvoiceDto> invoiceItems = new ArrayList<>();
    Double totalAmount = 0.0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, before onViewCreated, so requestId is set by the time the
        // detail request is posted. Bundle.getString returns null for a missing key.
        arguments = getArguments();
        if (arguments != null) {
            requestId = arguments.getString("request_id");
            readNotificationFlag = arguments.getString("read_notification");
            notificationId = arguments.getString("notification_id");
        }

        return inflater.inflate(R.layout.staff_request_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity; initToolbar casts it to StaffHome, so this fragment must be hosted by
        // StaffHome.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        gpsTracker = new GPSTracker(context);
        initToolbar();
        initView(view);
        // Both requests need the network and the web service directory stored in the session. If
        // the session URLs or their result are null, nothing is requested and no message is shown,
        // leaving the layout's default content.
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null) {
                if (session.getUrls().getResult() != null) {
                    getRequestDetail(session.getUrls().getResult().getWebServiceDirectory() + "request-detail");

                    // Only nullness of the flag is tested; any non-null value, whatever its text,
                    // triggers the read call.
                    if (readNotificationFlag != null) {
                        readNotification(session.getUrls().getResult().getWebServiceDirectory() + "staff/read-notifications", notificationId);
                    }
                }

            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);

        }
    }

    /**
     * Shows the action bar with the colorPrimary background and the up arrow. The default title is
     * turned off and the title text is passed to StaffHome.createBackButton instead.
     */
    private void initToolbar() {
        ActionBar actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        ((StaffHome) getActivity()).createBackButton(getResources().getString(R.string.title_request_detail));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(this.getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Binds the views and routes the three buttons and the problem text to onClick. The
     * RecyclerView gets a vertical layout manager here, but its adapter is attached only when the
     * detail response arrives.
     */
    private void initView(View view) {
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvMobile = (TextView) view.findViewById(R.id.tv_mobile);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvAbout = (TextView) view.findViewById(R.id.tv_about);
        tvDescription = (TextView) view.findViewById(R.id.tv_description);
        bLocate = (Button) view.findViewById(R.id.b_locate);
        bAccept = (Button) view.findViewById(R.id.b_accept);
        bReject = (Button) view.findViewById(R.id.b_reject);
        ivUser = (ImageView) view.findViewById(R.id.iv_requestpic);
        requestDate = (TextView) view.findViewById(R.id.tv_date);

        bLocate.setOnClickListener(this);
        bAccept.setOnClickListener(this);
        bReject.setOnClickListener(this);
        tvAbout.setOnClickListener(this);

        //=========invoice details===================

         cardView = (CardView)view.findViewById(R.id.card_view);
         // These invoice views sit inside cardView, which getRequestDetail makes visible only for
         // completed states.
         invoiceTotal = (TextView)view.findViewById(R.id.tv_invoce_total);
         invoiceDate = (TextView)view.findViewById(R.id.tv_invoce_date);
         invoiceOrderId = (TextView)view.findViewById(R.id.tv_invoce_order_id);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_myrequest);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Posts request_id and user_type and fills the screen in the callback. It does this in order:
     * item list and total, customer fields, buttons by status, Locate hidden on zero coordinates,
     * then the profile picture. Items are handled first, so a missing later key can leave the list
     * shown while customer fields stay blank.
     */
    private void getRequestDetail(String url) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // success is compared as the string "true"; any other value shows the server's
                    // message in a dialog instead.
                    if (jsonObject.getString("success").equals("true")) {
                        List<GetInvoiceDto> list;
                        Gson gson = new Gson();
                        // A TypeToken supplies the generic list type that Gson cannot get from the
                        // erased ArrayList class. The parsed list goes to the adapter directly,
                        // while invoiceItems keeps its own copy.
                        list = gson.fromJson(jsonObject.getJSONObject("result").getJSONArray("request_item").toString(), new TypeToken<ArrayList<GetInvoiceDto>>() {}.getType());
                        if(list!=null)
                        {
                            // Clearing before addAll keeps invoiceItems equal to the latest
                            // response rather than a running concatenation.
                            if(invoiceItems.isEmpty()==false)
                            {
                                invoiceItems.clear();
                            }
                            invoiceItems.addAll(list);
                            invoiceAdapter=new InvoiceRowAdapter(context,list);
                            recyclerView.setAdapter(invoiceAdapter);

                            totalAmount = 0.0;
                            // The bound is the length of the same JSON array the list was parsed
                            // from, so it matches list.size().
                            for(int i = 0;i< jsonObject.getJSONObject("result").getJSONArray("request_item").length();i++)
                            {
                                // totalAmount starts again at 0.0 for each successful response,
                                // so a recreated view does not add onto an earlier sum. Amounts
                                // "120.50" and "79.5" give 200.0, shown as "200.00" by the
                                // two-decimal format.
                                totalAmount = totalAmount + Double.parseDouble(list.get(i).getAmount().toString());
                            }
                            // String.format uses the default locale, so the decimal separator can
                            // be a comma on some devices.
                            invoiceTotal.setText("" + String.format("%.02f", totalAmount));
                        }

                        if (jsonObject.getJSONObject("result").getJSONArray("request_item").length() == 0)
                            hasItems = false;
                        else
                            hasItems = true;

                        JSONObject result = jsonObject.getJSONObject("result");
                        String firstName = result.getString("first_name");
                        String lastname = result.getString("last_name");
                        String address = result.getString("address");
                        String mobile = result.getString("mobile_number");
                        String from_time = result.getString("from_time");
                        String to_time = result.getString("to_time");
                        String problem = result.getString("problem");
                        String description = result.getString("description");
                        String profile_picture = result.getString("profile_picture");
                        // getInt requires a numeric request_id; a non-numeric value throws
                        // JSONException and stops the rest of the fill.
                        invoiceRequestId = result.getInt("request_id");
                        // Stored for onClick, which derives nextStatus from it.
                        requestStatus = result.getString("request_status");
                        // Stored as received; both the Locate hide check below and the Locate
                        // click handler test these strings.
                        latitude = result.getString("latitude");
                        longitude = result.getString("longitude");

                        requestDate.setText(result.getString("request_date"));
                        invoiceOrderId.setText("" + invoiceRequestId);

                        String createdAt = result.getString("created_at");
                        invoiceDate.setText("Date - " + createdAt);

                        // Only the first name is displayed, with its first character upper-cased
                        // by Utilities.
                        tvName.setText(utilities.getUpperCaseFirstChar(firstName));
                        tvAddress.setText(address);
                        tvTime.setText(from_time + " - " + to_time);
                        tvMobile.setText(mobile);
                        Log.i(getClass().getName(), "description data " + description);
                        // JSONObject.getString turns a JSON null into the text "null". That text
                        // and an empty string both leave tvDescription with its layout default.
                        if (!description.equals("null") && description != null && !description.equals("")) {
                            tvDescription.setText(description + "");
                        }
                        tvAbout.setText(utilities.getUpperCaseFirstChar(problem));
                        // "pending" and "inprocess" keep all three buttons, differing only in the
                        // Accept label. "completed" and "completed_by_staff" hide them and show
                        // the invoice card, and "canceled" hides them only. Any other status
                        // leaves the layout defaults.
                        if (requestStatus.equals("pending")) {
                            bAccept.setVisibility(View.VISIBLE);
                            bReject.setVisibility(View.VISIBLE);
                            bLocate.setVisibility(View.VISIBLE);
                            bAccept.setText("Accept");
                            bReject.setText("Cancel");

                        } else if (requestStatus.equals("inprocess")) {

                            bAccept.setVisibility(View.VISIBLE);
                            bReject.setVisibility(View.VISIBLE);
                            bLocate.setVisibility(View.VISIBLE);
                            // onClick compares the Accept label to exactly "Complete" to open the
                            // invoice screen instead of posting a status, so this text and that
                            // check must match.
                            bAccept.setText("Complete");
                            bReject.setText("Cancel");
                        } else if(requestStatus.equals("completed")) {

                            bAccept.setVisibility(View.GONE);
                            bReject.setVisibility(View.GONE);
                            bLocate.setVisibility(View.GONE);
                            cardView.setVisibility(View.VISIBLE);

                        }
                        else if(requestStatus.equals("completed_by_staff")) {


                            bAccept.setVisibility(View.GONE);
                            bReject.setVisibility(View.GONE);
                            bLocate.setVisibility(View.GONE);
                            cardView.setVisibility(View.VISIBLE);

                        }
                        else if(requestStatus.equals("canceled")) {

                            bAccept.setVisibility(View.GONE);
                            bReject.setVisibility(View.GONE);
                            bLocate.setVisibility(View.GONE);
                        }
                        // The test compares strings, so only the exact text "0.0" hides Locate.
                        // For example "0" keeps it visible; the click handler then parses it to
                        // 0.0, and track shows "Destination location not found."
                        if (longitude.equals(String.valueOf(0.0)) || latitude.equals(String.valueOf(0.0)) || latitude.equals(null) || longitude.equals(null)) {
                            bLocate.setVisibility(View.GONE);
                        }
                        // The image URL is the session's user base path followed by
                        // profile_picture. The logo shows while loading and on failure, and the
                        // result is center-cropped to 100 by 100.
                        Picasso.with(context)
                                .load(session.getUrls().getResult().getUser() + profile_picture)
                                .resize(100, 100)
                                .centerCrop()
                                .error(R.drawable.logo3x)
                                .placeholder(R.drawable.logo3x)
                                .into(ivUser);
                    } else {
                        utilities.dialogOK2(context, "", jsonObject.getString("message"), "OK", false);
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the user sees no message, and fields set
                    // before the failure keep their new values.
                    e.printStackTrace();
                }
            }
        };
        // user_type comes from the session user, so a logged-in user must be stored before this
        // fragment opens.
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("request_id", requestId);
        postParams.put("user_type", session.getUser().getUserType());
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, postParams, true);
    }

    /**
     * Posts notification_id and user_type. The response is parsed, but neither branch changes the
     * screen.
     */
    private void readNotification(String url, String notificationId) {

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonobject = new JSONObject(response);

                    if (jsonobject.getString("success").equals("true")) {
                    } else {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("notification_id", notificationId);
        postParams.put("user_type", session.getUser().getUserType());
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, postParams, true);
    }

    /**
     * Posts status and request_id to "staff/change-request-status". On success, "inprocess"
     * returns to the previous screen and "completed_by_staff" opens StaffPrepareInvoice with the
     * user and request ids; on failure the server message is toasted. For example, a pending
     * request's Accept posts status=inprocess and then goes back.
     */
    private void setRequest_Complete(final String status, final String request_id) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i(getClass().getName(), "task sttus api " + response);
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    if (jsonobject.getString("success").equals("true")) {
                        if (status.equals("inprocess")) {
                            getActivity().onBackPressed();
                        } else if (status.equals("completed_by_staff")) {

                            Bundle invoiceArguments = new Bundle();
                            invoiceArguments.putString("user_id", "" + session.getUser().getId());
                            invoiceArguments.putString("request_id", request_id);
                            Fragment fragment = new StaffPrepareInvoice();
                            fragment.setArguments(invoiceArguments);
                            replaceFragmentWithBack(R.id.container, fragment, "StaffPrepareInvoice", "StaffRequestDetail");

                        }
                    } else {
                        Toast.makeText(getActivity(), jsonobject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("request_id", request_id);
        postParams.put("status", status);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, session.getUrls().getResult().getWebServiceDirectory() + "staff/change-request-status", onTaskCompleted, postParams, true);
    }

    /**
     * Posts request_id, status and the remark as comment to "staff/accept_cancel_request"; success
     * returns to the previous screen and failure toasts the server message. It is reached only
     * through dialogCustom, which dialogConfirm calls with "canceled".
     */
    private void cancelRequest(final String request_id, final String status,final String string) {

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    if (jsonobject.getString("success").equals("true")) {
                        getActivity().onBackPressed();
                    } else {
                        Toast.makeText(getActivity(), jsonobject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("request_id", request_id);
        postParams.put("status", status);
        postParams.put("comment", string);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, session.getUrls().getResult().getWebServiceDirectory() + "staff/accept_cancel_request", onTaskCompleted, postParams, true);
    }


    /**
     * A yes/no dialog that an outside touch cannot close. Yes checks the network and session URLs
     * and then opens the remark dialog; this dialog is dismissed on Yes in every case, even when
     * nothing follows.
     */
    public void dialogConfirm(final String request_id,final String message) {
        final Dialog hmdialog = new Dialog(context);
        final Window window = hmdialog.getWindow();
        hmdialog.setCanceledOnTouchOutside(false);
        hmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hmdialog.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A wrap-content window with a transparent background lets the dialog layout's own
        // background and shape show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_header = (TextView) window.findViewById(R.id.tv_header);
        TextView tv_dialogMessage = (TextView) window.findViewById(R.id.tv_message);
        // The message is rendered through Html.fromHtml so markup in it displays formatted;
        // scrolling keeps long text readable within the wrapped height.
        tv_dialogMessage.setText(Html.fromHtml(message + ""));
        tv_dialogMessage.setMovementMethod(new ScrollingMovementMethod());
        final Button btnYes = (Button) window.findViewById(R.id.btn_yes);
        final Button btnNo = (Button) window.findViewById(R.id.btn_no);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utilities.isNetworkAvailable()) {
                    if (session.getUrls() != null) {
                        if (session.getUrls().getResult() != null) {
                            dialogCustom(request_id,"canceled");
                        }
                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }
                hmdialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hmdialog.dismiss();
            }
        });
        hmdialog.show();
    }

    /**
     * Collects a remark before cancelling. An outside touch closes it and nothing is posted.
     * Submit requires a non-blank remark and sends it trimmed, e.g. "  late  " becomes "late". A
     * blank remark keeps the dialog open and shows a prompt.
     */
    public void dialogCustom(final String request_id,final String status) {
        final Dialog hmdialog = new Dialog(context);
        final Window window = hmdialog.getWindow();
        hmdialog.setCanceledOnTouchOutside(true);
        hmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hmdialog.setContentView(R.layout.add_remark);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView btYes = (TextView) window.findViewById(R.id.tv_yes);
        btYes.setText("Submit");
        final EditText etAddremark = (EditText) window.findViewById(R.id.et_add_remark);
        btYes.setVisibility(View.VISIBLE);
        final Calendar myCalendar = Calendar.getInstance();
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etAddremark.getText().toString().trim().length() > 0) {
                    cancelRequest(request_id, status, etAddremark.getText().toString().trim());
                    hmdialog.dismiss();
                } else {
                    utilities.dialogOK(context, "", "Please add remark.", context.getString(R.string.ok), false);
                }
            }
        });
        if (!hmdialog.isShowing())
            hmdialog.show();
    }

    /**
     * Dispatches on the clicked view's id; each case handles one of the four views registered in
     * initView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.b_accept:
                // Derives nextStatus from the last loaded status. Other statuses leave the
                // previous value in place.
                if (requestStatus != null) {
                    if (requestStatus.equals("pending")) {
                        nextStatus = "inprocess";
                    } else if (requestStatus.equals("inprocess")) {
                        nextStatus = "completed_by_staff";
                    }
                }
                // With the "Complete" label (status "inprocess") the invoice screen opens directly
                // and no status is posted. Otherwise nextStatus is sent through
                // setRequest_Complete after the network and session URL checks.
                if (bAccept.getText().toString().equals("Complete")) {

                    Bundle invoiceArguments = new Bundle();
                    invoiceArguments.putString("user_id", "" + session.getUser().getId());
                    invoiceArguments.putString("request_id", requestId);
                    Fragment fragment = new StaffPrepareInvoice();
                    fragment.setArguments(invoiceArguments);
                    replaceFragmentWithBack(R.id.container, fragment, "StaffPrepareInvoice", "StaffRequestDetail");

                } else {
                    // If the session URLs or their result are null, the tap does nothing and shows
                    // no message.
                    if (utilities.isNetworkAvailable()) {
                        if (session.getUrls() != null) {
                            if (session.getUrls().getResult() != null) {
                                setRequest_Complete(nextStatus, requestId);
                            }

                        }
                    } else {
                        utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                    }
                }

                break;
            case R.id.b_locate:
                // Location logic runs only inside the permission callback; a denied permission
                // does nothing.
                OnPermissionResult onPermissionResult = new OnPermissionResult() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        if (isGranted) {
                            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                            // The GPS provider must be enabled; otherwise the shared GPS-disabled
                            // alert is shown and no map opens.
                            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                // No usable destination (missing, empty, JSON null or 0.0): nothing is opened.
                                if ((latitude == null || (latitude.equals("") || latitude.equals("null") || latitude.equals(String.valueOf(0.0)))) ||
                                        (longitude == null || (longitude.equals("") || longitude.equals("null") || longitude.equals(String.valueOf(0.0))))) {
                                } else {
                                    track(Double.parseDouble(latitude), Double.parseDouble(longitude));
                                }
                            } else {
                                Utilities.showGPSDisabledAlertToUser(context);
                            }
                        }
                    }
                };
                utilities.checkPermission(getActivity(), onPermissionResult);
                break;
            case R.id.b_reject:
                // Cancelling takes three steps: this confirmation, then the remark dialog, then
                // cancelRequest.
                dialogConfirm(requestId,"Do you want to cancel reqeust?");
                break;
            // Tapping the problem text opens the invoice screen for any status, replacing this
            // fragment without the back-stack variant used by the Complete path.
            case R.id.tv_about:


                Bundle invoiceArguments = new Bundle();
                invoiceArguments.putString("user_id", "" + session.getUser().getId());
                // Appending "" turns a null requestId into the text "null" rather than storing
                // null.
                invoiceArguments.putString("request_id", requestId+"");
                Fragment fragment = new StaffPrepareInvoice();
                fragment.setArguments(invoiceArguments);
                replaceFragmentWithoutBack(R.id.container, fragment, "StaffPrepareInvoice");

                break;
        }


    }

    /**
     * Builds a Google Maps directions URL from the current GPS fix to the destination and opens
     * the Maps activity. A latitude or longitude of exactly 0.0 on either end counts as missing.
     * For example, current 10.5,20.25 and destination 11.0,21.5 give
     * saddr=10.5,20.25&daddr=11.0,21.5.
     */
    public void track(Double dest_latitude, Double dest_longitude) {

        try {

            // Recreated if null so a call after the field was cleared still has a tracker.
            if (gpsTracker == null) {
                gpsTracker = new GPSTracker(context);
            }

            // Without a usable location source the tracker's settings alert is shown instead of a
            // map.
            if (gpsTracker.canGetLocation()) {

                Double curr_latitude = gpsTracker.getLatitude();
                Double curr_longitude = gpsTracker.getLongitude();
                Log.i(getClass().getName(), "position values " + curr_latitude + "/" + curr_longitude);
                if ((curr_latitude != 0.0) && (curr_longitude != 0.0)) {
                    if ((dest_latitude != 0.0) && (dest_longitude != 0.0)) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + curr_latitude + "," + curr_longitude + "&daddr=" + dest_latitude + "," + dest_longitude));
                        // Naming the Maps activity class makes the intent explicit; if that app is
                        // absent, startActivity throws ActivityNotFoundException, which is caught
                        // below.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Destination location not found.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getActivity(), "Current Location not found.", Toast.LENGTH_LONG).show();
                }
            } else {
                gpsTracker.showSettingsAlert();
            }

        } catch (ActivityNotFoundException e) {
            utilities.dialogOK(context, "", "Default google map is not installed.", "ok", false);
        } catch (Exception e) {
            // Any other exception in this method, including from the tracker, shows the same
            // maps-not-installed message.
            utilities.dialogOK(context, "", "Default google map is not installed.", "ok", false);
        }
    }

}
