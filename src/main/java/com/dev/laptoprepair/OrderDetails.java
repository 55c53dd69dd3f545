/*
 * Shows one order's details and lets the user cancel it while it is pending. onCreateView takes
 * the order id from the fragment arguments, and onViewCreated sets up the views, toolbar and item
 * list before getOrderDetails posts the id to "order-detail". The response fills the date, id,
 * status, instructions, amount and the shared items list behind OrderItemAdapter. The cancel
 * button, shown only for a pending order, opens a yes/no dialog whose yes posts to "cancel_order"
 * and, on success, leaves the screen through the activity's back handling.
 */
package com.dev.laptoprepair;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.OrderItemAdapter;
import com.dev.laptoprepair.dto.OrderDetailsDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails extends BaseFragment implements View.OnClickListener, AppConstants {

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    Utilities utilities;
    AppSession appSession;
    Context context;
    private TextView tvamountpayable;
    private TextView tvOrderId, tvDate;
    /**
     * Backing list for the item adapter. Each successful load clears and refills it.
     */
    List<OrderDetailsDTO> items = new ArrayList<>();
    private TextView tvSpecialInstructions;
    private Button bCancel;
    Bundle arguments;
    OrderItemAdapter itemAdapter;
    private TextView tvStatus;
    /**
     * Order id as received in the arguments. Both requests send it, and it is null when the
     * fragment has no arguments.
     */
    private String order_id;
    private TextView tv_no_record;

    /**
     * On success it shows the server message and then hands a back press to the activity. On
     * failure it only shows the message and the screen stays.
     */
    private void CancelOrder() {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // getActivity() must still be attached when the response arrives, because
                        // the call is made on it.
                        getActivity().onBackPressed();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        Map<String, String> param = new HashMap<>();
        param.put("order_id", order_id);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, getActivity(), appSession.getUrls().getResult().getWebServiceDirectory() + "cancel_order", onTaskCompleted, param, true);

    }

    private void getOrderDetails() {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        // This local int shadows the string field and is used only for display.
                        int order_id = result.getInt("order_id");
                        String order_status = result.getString("order_status");
                        String sub_total = result.getString("sub_total");
                        String special_instructions = result.getString("special_instructions");
                        String created_at = result.getString("created_at");

                        // The server string is parsed with the first pattern and shown as day,
                        // full month name and year. A ParseException leaves tvDate unchanged, and
                        // the other fields are still filled.
                        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

                        SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM,yyyy ");
                        try {
                            Date dateObj = serverFormat.parse(created_at);
                            String newDateStr = displayFormat.format(dateObj);
                            tvDate.setText(newDateStr);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        tvOrderId.setText(order_id + "");
                        // Only "pending" shows the cancel button. A status other than these four
                        // leaves the status text and the button as the layout set them.
                        if (order_status.equals("pending")) {
                            tvStatus.setText("Pending");
                            tvStatus.setTextColor(Color.RED);
                            bCancel.setVisibility(View.VISIBLE);
                        } else if (order_status.equals("completed")) {
                            tvStatus.setText("Completed");
                            bCancel.setVisibility(View.GONE);
                            tvStatus.setTextColor(Color.GREEN);
                        } else if (order_status.equals("inprocess")) {
                            tvStatus.setText("In process");
                            bCancel.setVisibility(View.GONE);
                            tvStatus.setTextColor(Color.BLUE);
                        }
                        else if (order_status.equals("canceled")) {
                            tvStatus.setText("Canceled");
                            bCancel.setVisibility(View.GONE);
                            tvStatus.setTextColor(Color.RED);
                        }
                        tvSpecialInstructions.setText(special_instructions);
                        // The server's sub_total string is shown as given, inside a fixed label.
                        tvamountpayable.setText("Amount Payable : " + sub_total + " Rs.");

                        // If "items" is missing, the JSONException skips the list, but the header
                        // fields set above stay on screen.
                        JSONArray itemsJson = result.getJSONArray("items");
                        Gson gson = new Gson();
                        List<OrderDetailsDTO> itemList = gson.fromJson(itemsJson.toString(), new TypeToken<ArrayList<OrderDetailsDTO>>() {
                        }.getType());
                        if (itemList != null) {
                            if (!items.isEmpty()) {
                                items.clear();
                            }
                            items.addAll(itemList);
                            // A fresh adapter is set on each successful load.
                            itemAdapter = new OrderItemAdapter(context, items);
                            recyclerView.setAdapter(itemAdapter);
                        }
                    } else {
                        // The dialog appears only when no items are shown. The message is logged
                        // either way through utilities.getMessage.
                        if (items.size() < 1)
                            utilities.dialogOK(context, "", jsonObject.getString("message"), "Ok", false);
                        Log.d("message", utilities.getMessage(jsonObject) + "-----------");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };
        Map<String, String> param = new HashMap<>();
        param.put("order_id", order_id);
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "order-detail", onTaskCompleted, param, true);
    }

    /**
     * Like the list screen's toolbar, except createBackButton is used in place of a menu button,
     * and it needs a DashboardActivity host.
     */
    private void initToolbar() {
        ((DashboardActivity) context).getSupportActionBar().show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_order_details));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        ((DashboardActivity) context).getSupportActionBar().setBackgroundDrawable(colorDrawable);
        ((DashboardActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((DashboardActivity) context).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        ((DashboardActivity) context).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView(View view) {
        tvamountpayable = (TextView) view.findViewById(R.id.tv_subtotal);
        tvOrderId = (TextView) view.findViewById(R.id.tv_order_id);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvSpecialInstructions = (TextView) view.findViewById(R.id.tv_instruction);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        bCancel = (Button) view.findViewById(R.id.b_cancel);
        // The fragment itself handles the click, and onClick picks the action by view id.
        bCancel.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_item_order);
    }

    private void initrecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    public OrderDetails() {

        super();
    }

    /**
     * Builds a borderless yes/no dialog from dialog_box_yes_no with a transparent, content-sized
     * window. The message is read as HTML and scrolls if long. Yes calls CancelOrder and closes,
     * while No only closes.
     */
    public void dialogConfirm(String heading, String message) {
        final Dialog dialog = new Dialog(context);
        final Window window = dialog.getWindow();
        // The dialog can only be closed with its buttons, not by touching outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvHeader, tvMessage;
        tvHeader = (TextView) window.findViewById(R.id.tv_header);
        tvMessage = (TextView) window.findViewById(R.id.tv_message);
        // Concatenating with an empty string turns a null message into the text "null" before HTML
        // parsing.
        tvMessage.setText(Html.fromHtml(message + ""));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        Button bOk, bCancle;
        bOk = (Button) window.findViewById(R.id.btn_yes);
        bCancle = (Button) window.findViewById(R.id.btn_no);

        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is only sent here. Its result comes later in CancelOrder's callback,
                // after the dialog has closed.
                CancelOrder();
                dialog.dismiss();

            }
        });
        bCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_cancel:
                dialogConfirm("", "Do you want to cancel order?");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read into a local inside the try, so any exception while reading is caught
        // and printed.
        Bundle b = getArguments();
        if (b != null) {
            try {
                String name = b.getString("name");
                String mobileNumber = b.getString("mobile_number");
                String address = b.getString("address");
                String comment = b.getString("comment");
                String latitude = b.getString("latitude");
                String longitude = b.getString("longitude");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        arguments = new Bundle();
        // getArguments() replaces the new Bundle, so arguments is null when the fragment was
        // created without one, and order_id then stays null.
        arguments = getArguments();
        if (arguments != null) {

            order_id = arguments.getString("order_id");

        }


        return inflater.inflate(R.layout.oreder_details, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context is set before initToolbar and the request, both of which use it.
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        initView(view);
        initToolbar();
        initrecyclerView();
        // Runs last because its callback writes into the views and the recycler that the calls
        // above prepared.
        getOrderDetails();
    }
}
