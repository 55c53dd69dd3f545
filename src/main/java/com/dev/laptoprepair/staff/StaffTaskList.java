/*
 * Shows a staff member's tasks as a paged list that can be filtered by status and by a from/to
 * date range, and lets the staff member advance or cancel a task. Every load goes through
 * RequestPost, which posts the page number and filters to the staff/tasks service. A page-1 reply
 * replaces the shared tasks list and builds a new TaskAdapterStaff, while later pages are appended
 * to it. The status spinner, the two date pickers, a "Task_assign" broadcast and the scroll
 * listener all reset or advance page and then call RequestPost, so page, hasMorePages and the
 * stored filter dates are state they all share. Row callbacks handed to the adapter change a
 * task's status or cancel it through separate POST calls and update the same list in place.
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
import com.dev.laptoprepair.Adaptor.TaskAdapterStaff;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.BaseUrlTask;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.TaskDTO;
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

/**
 * The fragment must be hosted by StaffHome, because initToolbar casts both the context and the
 * activity to that class.
 */
public class StaffTaskList extends BaseFragment implements AppConstants {
    RecyclerView recyclerView;
    Utilities utilities;
    AppSession session;
    Context context;
    private TextView tv_no_record;
    /**
     * Backing list for TaskAdapterStaff. It is mutated in place by loading, status changes and
     * cancels, and a new adapter is only created for page-1 replies.
     */
    List<TaskDTO> tasks = new ArrayList<>();
    /**
     * Gate for the scroll listener. It is cleared before a next-page request so repeated scroll
     * events don't fire duplicates, set back to true by each successful reply, and left false when
     * the server reports no success.
     */
    boolean hasMorePages = true;
    TaskAdapterStaff adapter;
    private ProgressDialog pdialog;
    private LinearLayoutManager mLayoutManager;
    /**
     * Next page to request. It is reset to 1 by every filter change and incremented only after a
     * successful reply has been applied.
     */
    private int page = 1;

    private TextView tvTBtitle;
    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    /**
     * Dates chosen in the date dialog, in server form (yyyy-MM-dd once picked). They are sent with
     * date-picker reloads and shown again when the dialog reopens.
     */
    private String strFromdate = "", strToDate = "";
    /**
     * Date range captured when page 1 was requested, so the scroll listener asks for later pages
     * with the same range as the first.
     */
    private String pageFromDate = "", pageToDate = "";
    Dialog dateDialog;
    /**
     * The "name" key of the selected spinner entry, sent to the server as task_status.
     */
    private String statusFilter = "";
    private Spinner sp_status;
    List<HashMap<String, String>> statusList = new ArrayList<>();


    private RelativeLayout rl_drop_down;
    private ImageView ivLogoHome;

