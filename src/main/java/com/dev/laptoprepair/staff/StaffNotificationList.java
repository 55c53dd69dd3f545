/*
 * Shows notifications in a paged list and opens the matching task or request detail when one is
 * tapped. onViewCreated resets the page to 1 and calls getNotification, which sends the page
 * number in a PUT to the "notifications" endpoint. Its callback either replaces the list and
 * installs a new adapter (page 1) or appends to the list and refreshes the adapter (later pages),
 * then advances page. The scroll listener calls getNotification again when the last row comes into
 * view, and uses the loading flag so that only one page request is outstanding at a time. The
 * click callback reads the same notifications list the adapter shows.
 */
package com.dev.laptoprepair.staff;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.dev.laptoprepair.Adaptor.NotificationAdapterStaff;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.BaseUrlTask;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.NotificationDTO;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffNotificationList extends BaseFragment implements AppConstants
{

    /**
     * Set from getActivity() in onViewCreated; initToolbar casts it to StaffHome, so the fragment
     * must be hosted by that activity or the cast throws.
     */
    Context context;

    Utilities utilities;

    AppSession appSession;

    RecyclerView recyclerView;

    NotificationAdapterStaff adapter;

    private LinearLayoutManager mLayoutManager;

    private TextView tv_no_record;

    /**
     * Shared by the adapter, the page callback and the click callback; because the adapter is
     * built on this same list, appending to it and calling notifyDataSetChanged is enough to show
     * a new page.
     */
    List<NotificationDTO> notifications = new ArrayList<NotificationDTO>();

    /**
     * Gate for the scroll listener: it is cleared just before a page request and set again when a
     * success reply arrives, so the repeated onScrolled calls while a request is pending send no
     * duplicates.
     */
    boolean loading = true;

    /**
     * Next page to request; it starts at 1 and is incremented after each successful reply, so
     * after the first load it already holds 2 when scrolling asks for more.
     */
    private int page = 1;

    /**
     * Uses context, so it can only run after onViewCreated has assigned it.
     */
    private void initToolbar()
    {
        ActionBar actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        ((StaffHome) getActivity()).createMenuButton("NOTIFICATION");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view)
    {

        tv_no_record = view.findViewById(R.id.tv_no_record);

        recyclerView = view.findViewById(R.id.recyclerView_myrequest);
    }

    /**
     * The scroll listener is attached here, before any data arrives; the adapter is attached
     * later, by the first page reply.
     */
    private void initrecyclerView()
    {

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);

    }

    /**
     * When the network check fails or no web-service directory is stored, it only shows a dialog;
     * otherwise the request runs asynchronously and the callback below updates the list.
     */
    public void getNotification()
    {

        HashMap<String, String> param = new HashMap<>();
        param.put("page", "" + page);

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted()
        {
            @Override
            public void onTaskCompleted(String result)
            {

                Log.i("test_problems", result);

                try
                {
                    JSONObject object = new JSONObject(result);

                    // Only the string "true" counts as success; any other value falls to the else
                    // branch.
                    if (object.getString("success").equals("true"))
                    {

                        recyclerView.setVisibility(View.VISIBLE);
                        tv_no_record.setVisibility(View.GONE);

                        JSONArray jsonArray = object.getJSONArray("result");
                        Gson gson = new Gson();

                        List<NotificationDTO> list = gson.fromJson(jsonArray.toString(),
                                new TypeToken<ArrayList<NotificationDTO>>()
                                {
                                }
                                        .getType());

                        // An empty result array still advances page and sets loading again, but it
                        // adds no rows.
                        if (list != null)
                        {
                            // Page 1 rebuilds from scratch: the list is cleared so that a reload
                            // does not duplicate rows, and a fresh adapter is attached, which the
                            // else branch below relies on when it calls notifyDataSetChanged.
                            if (page == 1)
                            {
                                if (!notifications.isEmpty())
                                {
                                    notifications.clear();
                                }

                                notifications.addAll(list);

                                adapter = new NotificationAdapterStaff(notifications, context, onItemClickCallback);

                                recyclerView.setAdapter(adapter);

                                loading = true;
                                page += 1;

                            }
                            else
                            {
                                page += 1;
                                loading = true;
                                notifications.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    else
                    {
                        // Any success value other than "true" shows the no-record text, but only
                        // while nothing is listed; a later page keeps the rows already shown.
                        if (notifications.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            tv_no_record.setVisibility(View.VISIBLE);
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };

        if (!utilities.isNetworkAvailable())
        {
            utilities.dialogOK(context, "", context.getResources()
                            .getString(R.string.network_error),
                    "ok", false);
        }

        else
        {
            // The directory counts as missing when the session has no URLs, no result, or an empty
            // directory string; then the base URL is requested again, the user is told to check
            // the connection, and no notification request is sent.
            if (appSession.getUrls() == null
                    || appSession.getUrls().getResult() == null ||
                    appSession.getUrls().getResult().getWebServiceDirectory().equals(""))
            {
                // No web service directory known yet: request the base URL again
                new BaseUrlTask(getActivity(), false).execute("https://api.example/service/base_url", "", appSession.getLanguage());

                utilities.dialogOK(getActivity(), "",
                        getResources().getString(R.string.check_connection),
                        getString(R.string.ok), false);
            }
            else
            {
                // The page number travels in the param map.
                new HttpRequestHandler().makeServerRequest(Request.Method.PUT, context,
                        appSession.getUrls().getResult().getWebServiceDirectory() + "notifications"
                        , onTaskCompleted, param, true);

            }
        }
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener =
            new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState)
                {
                    super.onScrollStateChanged(view, scrollState);
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy)
                {
                    super.onScrolled(view, dx, dy);

                    // Example: with 10 rows loaded, first visible position 4 and 6 rows on screen,
                    // 4 + 6 >= 10, so the next page is fetched.
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount)
                        {
                            // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1)
                            // when nothing is laid out, and this guard skips that case.
                            if (pastVisibleItems >= 0)
                            {
                                // A list with fewer than 10 rows never requests a second page, so
                                // a short first page ends the paging.
                                if (totalItemCount >= 10)
                                {
                                    // Cleared before the call so that the onScrolled events that
                                    // keep firing while the request is pending do not start
                                    // another one.
                                    loading = false;

                                    getNotification();
                                }
                            }
                        }
                    }
                }
            };

    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new
            OnItemClickListener.OnItemClickCallback()
            {
                @Override
                public void onItemClicked(View view, int position)
                {

                    // The task id takes priority: a notification carrying both ids opens the task
                    // detail, and one carrying neither ignores the tap. Both branches pass the
                    // notification id and read_notification "true" to the detail screen.
                    if (notifications.get(position).getTask_id() != null)
                    {

                        Log.i(getClass().getName(), "notification 1 task id " + notifications.get(position).getTask_id());

                        Bundle bundle = new Bundle();
                        bundle.putString("task_id", "" + notifications.get(position).getTask_id());
                        bundle.putString("notification_id", "" + notifications.get(position).getNotificationId());
                        bundle.putString("read_notification", "true");

                        Fragment fragment = new StaffTaskDetail();
                        fragment.setArguments(bundle);
                        replaceFragmentWithBack(R.id.container, fragment,
                                StaffTaskDetail.class.getSimpleName(), StaffNotificationList.class.getSimpleName());
                    }
                    else if (notifications.get(position).getRequest_id() != null)
                    {
                        Log.i(getClass().getName(), "notification 2 requestId " + notifications.get(position).getRequest_id());

                        Bundle bundle = new Bundle();
                        bundle.putString("request_id", "" + notifications.get(position).getRequest_id());
                        bundle.putString("notification_id", "" + notifications.get(position).getNotificationId());
                        bundle.putString("read_notification", "true");

                        Fragment fragment = new StaffRequestDetail();
                        fragment.setArguments(bundle);
                        replaceFragmentWithBack(R.id.container, fragment, StaffRequestDetail.class.getSimpleName(),
                                StaffNotificationList.class.getSimpleName());
                    }
                }

                // The view-model variant belongs to the callback interface and is left empty;
                // clicks arrive through the position variant.
                @Override
                public void onItemClicked(View view, Object viewModel)
                {
                }
            };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.notification_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // These helpers are created here, before initToolbar and getNotification, which both use
        // them.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        initView(view);
        initToolbar();
        initrecyclerView();
        // A view made again (Back from an opened notification) starts over at the first page.
        page = 1;
        getNotification();

    }
}
