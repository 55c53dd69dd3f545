/*
 * Shows one repair request fetched from the server by the request id passed in the fragment
 * arguments, and lets the user cancel it or complete it with feedback and either cash or online
 * payment. Once the view exists, onViewCreated sets up the toolbar, views and list, then posts to
 * request-detail. The response callback fills the text fields, picks which buttons and sections
 * show from request_status, and fills the invoice list and its total. The buttons lead through
 * dialogs to cancel_request or request-complete-user. Fields filled by earlier steps (requestId,
 * firstName, profilePicture, totalAmount, rating, comment) are read by later ones, so the detail
 * must load before completion is useful.
 */
package com.dev.laptoprepair;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.InvoiceRowAdapter;
import com.dev.laptoprepair.dto.GetInvoiceDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.GPSTracker;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.razorpay.Checkout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment state is shared across the network callbacks, dialog listeners and the single onClick
 * handler through the fields below.
 */
public class RequestDetail extends Fragment implements View.OnClickListener, AppConstants {
    /**
     * Sent as request_id by the detail, cancel and online-completion calls; set once from the
     * arguments.
     */
    String requestId = "";
    /**
     * Overwritten by each detail response and used right away to choose the visible buttons.
     */
    String requestStatus = "";
    Utilities utilities;
    Context context;
    private LinearLayoutManager mLayoutManager;
    AppSession session;
    private TextView tvName, tvMobile, tvAbout, tvDescription, tvTime, tvAddress, tvShow_hide;
    private ImageView ivUser, ivCard;
    private Button bReject, bComplete,bCompleteOnline;
    LinearLayout completedLayout;
    TextView invoiceTotalView, invoiceDateView, invoiceOrderIdView;
    Bundle arguments;
    RecyclerView recyclerView;
    InvoiceRowAdapter invoiceAdapter;
    private LinearLayout llInvoice;
    List<String> itemNames;
    String latitude, longitude;
    private int page = 1;
    /**
     * Mirrors the items of the most recent parsed response; whether it is empty decides if a
     * failed reload shows an extra dialog.
     */
    List<GetInvoiceDto> invoiceItems = new ArrayList<>();
    /**
     * Sum of the item amounts, later formatted and handed to startPayment as the online price.
     */
    Double totalAmount = 0.0;
    String profilePicture = "";
    String firstName = "";
    /**
     * Written by the rating bar listener; 0 means no star chosen and blocks submission, and it is
     * never reset, so a reopened dialog's check sees the earlier value.
     */
    float rating=0;
    /**
     * Trimmed feedback text kept in a field so completePaymentOnline can send it after checkout.
     */
    String comment="";

