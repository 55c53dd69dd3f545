/*
 * Shows a staff member's repair requests as a paged list that can be filtered by status and by a
 * from/to date range, and lets staff move a request forward or cancel it. Every filter change
 * resets page to 1, clears requestList and calls RequestPost. RequestPost posts to staff/requests
 * and either replaces the list and adapter (page 1) or appends to it (later pages), and the scroll
 * listener asks for the following pages. Row callbacks handed to MyRequestAdapterStaff open the
 * detail screen, advance a request's status through setRequest_Complete, or cancel it through a
 * yes/no dialog, a remark dialog and cancelRequest. While the fragment is resumed, a broadcast
 * with action request_cancel reloads the list from page 1.
 */
package com.dev.laptoprepair.staff;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.CustomSpinnerForAll;
import com.dev.laptoprepair.Adaptor.MyRequestAdapterStaff;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.BaseUrlTask;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.MyRequestDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffRequestList extends BaseFragment implements AppConstants {

    /**
     * Status filter spinner; each entry in statusOptions is a map whose 'name' key is what gets
     * sent to the server as request_status.
     */
    private Spinner sp_status;

    RecyclerView recyclerView;
    Context hostContext;
    Utilities utilities;
    AppSession appSession;

    private TextView tv_no_record;
    private BroadcastReceiver mReceiver;
    /**
     * Rows shown by requestAdapter. The adapter is built on this same list object, so the code
     * clears and appends it in place and then calls notifyDataSetChanged rather than assigning a
     * new list.
     */
    List<MyRequestDto> requestList = new ArrayList<>();
    private ImageView ivLogoHome;
    /**
     * Gate for the scroll listener. It is set false when a page load starts, so repeated scroll
     * events send no second request, set back to true after each successful page, and left false
     * once the server answers with success other than true.
     */
    boolean hasMorePages = true;
    /**
     * Number of the next page to ask for. RequestPost sends it, and each successful response
     * increments it, so after the first page arrives it holds 2.
     */
    private int page = 1;
    private TextView tvTBtitle;

    private RelativeLayout rl_drop_down;
    private LinearLayoutManager mLayoutManager;
    /**
     * Dates shown in the filter dialog. They start as today and are replaced by the pickers'
     * yyyy-MM-dd values.
     */
    private String strFromdate="", strToDate="";
    /**
     * Date range that was sent with the current page 1; the scroll listener reuses it for later
     * pages.
     */
    private String pageFromDate = "", pageToDate = "";

    MyRequestAdapterStaff requestAdapter;
    /**
     * Date filter dialog; the pickers dismiss it after a date is chosen, so dialogDate must have
     * created it before any picker fires.
     */
    Dialog dateFilterDialog;
    private ProgressDialog pdialog;

    /**
     * Name of the selected status option, for example 'pending', sent as request_status; it stays
     * empty until the spinner reports a selection.
     */
    private String statusFilter="";
    List<HashMap<String, String>> statusOptions = new ArrayList<>();

    private DatePickerDialog fromDatePickerDialog,toDatePickerDialog;

    /**
     * Set by onComplete just before setRequest_Complete runs; nextStatus is the value that call
     * actually posts.
     */
    String selectedRequestId, nextStatus;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        hostContext = getActivity();
        utilities = Utilities.getInstance(hostContext);
        appSession =  new AppSession(hostContext);

        initView(view);

        Calendar calendar= Calendar.getInstance();
        // Today's date as the default filter range. Calendar.MONTH is zero based, hence the +1,
        // and the parts are not zero padded: month index 2 is written as 3, unlike the pickers'
        // yyyy-MM-dd output.
        strFromdate = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);
        strToDate = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);
        initToolbar();
        initrecyclerView();

        // No list request is sent here; the first load comes from the status spinner's selection
        // callback.
        page = 1;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Needed for onCreateOptionsMenu to be called, which adds the calendar item that opens the
        // date filter.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.my_drawer_request, menu);
        // The add_req item from the request menu is shown with a calendar icon;
        // onOptionsItemSelected uses it to open the date filter.
        menu.findItem(R.id.add_req).setIcon(R.drawable.calender);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only add_req is handled here; every other item, including home/up, falls through to the
        // superclass.
        if(id == R.id.add_req) {
            dialogDate(hostContext);
        }

        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        // Casts the host to StaffHome, so this fragment only works inside that activity. The title
        // string goes to StaffHome.createMenuButton, and the ActionBar's own title is turned off
        // further down.
        ActionBar actionBar = ((StaffHome) hostContext).getSupportActionBar();
        actionBar.show();
        ((StaffHome)getActivity()).createMenuButton(getResources().getString(R.string.title_myrequest));

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);

        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view) {
        tv_no_record = view.findViewById(R.id.tv_no_record);
        rl_drop_down = view.findViewById(R.id.rl_drop_down);
        rl_drop_down.setVisibility(View.VISIBLE);
        ivLogoHome = view.findViewById(R.id.iv_logohome);

        sp_status = view.findViewById(R.id.sp_status_filter);

        // Builds the four filter options in spinner order, so a spinner position indexes straight
        // into statusOptions; position 0 is 'all'.
        statusOptions = new ArrayList<>();
        HashMap<String, String> all = new HashMap<>();
        all.put("name","all");
        all.put("value","All");
        statusOptions.add(all);

        HashMap<String, String> pending = new HashMap<>();
        pending.put("name","pending");
        pending.put("value","Pending");
        statusOptions.add(pending);

        HashMap<String, String> inProcess = new HashMap<>();
        inProcess.put("name","inprocess");
        inProcess.put("value","In process");
        statusOptions.add(inProcess);

        HashMap<String, String> completed = new HashMap<>();
        completed.put("name","completed");
        completed.put("value","Completed");
        statusOptions.add(completed);

        CustomSpinnerForAll statusAdapter = new CustomSpinnerForAll(getContext(), R.layout.spinner_textview, statusOptions,Color.BLACK);
        sp_status.setAdapter(statusAdapter);

        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Any new selection restarts from page 1 with empty dates, so dates picked earlier
                // in the date filter are not applied to this load.
                statusFilter = statusOptions.get(position).get("name");

                page = 1;
                requestList.clear();
                // Clears the list first so rows from the old filter do not stay on screen while
                // the request is in flight; the adapter is null until the first page has arrived.
                if (requestAdapter != null) requestAdapter.notifyDataSetChanged();
                RequestPost(statusFilter,"","");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        recyclerView = view.findViewById(R.id.recyclerView_myrequest);
    }

    private void initrecyclerView() {
        List<String> fullBeanList = new ArrayList<>();
        // Kept in a field because the scroll listener reads child and item counts from it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener  = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            super.onScrolled(recyclerView, dx, dy);
            // Example: with 10 items loaded, 4 visible and the first visible at position 6, 4 + 6
            // = 10 ≥ 10 and the list has at least 10 items, so the next page is requested. A list
            // shorter than 10 never pages. pastVisibleItems is -1 when nothing is laid out.
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

            // Load the next page once the end of a full list is reached
            if (hasMorePages) {

                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    if (pastVisibleItems >= 0) {
                        if (totalItemCount >= 10) {
                            // Cleared before the call so further scroll events during the request
                            // do not start a duplicate load; a successful response sets it back to
                            // true.
                            hasMorePages = false;
                            // Uses the dates of page 1, not strFromdate/strToDate, so every page
                            // follows the same range as the first one.
                            RequestPost(statusFilter, pageFromDate, pageToDate);
                        }
                    }
                }
            }
        }
    };



    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            // Rows without an id are ignored. Otherwise the id is passed to StaffRequestDetail as
            // 'request_id', and this list stays on the back stack under the tag StaffRequestList.
            if (requestList.get(position).getId() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("request_id", requestList.get(position).getId().toString());
                Fragment myFragment = new StaffRequestDetail();
                myFragment.setArguments(bundle);

              replaceFragmentWithBack(R.id.container,myFragment,"StaffRequestDetail","StaffRequestList");
            }
        }

        @Override
        public void onItemClicked(View v, Object item) {

        }
    };

    private OnItemClickListener.OnItemClickCallback onComplete = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            Log.i(getClass().getName(), "item click onComplete "+position );
            // Each click moves a request one step forward: pending to inprocess, and inprocess to
            // completed_by_staff. completed is sent again unchanged. For any other status nothing
            // is sent.
            nextStatus = null;
            if (requestList.get(position).getId().toString() != null) {
                selectedRequestId = requestList.get(position).getId().toString();
            }

            if(requestList.get(position).getRequestStatus() != null) {
                if(requestList.get(position).getRequestStatus().equals("pending")) {
                    nextStatus = "inprocess";
                }
                else if(requestList.get(position).getRequestStatus().equals("inprocess")){
                    nextStatus = "completed_by_staff";
                }
                else if(requestList.get(position).getRequestStatus().equals("completed")){
                    nextStatus = "completed";
                }
            }
            // The status is sent only when a next status was found and the base URLs are loaded;
            // otherwise the click has no visible effect, except for the offline dialog.
            if (utilities.isNetworkAvailable()) {
                if (nextStatus != null && appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                    setRequest_Complete(nextStatus,"" + requestList.get(position).getId(), position);
                }
            } else {
                utilities.dialogOK(hostContext, "", hostContext.getResources().getString(R.string.network_error), "ok", false);
            }
        }

        @Override
        public void onItemClicked(View v, Object item) {

        }
    };

    private OnItemClickListener.OnItemClickCallback onCancelClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            // Cancelling takes two steps: this yes/no dialog, then a remark dialog.
            dialogConfirm(position, "Do you want to cancel reqeust?");
        }

        @Override
        public void onItemClicked(View v, Object item) {

        }
    };
    /**
     * Shows a yes/no dialog with msg rendered as HTML. When online with base URLs loaded, Yes
     * opens the remark dialog for status 'canceled'. Both buttons close this dialog, and touching
     * outside it does not.
     */
    public void  dialogConfirm(int position,String  msg) {

        final Dialog dialog = new Dialog(hostContext);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView tv_header = (TextView) window.findViewById(R.id.tv_header);

        TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
        tv_message.setText(Html.fromHtml("" + msg));
        tv_message.setMovementMethod(new ScrollingMovementMethod());


        Button btn_yes = (Button) window.findViewById(R.id.btn_yes);
        final Button btn_no = (Button) window.findViewById(R.id.btn_no);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (utilities.isNetworkAvailable()) {
                    if (appSession.getUrls() != null && appSession.getUrls().getResult() != null) {
                        dialogCustom("" + requestList.get(position).getId(), "canceled", position);
                    }
                } else {
                    utilities.dialogOK(hostContext, "", hostContext.getResources().getString(R.string.network_error), "ok", false);
                }
                dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Asks for a remark before cancelling. Submit only goes ahead when the trimmed remark is
     * non-blank: a remark of two spaces shows 'Please add remark.' and keeps the dialog open,
     * while any real text calls cancelRequest with the trimmed value and closes it. Tapping
     * outside closes the dialog without sending.
     */
    public  void dialogCustom(final String id, final String status, final int position) {

        final Dialog dialog = new Dialog(hostContext);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_remark);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final TextView tv_yes = (TextView) window.findViewById(R.id.tv_yes);
        tv_yes.setText("Submit");
        final EditText rmarkEditText = (EditText) window.findViewById(R.id.et_add_remark);


        tv_yes.setVisibility(View.VISIBLE);

        final Calendar myCalendar = Calendar.getInstance();
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (rmarkEditText.getText().toString().trim().length() > 0) {
                    cancelRequest(id, status, position, rmarkEditText.getText().toString().trim());
                    dialog.dismiss();
                } else {
                    utilities.dialogOK(hostContext, "", "Please add remark.", hostContext.getString(R.string.ok), false);
                }
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered here and removed in onPause, so it exists only while the
        // fragment is resumed and is never registered twice. On a 'request_cancel' broadcast the
        // list restarts from page 1 with the current status and no dates.
        IntentFilter filter = new IntentFilter("request_cancel");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Log.i(getClass().getName(), "broad cast receiver");
                    page = 1;
                    requestList.clear();
                    if (requestAdapter != null) requestAdapter.notifyDataSetChanged();
                    RequestPost(statusFilter,"","");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        hostContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; Android throws IllegalArgumentException
        // when a receiver that is not registered is unregistered.
        hostContext.unregisterReceiver(mReceiver);
    }
    private void setFromDateField(TextView textView) {
            // Builds the from-date picker but does not show it; dialogDate shows it when the label
            // is tapped. A picked date is written to the label as dd/MM/yyyy and to strFromdate as
            // yyyy-MM-dd (day 5 of month index 2 becomes 05/03 and 03-05). The list then reloads
            // from page 1 with both dates and the date dialog closes. The picker always opens at
            // today, not at strFromdate.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    textView.setText(sdf.format(newDate.getTime()));
                    strFromdate = sdf1.format(newDate.getTime());

                    page = 1;
                    requestList.clear();
                    if (requestAdapter != null) requestAdapter.notifyDataSetChanged();
                    RequestPost(statusFilter,strFromdate,strToDate);
                    dateFilterDialog.dismiss();

                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Mirrors setFromDateField for strToDate. Picking either date reloads at once, using whatever
     * the other date currently holds.
     */
    private void setToDateField(TextView textView) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                textView.setText(sdf.format(newDate.getTime()));
                strToDate = sdf1.format(newDate.getTime());

                page = 1;
                requestList.clear();
                if (requestAdapter != null) requestAdapter.notifyDataSetChanged();
                RequestPost(statusFilter,strFromdate,strToDate);
                dateFilterDialog.dismiss();
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Posts request_id, status and comment to staff/accept_cancel_request. When success is 'true',
     * the row at position is removed locally instead of reloading the list; otherwise the server's
     * message is shown as a toast. JSON parse failures are only logged.
     */
    private void cancelRequest(final String request_id, final String status, final int position, final String remark) {

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("staffRequest", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "refresh adapter" );
                        requestList.remove(position);
                        requestAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("request_id", request_id);
        params.put("status", status);
        params.put("comment", remark);

        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        // Needs the AppSession URLs to be loaded; dialogConfirm checks this before this method is
        // reached.
        httpRequestHandler.makeServerRequest(Request.Method.POST, hostContext, appSession.getUrls().getResult().getWebServiceDirectory() + "staff/accept_cancel_request", onTaskCompleted, params, true);
    }
    /**
     * Opens the date filter showing the current strFromdate and strToDate, and creates fresh
     * picker dialogs each time it opens. Picking a date reloads the list and closes this dialog.
     */
    public void dialogDate(final Context mcontext) {

        dateFilterDialog = new Dialog(mcontext);
        Window window = dateFilterDialog.getWindow();
        dateFilterDialog.setCanceledOnTouchOutside(true);
        dateFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateFilterDialog.setContentView(R.layout.dialog_date_picker);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final TextView tv_submit = (TextView) window.findViewById(R.id.tv_submit);

        final TextView tv_from_date = (TextView) window.findViewById(R.id.tv_from_date);
        final TextView tv_to_date = (TextView) window.findViewById(R.id.tv_to_date);

        tv_from_date.setText(""+strFromdate);
        tv_to_date.setText(""+strToDate);

        // The pickers must exist before the labels can be tapped, because the label listeners call
        // show() on these fields.
        setFromDateField(tv_from_date);
        setToDateField(tv_to_date);

        tv_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePickerDialog.show();
            }
        });

        tv_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDatePickerDialog.show();
            }
        });

        if (dateFilterDialog != null ) {
            if (!dateFilterDialog.isShowing()) {
                dateFilterDialog.show();
            }
        }
    }
    /**
     * Posts the new status to staff/change-request-status. On success it writes the same status
     * into the row at position, so the adapter redraws that row without a reload; a pending row
     * becomes inprocess, for example. On failure it shows the server message.
     */
    private void setRequest_Complete(final String status, final String request_id, final int position) {

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                Log.i("staffRequest", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "refresh adapter" );
                        if(status.equals("inprocess")) {
                            requestList.get(position).setRequestStatus("inprocess");
                        }else if(status.equals("completed_by_staff")){
                            requestList.get(position).setRequestStatus("completed_by_staff");
                        }else if(status.equals("completed")){
                            requestList.get(position).setRequestStatus("completed");
                        }
                        requestAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("request_id", request_id);
        // Sends the field nextStatus rather than the status parameter; on the path from onComplete
        // both hold the same value.
        params.put("status", nextStatus);

        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Request.Method.POST, hostContext, appSession.getUrls().getResult().getWebServiceDirectory() + "staff/change-request-status", onTaskCompleted, params, true);
    }
    /**
     * Loads one page of requests for the given status and dates. The callback reads page when the
     * response arrives, so page must not change while a request is pending.
     */
    public void RequestPost(String statusFilter,String from_date, String to_date){
        // Later pages are asked for with the dates of their page 1.
        if (page == 1) {
            pageFromDate = from_date;
            pageToDate = to_date;
        }

        Map<String, String> params = new HashMap<String, String>();
        // All values are sent as strings; empty dates go out as empty values.
        params.put("page", ""+page);
        params.put("request_status", statusFilter);
        params.put("from_date", from_date);
        params.put("to_date", to_date);

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // On success the list is shown, even if the result array is empty.
                    if (jsonObject.getString("success").equals("true")) {
                        recyclerView.setVisibility(View.VISIBLE);
                        tv_no_record.setVisibility(View.GONE);

                        // Parses result into MyRequestDto rows with Gson; a missing result array
                        // throws JSONException, which is only logged.
                        List<MyRequestDto> list = new Gson().fromJson(jsonObject.getJSONArray("result").toString(), new TypeToken<ArrayList<MyRequestDto>>() {}.getType());
                        if (list != null) {

                            // Page 1 replaces the contents and builds a new adapter with the three
                            // row callbacks; later pages append to the same list and only notify
                            // the adapter.
                            if (page == 1) {
                                if(!requestList.isEmpty()){
                                    requestList.clear();
                                }

                                requestList.addAll(list);
                                requestAdapter = new MyRequestAdapterStaff(requestList, hostContext, onItemClickCallback,onComplete, onCancelClick);
                                recyclerView.setAdapter(requestAdapter);

                                hasMorePages = true;
                                // After page 1 this holds 2, so the next scroll load asks for page
                                // 2.
                                page++;

                            } else {
                                page++;
                                hasMorePages = true;
                                requestList.addAll(list);
                                requestAdapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        // A non-success answer ends paging. The empty-state text appears only if
                        // nothing has been loaded, so a failing later page keeps the rows already
                        // shown.
                        if(requestList.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            tv_no_record.setVisibility(View.VISIBLE);
                        }
                        hasMorePages = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

       // When offline, only a dialog is shown and no request is made.
       if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(hostContext, "", hostContext.getResources().getString(R.string.network_error), "ok", false);
        } else {
            // Without a loaded web service directory, BaseUrlTask is started to fetch it and the
            // user is told to check the connection. This call sends nothing, so the list must be
            // requested again after the URLs arrive.
            if (appSession.getUrls() == null || appSession.getUrls().getResult() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                new BaseUrlTask(getActivity(), false).execute("https://api.example/service/base_url", "", appSession.getLanguage());
                utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection), getString(R.string.ok), false);
            } else {
                HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
                httpRequestHandler.makeServerRequest(Request.Method.POST, hostContext, appSession.getUrls().getResult().getWebServiceDirectory() + "staff/requests", onTaskCompleted, params, true);
            }
        }
    }
}