    /**
     * Posts the task id and status to cancel_task. On a "true" success it drops the row at
     * position from the shared list and refreshes the whole adapter; otherwise it shows the
     * server's message. A reply that is not valid JSON is only logged.
     */
    private void cancelRequest(String task_id, String status, final int position) {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String URL) {
                Log.i("cancel task", URL);
                try {
                    JSONObject responseJson = new JSONObject(URL);

                    if (responseJson.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "cancel status " + position);
                        tasks.remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), responseJson.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("task_id", task_id);
        params.put("status", status);
        // 1 = POST
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, session.getUrls().getResult().getWebServiceDirectory() + "cancel_task", onTaskCompleted, params, true);
    }

    /**
     * Shows the host activity's action bar in the primary colour, with the up arrow and without a
     * title, and asks StaffHome to build its "TASK" menu button.
     */
    private void initToolbar() {
        ActionBar ab = ((StaffHome) context).getSupportActionBar();
        ab.show();
        ((StaffHome) getActivity()).createMenuButton("TASK");
        ColorDrawable colorDrawable
                = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        ab.setBackgroundDrawable(colorDrawable);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        ab.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view) {
        tv_no_record = (TextView) view.findViewById(R.id.tv_no_record);
        rl_drop_down = (RelativeLayout) view.findViewById(R.id.rl_drop_down);
        rl_drop_down.setVisibility(View.VISIBLE);
        ivLogoHome = (ImageView) view.findViewById(R.id.iv_logohome);

        sp_status = (Spinner) view.findViewById(R.id.sp_status_filter);
        statusList = new ArrayList<>();
        // Each entry pairs a "name" that is sent to the server with a "value" that the spinner
        // displays; "all" is first, so it is the default selection.
        HashMap<String, String> map = new HashMap<>();
        map.put("name", "all");
        map.put("value", "All");
        statusList.add(map);
        HashMap<String, String> pending = new HashMap<>();
        pending.put("name", "pending");
        pending.put("value", "Pending");
        statusList.add(pending);
        HashMap<String, String> inProcess = new HashMap<>();
        inProcess.put("name", "inprocess");
        inProcess.put("value", "In process");
        statusList.add(inProcess);
        HashMap<String, String> completed = new HashMap<>();
        completed.put("name", "completed");
        completed.put("value", "Completed");
        statusList.add(completed);
        CustomSpinnerForAll adapter = new CustomSpinnerForAll(getContext(), R.layout.spinner_textview, statusList, Color.BLACK);
        sp_status.setAdapter(adapter);
        // Android spinners report their initial selection once laid out, so this listener also
        // runs the first load, using "all" and no dates.
        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Any status change restarts paging from page 1 and deliberately drops the date
                // range.
                statusFilter = statusList.get(i).get("name");
                page = 1;
                tasks.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                RequestPost(statusFilter, "", "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_myrequest);
    }

    /**
     * The scroll listener reads mLayoutManager, so this method must run before any scrolling can
     * occur. recyclerView is found in initView, which therefore must run first.
     */
    private void initrecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Builds, but does not show, the "from" picker, opened at today's date. Picking a date shows
     * it as dd/MM/yyyy in the dialog's text view and stores it as yyyy-MM-dd for the server.
     */
    private void setFromDateField(final TextView dateView) {
        final SimpleDateFormat displayFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat serverFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based, like Calendar's, so monthOfYear is passed
                // through unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                dateView.setText(displayFormatter.format(newDate.getTime()));
                strFromdate = serverFormatter.format(newDate.getTime());
                // A new date restarts paging, and the request uses the current status with both
                // stored dates, so the "to" date picked earlier stays in effect.
                page = 1;
                tasks.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                RequestPost(statusFilter, strFromdate, strToDate);
                // dateDialog is the dialog that dialogDate created; picking either date closes it,
                // so there is no separate submit step.
                dateDialog.dismiss();
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Mirror of setFromDateField for the "to" date: it stores strToDate and reloads from page 1
     * with both stored dates.
     */
    private void setToDateField(final TextView dateView) {
        final SimpleDateFormat displayFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat serverFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                dateView.setText(displayFormatter.format(newDate.getTime()));
                strToDate = serverFormatter.format(newDate.getTime());
                page = 1;
                tasks.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                RequestPost(statusFilter, strFromdate, strToDate);
                dateDialog.dismiss();
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Replaced by a new instance on each onResume and unregistered in onPause, so at most one
     * instance is registered at a time.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public void onPause() {
        super.onPause();
        // This must stay paired with the registration in onResume, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        context.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listens for the "Task_assign" broadcast action while the fragment is resumed.
        IntentFilter filter = new IntentFilter("Task_assign");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Log.i(getClass().getName(), "broad cast receiver");
                    // A broadcast reloads page 1 with the current status and no date range.
                    // Because page is 1, RequestPost also resets the paging dates to empty, and
                    // the page-1 reply replaces the list.
                    page = 1;
                    RequestPost(statusFilter, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        context.registerReceiver(mReceiver, filter);
    }

    // Loads the next page once the end of the list is reached
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                    // Example: with 10 items loaded and 4 visible starting at position 6, 6 + 4 =
                    // 10 >= 10, so the next page is requested. A list with fewer than 10 items
                    // never paginates, and an empty list reports -1 as the first position.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= 10) {
                        if (hasMorePages) {
                            // This is cleared before the request so that further scroll events
                            // ignore the end of the list until a reply arrives.
                            hasMorePages = false;
                            RequestPost(statusFilter, pageFromDate, pageToDate);
                        }
                    }

                }
            };

    /**
     * Row tap: opens StaffTaskDetail with the task id as a string argument, replacing this
     * fragment in R.id.container with a back entry.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            if (tasks.get(position).getTaskId() != null) {
                Log.i(getClass().getName(), "item click " + tasks.get(position).getTaskId().toString());
                Bundle bundle = new Bundle();
                bundle.putString("task_id", tasks.get(position).getTaskId().toString());
                Fragment fragment = new StaffTaskDetail();
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "StaffTaskDetail", "StaffTaskList");
            }
        }

        @Override
        public void onItemClicked(View view, Object item) {

        }
    };


    /**
     * Handed to the adapter for the arrow control; it only logs the position.
     */
    private OnItemClickListener.OnItemClickCallback onArrowClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            Log.i(getClass().getName(), "item click onArrowClick " + position);

        }

        @Override
        public void onItemClicked(View view, Object item) {
        }
    };

    /**
     * Scratch values for the start/complete action. nextStatus is a field, so it keeps its last
     * value between clicks.
     */
    String selectedTaskId, nextStatus = "";
    //  status change
    private OnItemClickListener.OnItemClickCallback onStartClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

            if (tasks.get(position).getTaskId() != null) {
                selectedTaskId = tasks.get(position).getTaskId().toString();
            }

            // Only two steps are mapped: pending goes to inprocess, and inprocess goes to
            // completed.
            if (tasks.get(position).getStatus() != null) {
                if (tasks.get(position).getStatus().equals("pending")) {
                    nextStatus = "inprocess";
                } else if (tasks.get(position).getStatus().equals("inprocess")) {
                    nextStatus = "completed";
                }
            }

            // The status change is sent only when the network is up and the session holds service
            // URLs; without URLs the click does nothing.
            if (utilities.isNetworkAvailable()) {
                if (session.getUrls() != null) {
                    if (session.getUrls().getResult() != null) {
                        setRequest_Complete(nextStatus, "" + tasks.get(position).getTaskId(), position);
                    }

                }
            } else {
                utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
            }
        }

        @Override
        public void onItemClicked(View view, Object item) {


        }
    };

    /**
     * Cancelling always asks for confirmation first; the actual request is made by dialogConfirm's
     * yes button.
     */
    private OnItemClickListener.OnItemClickCallback onCancelClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

            dialogConfirm(position, "Do you want to cancel task?");
        }

        @Override
        public void onItemClicked(View view, Object item) {


        }
    };

    /**
     * Posts the new status to staff/change-task-status. On a "true" success it updates only the
     * local row's status, without reloading, so the list stays at its current page.
     */
    private void setRequest_Complete(String taskStatus, String task_id, final int position) {
        Log.i(StaffTaskList.class.getName(), "task sttus api pos " + position);
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String URL) {
                Log.i(getClass().getName(), "task sttus api " + URL);

                try {
                    JSONObject responseJson = new JSONObject(URL);
                    if (responseJson.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "task sttus api status and status 2" + taskStatus + " sec ");
                        // Only inprocess and completed are written back; any other requested
                        // status leaves the row unchanged.
                        if (taskStatus.equals("inprocess")) {
                            tasks.get(position).setStatus("inprocess");
                        } else if (taskStatus.equals("completed")) {
                            tasks.get(position).setStatus("completed");
                        }
                    } else {
                        Toast.makeText(getActivity(), responseJson.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs for success, a server error and a JSON error alike, so the row is
                // redrawn after every reply.
                adapter.notifyDataSetChanged();
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("task_id", task_id);
        params.put("status", taskStatus);

        // 1 = POST
        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, session.getUrls().getResult().getWebServiceDirectory() + "staff/change-task-status", onTaskCompleted, params, true);


    }

    /**
     * Loads one page of tasks for the current page number. The reply handler reads page when the
     * reply arrives, not when the request was made, to decide between replacing and appending.
     */
    public void RequestPost(final String taskStatus, final String from_date, final String todate) {
        // Later pages are asked for with the dates of their page 1.
        if (page == 1) {
            pageFromDate = from_date;
            pageToDate = todate;
        }

        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("task_status", taskStatus);
        params.put("from_date", from_date);
        params.put("to_date", todate);
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String URL) {
                try {
                    JSONObject responseJson = new JSONObject(URL);
                    if (responseJson.getString("success").equals("true")) {
                        recyclerView.setVisibility(View.VISIBLE);
                        tv_no_record.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        List<TaskDTO> tasks_data = gson.fromJson(responseJson.getJSONArray("result").toString(), new TypeToken<ArrayList<TaskDTO>>() {
                        }.getType());
                        if (tasks_data != null) {
                            // Page-1 reply: it replaces the list and attaches a fresh adapter
                            // wired to all four row callbacks, then moves page to 2.
                            if (page == 1) {
                                if (!tasks.isEmpty())
                                    tasks.clear();

                                tasks.addAll(tasks_data);

                                adapter = new TaskAdapterStaff(tasks, context, onItemClickCallback, onArrowClick, onStartClick, onCancelClick);
                                recyclerView.setAdapter(adapter);

                                hasMorePages = true;
                                page++;
                            } else {
                                // Later pages are appended to the existing list and adapter. An
                                // empty result still advances page and re-enables paging.
                                page++;
                                hasMorePages = true;
                                tasks.addAll(tasks_data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A non-success reply shows the "no record" view only when nothing is
                        // listed yet. Either way it stops further scroll loads until a filter
                        // reset.
                        if (tasks.isEmpty()) {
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

        // Without a network connection, or without a known service directory, no request is sent,
        // so page and the list stay as they were.
        if (utilities.isNetworkAvailable()) {
            if (session.getUrls() != null && session.getUrls().getResult() != null && !session.getUrls().getResult().getWebServiceDirectory().equals("")) {

                // 1 = POST
                new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, session.getUrls().getResult().getWebServiceDirectory() + "staff/tasks", onTaskCompleted, params, true);

            } else {
                // When the service directory is not known yet, it starts BaseUrlTask to fetch it
                // and tells the user to check the connection; this load is not repeated here.
                new BaseUrlTask(getActivity(), false).execute("https://service-host.example/service/base_url", "", session.getLanguage());
                utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection), getString(R.string.ok), false);
            }

        } else {

            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
        }
    }


    /**
     * Shows a yes/no dialog that cannot be dismissed by touching outside it. Yes cancels the task
     * at position, and both buttons close the dialog.
     */
    public void dialogConfirm(final int position, String msg) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        TextView heading = (TextView) window
                .findViewById(R.id.tv_header);

        TextView messageTextView = (TextView) window
                .findViewById(R.id.tv_message);
        // The message is rendered as HTML and can scroll if it is long.
        messageTextView.setText(Html.fromHtml("" + msg));
        messageTextView.setMovementMethod(new ScrollingMovementMethod());
        Button yesBtn = (Button) window.findViewById(R.id.btn_yes);
        Button noBTn = (Button) window.findViewById(R.id.btn_no);

        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Yes sends the cancel only when the network is up and service URLs are present;
                // without URLs it just closes.
                if (utilities.isNetworkAvailable()) {
                    if (session.getUrls() != null) {
                        if (session.getUrls().getResult() != null) {
                            cancelRequest("" + tasks.get(position).getTaskId(), "canceled", position);
                        }

                    }
                } else {
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok", false);
                }
                dialog.dismiss();
            }
        });

        noBTn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds and shows the date-range dialog with the two stored dates. It creates fresh pickers
     * bound to its text views, and each picker reloads the list as soon as a date is set.
     */
    public void dialogDate(Context mContext) {

        dateDialog = new Dialog(mContext);
        Window window = dateDialog.getWindow();
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.setContentView(R.layout.dialog_date_picker);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));


        TextView tv_submitBtn = (TextView) window.findViewById(R.id.tv_submit);
        final TextView tv_fromDate = (TextView) window.findViewById(R.id.tv_from_date);
        final TextView tv_todate = (TextView) window.findViewById(R.id.tv_to_date);

        tv_fromDate.setText("" + strFromdate);
        tv_todate.setText("" + strToDate);

        // The pickers are rebuilt on every open so that their callbacks write into this dialog's
        // text views and dismiss this dateDialog.
        setFromDateField(tv_fromDate);
        setToDateField(tv_todate);

        tv_fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
            }
        });

        tv_todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDatePickerDialog.show();
            }
        });

        if (dateDialog != null && !dateDialog.isShowing()) {
            dateDialog.show();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this call, the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the drawer menu: add_req becomes a calendar button that opens the date dialog,
        // and the cart and profile items are hidden.
        inflater.inflate(R.menu.my_drawer, menu);

        MenuItem drop = menu.findItem(R.id.add_req);
        drop.setIcon(R.drawable.calender);

        menu.findItem(R.id.add_cart).setVisible(false);
        menu.findItem(R.id.edit_profile).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.request, container, false);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.add_req) {
            dialogDate(context);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // context is first set here, and utilities and session must exist before initView, because
        // the spinner's first callback calls RequestPost, which uses them.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);

        initView(view);

        final Calendar c = Calendar.getInstance();
        // Defaults both dates to today; Calendar.MONTH is zero-based, hence the + 1. These values
        // only prefill the date dialog, since the first load sends no dates.
        strFromdate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + (c.get(Calendar.DAY_OF_MONTH));
        strToDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + (c.get(Calendar.DAY_OF_MONTH));

        initToolbar();
        initrecyclerView();

        // Ensures the first load, which is triggered by the spinner, requests page 1.
        page = 1;
    }
}
