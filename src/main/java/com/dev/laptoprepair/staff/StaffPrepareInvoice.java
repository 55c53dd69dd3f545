/*
 * Lets staff build an invoice for one repair request from rows of item name and amount, show their
 * total, and submit it. addView inflates each row into llInput. Editing an amount, removing a row
 * or tapping the total calls getValue, which reads every row, builds the item JSON and has
 * getTotal show the sum. sendInvoice refreshes that JSON and posts it to "add-request-item"; only
 * after a success reply does it call setRequest_Complete, which sets the request status to
 * "completed_by_staff" and then steps back twice. itemNames, itemPrices and total are shared
 * scratch state, and getTotal empties them after every calculation.
 */
package com.dev.laptoprepair.staff;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.android.volley.Request;
import com.dev.laptoprepair.BaseFragment;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.HttpRequestHandler;
import com.dev.laptoprepair.util.OnTaskCompleted;
import com.dev.laptoprepair.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffPrepareInvoice extends BaseFragment implements View.OnClickListener, AppConstants
{
    Utilities utilities;
    Context context;
    AppSession appSession;
    Bundle arguments;
    /**
     * Taken from the "request_id" argument in onCreateView and sent with both the item post and
     * the status change; it stays null when the fragment is shown without arguments.
     */
    String requestId;
    /**
     * Kept from onCreateView so that addView can inflate rows later.
     */
    LayoutInflater inflater;
    View rowView;
    private String st = "";
    /**
     * Latest item JSON built by getValue; sendInvoice posts it and treats null or "[]" as meaning
     * no items.
     */
    String itemDetailJson;
    /**
     * Parallel scratch lists: index i of itemNames pairs with index i of itemPrices. getValue
     * fills both and getTotal empties them.
     */
    List itemNames;
    List itemPrices;
    /**
     * Running sum used only inside getTotal and reset to 0 afterwards.
     */
    Double total = 0.0;
    private TextView tvTotal;
    private Button bAdd, bContinue;
    private LinearLayout llInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        arguments = getArguments();

        if (arguments != null)
        {
            requestId = arguments.getString("request_id");
            arguments.getString("user_id");
        }
        this.inflater = inflater;
        return inflater.inflate(R.layout.prepare_invoice, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        initToolbar();
        initView(view);
    }

    private void initToolbar()
    {
        ActionBar actionBar = ((StaffHome) context).getSupportActionBar();
        actionBar.show();
        ((StaffHome) getActivity()).createBackButton("INVOICE");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((StaffHome) getActivity()).setNavigationIconColor(2);

        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView(View view)
    {
        bAdd = view.findViewById(R.id.b_add);
        bContinue = view.findViewById(R.id.b_continue);
        tvTotal = view.findViewById(R.id.tv_total);
        llInput = view.findViewById(R.id.ll_input);
        bAdd.setOnClickListener(this);
        bContinue.setOnClickListener(this);

        itemNames = new ArrayList<String>();
        itemPrices = new ArrayList<Double>();
        tvTotal.setText("Total ... click here");
        tvTotal.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Errors from hiding the keyboard are caught, so they never stop the button action.
        try
        {
            Utilities.hideKeyboard();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        switch (view.getId())
        {
            case R.id.b_add:
                addView();
                break;

            case R.id.b_continue:

                sendInvoice();
                break;

            case R.id.tv_total:

                getValue();
                break;
        }
    }

    private void addView()
    {
        // The new row is empty, so it adds nothing to the total until an amount is typed into it.
        itemNames.clear();
        itemPrices.clear();
        total = 0.0;

        // Inflated with no parent; the row joins llInput only through the addView call at the end.
        rowView = inflater.inflate(R.layout.invoice_row_staff, null);
        ImageView iv_remove = rowView.findViewById(R.id.iv_remove);
        iv_remove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                itemNames.clear();
                itemPrices.clear();
                total = 0.0;

                // Removes the remove icon's parent view from llInput, then recomputes so the total
                // drops that row.
                llInput.removeView((View) view.getParent());
                getValue();

            }
        });
        EditText et_itemamount = rowView.findViewById(R.id.et_itemamount);

        // Only the amount field is watched, so the total updates on each amount edit; a name
        // change shows up at the next amount edit, row removal or tap on the total.
        et_itemamount.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                getValue();
            }
        });
        llInput.addView(rowView);
    }

    /**
     * Expects prices already filled by getValue. Example: prices 1500.0 and 250.5 give "1750.50
     * Rs.". After display it clears both lists and the total, so the next getValue starts from
     * empty lists instead of adding to old ones.
     */
    private void getTotal()
    {
        for (int i = 0; i < itemPrices.size(); i++)
        {
            total = total + Double.parseDouble(""+itemPrices.get(i));
        }

        tvTotal.setText(String.format("%.02f", total) + "  Rs.");

        tvTotal.setTextColor(Color.BLACK);

        itemNames.clear();
        itemPrices.clear();
        total = 0.0;
    }

    private void getValue()
    {
        int childCount = llInput.getChildCount();

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < childCount; i++)
        {
            View view = llInput.getChildAt(i);

            EditText et_itemname = view.findViewById(R.id.et_itemname);
            EditText et_itemamount = view.findViewById(R.id.et_itemamount);

            String itemName = et_itemname.getText().toString();
            String itemPrice = et_itemamount.getText().toString();

            // Rows with an empty name or amount are skipped. Example: rows (Screen, 1500), (Fan,
            // empty) and (Key, abc) yield only Screen, giving
            // [{"itemname":"Screen","amount":"1500.0"}], where the amount is Double.toString of
            // the parsed price.
            if (!itemName.equals("") && !itemPrice.equals(""))
            {
                try
                {
                    // The amount is parsed first, so a row whose amount is no number adds
                    // neither list and names keep their own amounts.
                    itemPrices.add(Double.parseDouble(itemPrice));
                    itemNames.add(itemName);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < itemNames.size(); i++)
        {
            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("itemname", itemNames.get(i).toString());
                jsonObject.put("amount", itemPrices.get(i).toString());

                jsonArray.put(jsonObject);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        itemDetailJson = jsonArray.toString();

        Log.i(">>>>>> item name ", String.valueOf(itemNames));
        Log.i(">>>>>> item price ", String.valueOf(itemPrices));

        // getTotal runs last because it empties the lists this method has just used.
        getTotal();

        Log.i(">>>>>>>", "item name " + itemDetailJson);
    }

    private void sendInvoice()
    {
        // Recomputes first, so the posted JSON matches the rows on screen at the moment of the
        // tap.
        getValue();

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                try
                {
                    JSONObject object = new JSONObject(result);

                    // The status change is requested only after the items were stored; a failure
                    // shows the server's message and sends no status change.
                    if (object.getString("success").equals("true"))
                    {
                        new StaffRequestList();
                        setRequest_Complete("completed_by_staff", requestId);
                    }

                    else
                    {
                        Log.d("message", utilities.getMessage(object) + "-----------");
                        utilities.dialogOK(context, "", object.getString("message"),
                                "ok", false);

                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };

        Map<String, String> map = new HashMap<>();
        map.put("user_id", "" + appSession.getUser().getId());
        map.put("request_id", requestId);
        map.put("item_detail", itemDetailJson);

        Log.i("user details", appSession.getUser().getId() + " " + requestId + " " + itemDetailJson);

        // When no row is filled in, the JSON is "[]", so the dialog is shown and nothing is
        // posted.
        if ((itemDetailJson != null && !itemDetailJson.equals("[]")))
        {

            new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "add-request-item", onTaskCompleted, map, true);
        }

        else
        {
            utilities.dialogOK(context, "", "Please add a Item.", "ok", false);
        }
    }

    /**
     * On success it calls onBackPressed twice, leaving this screen and the one before it; on
     * failure it shows the server message as a Toast.
     */
    private void setRequest_Complete(String status, String requestId)
    {
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                Log.i(getClass().getName(), "task sttus api " + result);

                try
                {
                    JSONObject object = new JSONObject(result);

                    if (object.getString("success").equals("true"))
                    {
                        getActivity().onBackPressed();
                        getActivity().onBackPressed();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };


        Map<String, String> param = new HashMap<>();
        param.put("request_id", requestId);
        param.put("status", status);

        new HttpRequestHandler().makeServerRequest(Request.Method.POST, context, appSession.getUrls().getResult().getWebServiceDirectory() + "staff/change-request-status", onTaskCompleted, param, true);

    }
}
