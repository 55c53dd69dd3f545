/*
 * Shows the signed-in user's repair requests as a paged RecyclerView list, fetched by POSTing
 * user_id and page to the session's "requests" endpoint. onViewCreated sets page to 1, wires the
 * views, toolbar and scroll listener, and then dispRequestList makes the first fetch. A page-1
 * response replaces the list and creates a new adapter, later pages are appended, and the scroll
 * listener asks for the next page near the bottom while canLoadMore is true. Cancelling a row goes
 * from a yes/no dialog to a remark dialog to a "cancel_request" POST that removes the row on
 * success. An "accepted_completed" broadcast, listened for between onResume and onPause, reloads
 * from page 1.
 */
package com.dev.laptoprepair;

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
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request.Method;
import com.dev.laptoprepair.Adaptor.MyRequestAdapter;
import com.dev.laptoprepair.dto.MyRequestDto;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request extends BaseFragment implements AppConstants {

    Context context;
    Utilities utilities;
    AppSession appSession;

    MyRequestAdapter requestAdapter;
    /**
     * Next page number to ask the server for. onViewCreated and the broadcast receiver reset it to
     * 1, and each parsed success response adds one.
     */
    private int page = 1;
    RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * A new instance is created and registered in each onResume; onPause unregisters whichever
     * instance was stored last.
     */
    private BroadcastReceiver mReceiver;
    
    /**
     * Rows shown by the adapter. The positions passed to the click callbacks are used as indexes
     * into this list.
     */
    List<MyRequestDto> requestList = new ArrayList<>();
    /**
     * Gates the scroll listener. It is cleared when a scroll-triggered fetch is sent and after a
     * non-success response, and set again by each parsed success.
     */
    boolean canLoadMore = true;

    private TextView tvTBtitle ;
    private ProgressDialog pdialog;
    private TextView tv_no_record;
    private ImageView ivLogoHome;

    /**
     * Taps on rows whose status is "pending" do nothing. Other rows with a non-null id open
     * RequestDetail, with the id passed as the "request_id" argument.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v ,  int pos) {

            if ((!requestList.get(pos).getRequestStatus().equals("pending") )) {
                if (requestList.get(pos).getRequestId() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("request_id", requestList.get(pos).getRequestId().toString());

                    Fragment orderDetailFragment = new RequestDetail();
                    orderDetailFragment.setArguments(bundle);

                    replaceFragmentWithBack(R.id.containerdashboard, orderDetailFragment, "RequestDetail", "Request");
                }
            }

        }


        @Override
        public void onItemClicked(View v , Object object) {

        }
    };

    /**
     * The cancel action only opens the confirmation dialog. The network request is made later,
     * from the remark dialog.
     */
    private OnItemClickListener.OnItemClickCallback onCancelCLick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v,  int pos) {

            dialogConfirm(pos,"Do you want to cancel reqeust?");
        }

        @Override
        public void onItemClicked(View v, Object object) {

        }
    };

    /**
     * Sends request_id, status and comment to "cancel_request". On success it shows the server
     * message and removes the row at pos, so pos must still point to the same row when the
     * response arrives.
     */
    private void cancelRequest(String request_id, String status, int pos,String comment) {


        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                Log.i("staffRequest", response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Any other "success" value only shows the message. A missing key throws
                    // JSONException, which is only logged, so the list is left unchanged either
                    // way.
                    if (jsonObject.getString("success").equals("true")) {
                        Log.i(getClass().getName(), "refresh orderItemAdapter");

                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                            requestList.remove(pos);
                            requestAdapter.notifyDataSetChanged();
                    }
                    else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("request_id", request_id);
        map.put("status", status);
        map.put("comment", comment);

        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        // The URL is the session's web-service directory plus the endpoint name. The URL objects
        // are not null-checked here; callers reach this through dialogConfirm, which checks them
        // first.
        httpRequestHandler.makeServerRequest(Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "cancel_request", onTaskCompleted, map, true);

    }

    /**
     * Fetches only when the network is up and the session holds its URL result. If the network is
     * up but the URLs are missing, nothing is requested and no message is shown.
     */
    private void dispRequestList () {

        if (utilities.isNetworkAvailable()) {
            if (appSession.getUrls()!=null && appSession.getUrls().getResult() != null)
                RequestPost();
        } else
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok" , false);


    }

    private void initToolbar() {
        // Casting context to DashboardActivity means this fragment works only when hosted by that
        // activity.
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources().getString(R.string.title_myrequest));

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        // The default title is hidden because createBackButton supplies the heading text.
        actionBar.setDisplayShowTitleEnabled(false);


    }


    private void initView (View v) {
        tv_no_record=(TextView)v.findViewById(R.id.tv_no_record);
        // Looked up in the activity's layout, not in this fragment's view.
        ivLogoHome = (ImageView) getActivity().findViewById(R.id.iv_logohome);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView_myrequest);

    }

    /**
     * No adapter is set here. The first page-1 response creates it, so the list stays empty until
     * then.
     */
    private void initrecyclerView(){

        List<String> emptyList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // The listener reads the mLayoutManager field, which is assigned just above, before any
        // scroll can happen.
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * The page value decides what happens to the result. For example, page=1 replaces the list and
     * page becomes 2; a bottom scroll then sends page=2, whose rows are appended, and page becomes
     * 3.
     */
    public void RequestPost() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + appSession.getUser().getId());
        params.put("page", "" + page);
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {

                        Gson gson = new Gson();
                        JSONArray jr = jsonObject.getJSONArray("result");
                        Type type = new TypeToken<ArrayList<MyRequestDto>>() {}.getType();
                        // An empty "result" array parses to an empty list and still counts as
                        // success. page still advances and canLoadMore becomes true again, so only
                        // a non-success response stops paging.
                        List<MyRequestDto> requestDtoList = gson.fromJson(jr.toString(), type);

                        if (requestDtoList != null) {
                            // Page 1 clears the old rows and builds a fresh adapter. This lets a
                            // reload triggered by the broadcast start over cleanly.
                            if (page == 1) {
                                if (!requestList.isEmpty())
                                    requestList.clear();
                                requestList.addAll(requestDtoList);
                                requestAdapter = new MyRequestAdapter(requestList, getActivity(), onItemClickCallback, onCancelCLick);
                                recyclerView.setAdapter(requestAdapter);
                                canLoadMore = true;
                                page++;

                            } else {
                                page++;
                                canLoadMore = true;
                                requestList.addAll(requestDtoList);
                                requestAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {

                        // The server message is shown only when nothing is listed yet. A
                        // non-success reply on a later page ends paging without a dialog.
                        if (requestList.size() < 1) {

                                utilities.dialogOK(context, "", jsonObject.getString("message"), "Ok", false);
                        }


                        canLoadMore = false;

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.makeServerRequest(Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "requests", onTaskCompleted, params, true);
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

            // Load the next page once the end of the list is reached
            if (canLoadMore) {
                // Example: with 10 items, 6 visible children and the first visible at position 4,
                // 6+4=10 ≥ 10, so the bottom has been reached.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    // A position of -1 means nothing is laid out yet. Lists with fewer than 10
                    // items never ask for another page.
                    if ((pastVisibleItems >= 0) && (totalItemCount >= 10)) {
                        // Cleared before the request is sent so that further onScrolled calls
                        // during the request do not send it again. A successful parse sets it back
                        // to true.
                        canLoadMore = false;
                        RequestPost();
                    }
                }
            }
        }
    };

    /**
     * Yes/no dialog that cannot be closed by touching outside it. msg goes through Html.fromHtml,
     * so any markup in it is rendered.
     */
    public void dialogConfirm(int pos,String msg) {

        final Dialog dialog = new Dialog(context);
        Window dialogWindow = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_header = (TextView) dialogWindow.findViewById(R.id.tv_header);
        TextView tv_message = (TextView) dialogWindow.findViewById(R.id.tv_message);
        tv_message.setText(Html.fromHtml("" + msg));
        tv_message.setMovementMethod(new ScrollingMovementMethod());
        Button btn_yes = (Button) dialogWindow.findViewById(R.id.btn_yes);
        Button btn_no = (Button) dialogWindow.findViewById(R.id.btn_no);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (utilities.isNetworkAvailable()) {
                    if (appSession.getUrls()!=null && appSession.getUrls().getResult() != null)
                        dialogCustom(""+requestList.get(pos).getRequestId(),"canceled",pos);
                } else
                    utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), "ok" , false);

                // Dismissed whether the remark dialog opened or the offline alert was shown.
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
     * Remark dialog, which unlike the confirmation dialog closes when touched outside. Only a
     * non-blank remark goes on to cancelRequest.
     */
    public void dialogCustom(final String requestId, final String status, final int pos) {

        final Dialog dialog = new Dialog(context);
        Window dialogWindow = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_remark);
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView btnSubmit = (TextView) dialogWindow.findViewById(R.id.tv_yes);
        btnSubmit.setText("Submit");


        final EditText etRemark = (EditText) dialogWindow.findViewById(R.id.et_add_remark);

        btnSubmit.setVisibility(View.VISIBLE);


        Calendar cal = Calendar.getInstance();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Submit is accepted only when the trimmed remark is non-empty. The same trimmed
                // text is sent as the comment.
                if (etRemark.getText().toString().trim().length() > 0) {
                    cancelRequest(requestId, status, pos,etRemark.getText().toString().trim());

                    dialog.dismiss();
                } else {

                    // The remark dialog stays open, so the user can type a remark and submit
                    // again.
                    utilities.dialogOK(context, "", "Please add remark.", context.getString(R.string.ok), false);


                }

            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the shared my_drawer menu. add_req gets a plus icon, and add_cart and
        // edit_profile are hidden on this screen.
        inflater.inflate(R.menu.my_drawer, menu);
        MenuItem send_item = menu.findItem(R.id.add_req);
        send_item.setIcon(R.drawable.pluss);
        menu.findItem(R.id.add_cart).setVisible(false);
        menu.findItem(R.id.edit_profile).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_req) {
            // The add action opens Home. The item is still passed on to super.
            showFragment(new Home(), "Home");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String userid = "";
        userid = getActivity().getSharedPreferences("User_logintime", Context.MODE_PRIVATE).getString("userid", "");
        if (userid != null) {
            userid = getActivity().getSharedPreferences("User_logintime", Context.MODE_PRIVATE).getString("userid", "");
        }

        // Views are looked up later, in onViewCreated, once this inflated view exists.
        View v = inflater.inflate(R.layout.request, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Resetting page makes a recreated view, for example after returning from RequestDetail,
        // load page 1 again and replace the list.
        page = 1;
        // context is first set here. onResume and onPause depend on it, and in the fragment
        // lifecycle they run after onViewCreated.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        initView(view);
        initToolbar();
        initrecyclerView();
        dispRequestList();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        context.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("accepted_completed");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.i(getClass().getName(), "request_accept_completed");
                try{
                    // Resetting page sends the reload through the page-1 branch, which clears the
                    // list and rebuilds the adapter.
                    page = 1;
                    RequestPost();
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
        context.registerReceiver(mReceiver, intentFilter);


    }
}