    /**
     * Feedback dialog kept as a field so its submit handler can dismiss it.
     */
    Dialog dialog=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arguments = new Bundle();
        // Replaces the empty bundle; if the fragment has no arguments this is null and requestId
        // stays at its empty default.
        arguments = getArguments();
        if (arguments != null) {
            requestId = arguments.getString("request_id");
            String readStatus = arguments.getString("read_notification");
            String notificationID = arguments.getString("notification_id");

        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.request_detail, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity doubles as context; initToolbar casts it to DashboardActivity, so any
        // other host would throw.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        GPSTracker gpsTracker = new GPSTracker(context);
        // Order matters: initView sets recyclerView before initrecyclerView uses it, and every
        // view must exist before the detail callback writes to it.
        initToolbar();
        initView(view);
        initrecyclerView();


        if (utilities.isNetworkAvailable()) {
            // Without the cached URL configuration no request is sent and no message shown, so the
            // screen stays blank.
            if (session.getUrls() != null && session.getUrls().getResult() != null) {
                // The endpoint is the configured web service directory plus the fixed suffix
                // "request-detail".
                getRequestDetail(session.getUrls().getResult().getWebServiceDirectory() + "request-detail");
            }
        } else {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error),
                    "ok", false);
        }
    }

    private void initToolbar() {
        // The support action bar is shown, recoloured to the primary colour and given an up arrow,
        // with its own title hidden.
        ActionBar actionBarProfile = ((DashboardActivity) context).getSupportActionBar();
        actionBarProfile.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_request_detail));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBarProfile.setBackgroundDrawable(colorDrawable);
        actionBarProfile.setDisplayHomeAsUpEnabled(true);
        actionBarProfile.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBarProfile.setDisplayShowTitleEnabled(false);
    }

    /**
     * Binds views by id and routes clicks of the show/hide toggle and the three action buttons to
     * this fragment's onClick.
     */
    private void initView(View view) {
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvShow_hide = (TextView) view.findViewById(R.id.show_hide);
        tvShow_hide.setOnClickListener(this);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvMobile = (TextView) view.findViewById(R.id.tv_mobile);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvAbout = (TextView) view.findViewById(R.id.tv_about);
        tvDescription = (TextView) view.findViewById(R.id.tv_description);

        bReject = (Button) view.findViewById(R.id.b_reject);
        bComplete = (Button) view.findViewById(R.id.b_complete);
        bCompleteOnline = (Button) view.findViewById(R.id.b_complete_by_online);
        completedLayout = (LinearLayout) view.findViewById(R.id.ll_completed);

        ivUser = (ImageView) view.findViewById(R.id.iv_requestpic);
        ivCard = (ImageView) view.findViewById(R.id.iv_upload_image_submitprob);
        llInvoice = (LinearLayout) view.findViewById(R.id.ll_invoice);
        invoiceTotalView = (TextView) view.findViewById(R.id.tv_invoce_total);
        invoiceDateView = (TextView) view.findViewById(R.id.tv_invoce_date);
        invoiceOrderIdView = (TextView) view.findViewById(R.id.tv_invoce_order_id);
        TextView invoicePayView = (TextView) view.findViewById(R.id.tv_invoce_pay);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_myrequest);
        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);

        bReject.setOnClickListener(this);
        bComplete.setOnClickListener(this);
        bCompleteOnline.setOnClickListener(this);
    }

    /**
     * Only the vertical layout manager is set here; the adapter is attached per detail response.
     */
    private void initrecyclerView() {
        new ArrayList<String>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Posts request_id and user_type to url and fills the screen from the JSON answer; the
     * callback runs when the response arrives, after this method returns.
     */
    private void getRequestDetail(String url) {
        OnTaskCompleted onTaskCompleted = result -> {
            try {
                JSONObject response = new JSONObject(result);
                // success is read as a string and must equal "true"; anything else takes the
                // message branch.
                if (response.getString("success").equals("true")) {
                    // An empty item array hides the invoice, though the completed and
                    // completed_by_staff branches below set it visible again.
                    if (response.getJSONObject("result").getJSONArray("request_item").length() == 0){
                        llInvoice.setVisibility(View.GONE);
                    }
                    itemNames = new ArrayList<>();

                    JSONObject request = response.getJSONObject("result");
                    firstName = request.getString("first_name");
                    String lastName = request.getString("last_name");
                    String address = request.getString("address");
                    // This local int shadows the requestId field and is only shown as the invoice
                    // order id.
                    int requestId = request.getInt("request_id");
                    String mobileNumber = request.getString("mobile_number");
                    String fromTime = request.getString("from_time");
                    String toTime = request.getString("to_time");
                    String problem = request.getString("problem");
                    profilePicture = request.getString("profile_picture");
                    String photoId = request.getString("photo_id");
                    String createdAt = request.getString("created_at");
                    String description = request.getString("description");
                    requestStatus = request.getString("request_status");
                    latitude = request.getString("latitude");
                    longitude = request.getString("longitude");


                    tvName.setText(utilities.getUpperCaseFirstChar(firstName));
                    tvAddress.setText(address);
                    tvTime.setText(fromTime + " - " + toTime);
                    tvMobile.setText(mobileNumber);
                    tvAbout.setText(utilities.getUpperCaseFirstChar(problem));

                    Log.i(getClass().getName(), "description data " + description);
                    if (!description.equals("null") && description!=null && !description.equals(""))
                        tvDescription.setText("" + description);

                    // Status decides the actions: pending and inprocess show only Cancel;
                    // completed shows only the invoice; completed_by_staff shows Complete, the
                    // completion layout and the invoice. Any other status leaves the layout's
                    // default visibility.
                    if (requestStatus.equals("pending")) {
                        bReject.setVisibility(View.VISIBLE);
                        bReject.setText("Cancel");
                        bComplete.setVisibility(View.GONE);
                        completedLayout.setVisibility(View.GONE);
                        llInvoice.setVisibility(View.GONE);
                    } else if (requestStatus.equals("inprocess")) {
                        bReject.setVisibility(View.VISIBLE);
                        bReject.setText("Cancel");
                        bComplete.setVisibility(View.GONE);
                        completedLayout.setVisibility(View.GONE);
                        llInvoice.setVisibility(View.GONE);
                    } else if (requestStatus.equals("completed")) {
                        bReject.setVisibility(View.GONE);
                        bComplete.setVisibility(View.GONE);
                        completedLayout.setVisibility(View.GONE);
                        llInvoice.setVisibility(View.VISIBLE);
                    } else if (requestStatus.equals("completed_by_staff")) {
                        bReject.setVisibility(View.GONE);
                        bComplete.setVisibility(View.VISIBLE);
                        completedLayout.setVisibility(View.VISIBLE);
                        bComplete.setText("Complete");
                        llInvoice.setVisibility(View.VISIBLE);
                    }

                    Log.i(getClass().getName(), "request image " + session.getUrls().getResult().getUser()+profilePicture);
                    // The picture URL is the configured user base path with the profile_picture
                    // file name appended.
                    if (profilePicture != null)
                        Picasso.with(context)
                                .load(session.getUrls().getResult().getUser() + profilePicture)
                                .resize(100, 100)
                                .centerCrop()
                                .error(R.drawable.logo3x)
                                .placeholder(R.drawable.logo3x)
                                .into(ivUser);

                    // The photo id image is loaded from the staff thumbnail base path joined with
                    // photo_id, and starts visible until the show/hide toggle is used.
                    if (photoId!=null)
                        Picasso.with(context)
                                .load(session.getUrls().getResult().getStaffPhotoIdThumbnail() + photoId)
                                .resize(100, 100)
                                .centerCrop()
                                .error(R.drawable.logo3x)
                                .placeholder(R.drawable.logo3x)
                                .into(ivCard);

                    Gson gson = new Gson();
                    // The TypeToken carries the generic ArrayList type so Gson can build
                    // GetInvoiceDto elements despite erasure.
                    List<GetInvoiceDto> invoiceLis = gson.fromJson(response.getJSONObject("result").getJSONArray("request_item")
                            .toString(), new TypeToken<ArrayList<GetInvoiceDto>>() {
                    }.getType());
                    if (invoiceLis != null) {
                        // Cleared before refilling so the field holds only this response's items.
                        if (!invoiceItems.isEmpty())
                            invoiceItems.clear();
                        invoiceItems.addAll(invoiceLis);

                        // A new adapter is created for each response rather than updating the
                        // previous one.
                        invoiceAdapter = new InvoiceRowAdapter(context, invoiceLis);
                        recyclerView.setAdapter(invoiceAdapter);

                        // Summed afresh on each answer, since a recreated view loads the detail again.
                        totalAmount = 0.0;
                        // The loop bound is the JSON array length, which matches the size of the
                        // list Gson built from that same array.
                        for (int i = 0; i < response.getJSONObject("result").getJSONArray("request_item").length(); i++)
                            totalAmount = totalAmount + Double.parseDouble(invoiceLis.get(i).getAmount().toString());

                        invoiceOrderIdView.setText("" + requestId);
                        invoiceDateView.setText("Date - " + createdAt);
                        invoiceTotalView.setText("" + String.format("%.02f", totalAmount));
                    }
                }else {
                    // On failure, the first dialog appears only while no items have been loaded;
                    // the second dialog is shown in every failure.
                    if (invoiceItems.size() < 1)
                        utilities.dialogOK(context, "", response.getString("message"), "Ok", false);
                    Log.d("message", utilities.getMessage(response) + "-----------");
                    utilities.dialogOK2(context, "", response.getString("message"), "OK", false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("request_id", requestId);
        // user_type comes from the logged-in user stored in AppSession.
        params.put("user_type", session.getUser().getUserType());

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, url, onTaskCompleted, params, true);
    }

    /**
     * Posts status, rating, feedback, payment mode and transaction details to
     * request-complete-user; success leaves the screen by simulating Back, and a failure reply
     * produces no feedback.
     */
    private void requestComplete(String request_id, String status, String rating, String message,String payment_mode,String  transaction_details) {
        OnTaskCompleted onTaskCompleted = result -> {
            try {
                JSONObject response = new JSONObject(result);
                if (response.getString("success").equals("true")) {
                    getActivity().onBackPressed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("request_id", request_id);
        params.put("status", status);
        params.put("rating", rating);
        params.put("message", message);
        params.put("payment_mode", payment_mode);
        // The cash path sends empty strings for payment_mode and transaction_details; the online
        // path sends "Online" and the payment key.
        params.put("transaction_details", transaction_details);


        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, session.getUrls().getResult().getWebServiceDirectory() + "request-complete-user", onTaskCompleted, params, true);
    }

    /**
     * Posts the remark as comment to cancel_request; success pops back, and a failure reply shows
     * the server message as a long toast.
     */
    private void cancelRequest(String request_id, String status, String remark) {
        OnTaskCompleted onTaskCompleted = result -> {
            try {
                JSONObject response = new JSONObject(result);
                if (response.getString("success").equals("true")) {
                    getActivity().onBackPressed();
                } else {
                    Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("request_id", request_id);
        params.put("status", status);
        params.put("comment", remark);

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, session.getUrls().getResult().getWebServiceDirectory() + "cancel_request", onTaskCompleted, params, true);
    }
    /**
     * Builds the feedback dialog: rating bar, comment box and submit, which ends either in
     * requestComplete (cash) or startPayment (any other mode). Touching outside does not close it;
     * only the cross or a valid submit does.
     */
    private void showDialog(String profile_picture,String name,String request_id,String status,String payment_mode,String  transaction_details) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_give_feedback);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        ImageView iv_cross = dialog.findViewById(R.id.iv_cross);
        ImageView iv_logo = dialog.findViewById(R.id.iv_logo);
        // Image failures are caught and logged so the dialog still opens without the picture.
        if (profile_picture != null) {
            try {
                Picasso.with(context)
                        .load(session.getUrls().getResult().getUser() + profile_picture)
                        .resize(100, 100)
                        .centerCrop()
                        .error(R.drawable.logo3x)
                        .placeholder(R.drawable.logo3x)
                        .into(iv_logo);
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }
        TextView tv_rate_exp = dialog.findViewById(R.id.tv_rate_exp);
        TextView tv_engineer_name = dialog.findViewById(R.id.tv_engineer_name);
        EditText et_feedback = dialog.findViewById(R.id.et_feedback);

        SimpleRatingBar simpleRatingBar = (SimpleRatingBar)dialog.findViewById(R.id.ratingBar1);
        simpleRatingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                // Qualified with RequestDetail.this because the listener parameter of the same
                // name shadows the field.
                RequestDetail.this.rating = rating;
            }
        });

        tv_engineer_name.setText(name);
        TextView tv_give_feedback = dialog.findViewById(R.id.tv_give_feedback);
        tv_give_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment = et_feedback.getText().toString().trim();
                Log.i(getClass().getName(), "comment value "+comment);
                // Validation order: a non-zero rating first, then a non-empty trimmed comment;
                // each failure shows its own message and keeps the dialog open.
                if (rating == 0f) {
                    utilities.dialogOK(getActivity(), "", getResources().getString(R.string.please_give_rating), getString(R.string.ok), false);
                } else if (comment == null || comment.equals("")){
                    utilities.dialogOK(getActivity(), "", getResources().getString(R.string.please_enter_feedback), getString(R.string.ok), false);
                }else{
                    if (utilities.isNetworkAvailable()) {
                        if (session.getUrls() != null && session.getUrls().getResult() != null) {
                            // Only the exact string "Cash" completes directly; any other mode goes
                            // to online checkout, and completion waits for completePaymentOnline.
                            if (payment_mode.equals("Cash")) {
                                requestComplete(request_id, status, "" + rating, comment,"","");
                            }else {
                                // start the online payment
                                startPayment(""+String.format("%.02f", totalAmount));

                            }
                            // Dismissal happens only when the URL configuration exists; otherwise
                            // the dialog stays open with no message.
                            dialog.dismiss();
                            Utilities.hideKeyboard();
                        }
                    } else {
                        utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error),
                                "ok", false);
                    }
                }
            }

        });
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }
    /**
     * Completes with the rating and comment stored by the feedback dialog and the field requestId,
     * sending status "completed", mode "Online" and paymentKey as the transaction details.
     */
    public void completePaymentOnline(String paymentKey){
        requestComplete(requestId, "completed", "" + rating, comment,"Online",paymentKey);
    }
    /**
     * Yes/no confirmation before cancelling; Yes opens the remark dialog rather than cancelling
     * directly.
     */
    public void dialogConfirm(String bookingId, String s) {
        // This local dialog shadows the field, so the feedback dialog reference is unaffected.
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView header = (TextView) window.findViewById(R.id.tv_header);
        TextView message = (TextView) window.findViewById(R.id.tv_message);
        // The message text is parsed as HTML and made scrollable for long text.
        message.setText(
                Html.fromHtml(""
                        + s));
        message.setMovementMethod(new ScrollingMovementMethod());
        Button btn_yes = (Button) window.findViewById(R.id.btn_yes);
        Button btn_no = (Button) window.findViewById(R.id.btn_no);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utilities.isNetworkAvailable()) {
                    if (session.getUrls() != null && session.getUrls().getResult() != null) {
                        // Cancellation is requested with the status string "canceled"; without URL
                        // configuration nothing happens.
                        dialogCustom(bookingId, "canceled");
                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error),
                            "ok", false);
                }
                // The confirmation closes after Yes in every case, including when the network is
                // down.
                dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Collects a mandatory remark and passes it, trimmed, with request_id and status to
     * cancelRequest; touching outside discards it.
     */
    public void dialogCustom(final String request_id, final String status) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_remark);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_yes = (TextView) window.findViewById(R.id.tv_yes);
        tv_yes.setText("Submit");
        final EditText etMessage = (EditText) window.findViewById(R.id.et_add_remark);
        tv_yes.setVisibility(View.VISIBLE);
        Calendar mcurrentDate = Calendar.getInstance();

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only remarks count as empty because the text is trimmed before the
                // length check.
                if (etMessage.getText().toString().trim().length() > 0) {
                    cancelRequest(request_id, status, etMessage.getText().toString().trim());
                    dialog.dismiss();
                } else {
                    utilities.dialogOK(context, "", "Please add remark.", context.getString(R.string.ok), false);
                }


            }
        });
        // Shown only if not already visible; a freshly built dialog is never showing, so it always
        // opens here.
        if (!dialog.isShowing())
            dialog.show();
    }

    @Override
    public void onClick(View v) {
        // One handler for all registered views, dispatched by view id.
        switch (v.getId()) {
            case R.id.b_reject: {
                // The confirmation text is passed as HTML and the field requestId is used as the
                // booking id.
                dialogConfirm(requestId, "Do you want to cancel reqeust?");
            }
            break;
            case R.id.show_hide: {
                // The label names the next action: "show" while the card is hidden, "hide" while
                // it is visible.
                if (ivCard.getVisibility() == View.VISIBLE) {
                    ivCard.setVisibility(View.GONE);
                    tvShow_hide.setText("show");
                } else {
                    tvShow_hide.setText("hide");
                    ivCard.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.b_complete: {
                // Uses the name and picture stored by the last detail response; before one arrives
                // they are empty strings.
                showDialog(profilePicture,firstName,requestId,"completed","Cash","");
            }    break;
            case R.id.b_complete_by_online: {
                showDialog(profilePicture,firstName,requestId,"completed","Online","");
            }break;
            default:
                break;
        }
    }

    /**
     * Opens Razorpay Checkout in rupees, with the amount converted to the smallest unit: "149.50"
     * becomes 149.5 × 100 = 14950 after rounding.
     */
    public void startPayment(String price) {
        final Activity activity = getActivity();
        final Checkout co = new Checkout();
        co.setImage(R.mipmap.ic_launcher);
        try {
            JSONObject options = new JSONObject();
            options.put("name", activity.getResources().getString(R.string.app_name));
            // The current time in milliseconds labels the order, so each attempt gets a different
            // description.
            options.put("description", "Order #"+System.currentTimeMillis());
            options.put("currency", "INR");
            options.put("amount", ""+Math.round(Float.parseFloat(price)*100));

            co.open(activity, options);
        } catch (Exception e) {
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }

}
