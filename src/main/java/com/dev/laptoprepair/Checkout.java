/*
 * Shows the checkout screen: a vertical RecyclerView list of strings through CheckoutAdapter,
 * under an action bar with a back button titled for checkout. onCreateView inflates the layout,
 * and onViewCreated stores the activity as context, then builds the list and the toolbar. The
 * items list starts empty in this class and is handed to the adapter as is.
 */
package com.dev.laptoprepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.Adaptor.CheckoutAdapter;
import com.dev.laptoprepair.util.AppConstants;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;

import java.util.ArrayList;

public class Checkout extends BaseFragment implements View.OnClickListener, AppConstants {
    View rootView;
    Context context;

    RecyclerView recyclerView;
    CheckoutAdapter adapter;
    /**
     * The same list object is given to CheckoutAdapter in initView, so the rows come from whatever
     * it holds.
     */
    ArrayList<String> items = new ArrayList<>();

    private OnItemClickListener.OnItemClickCallback onItemClickCallPlus = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, Object object) {

        }

        @Override
        public void onItemClicked(View view, int position) {

        }
    };

    /**
     * Casts the context to DashboardActivity, so the fragment must be hosted there; it uses the
     * same bar colour and back-button setup as the cart screen.
     */
    private void initToolbar() {
        ActionBar actionBar = ((DashboardActivity) context).getSupportActionBar();
        actionBar.show();
        ((DashboardActivity) getActivity()).createBackButton(getResources()
                .getString(R.string.title_checkout));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ((DashboardActivity) getActivity()).setNavigationIconColor(2);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_checkout);
        // A RecyclerView lays out no rows without a layout manager; LinearLayoutManager gives a
        // vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CheckoutAdapter(context, items);
        recyclerView.setAdapter(adapter);
        Button checkoutButton = (Button) rootView.findViewById(R.id.b_checkout);

    }

    @Override
    public void onClick(View view) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context is assigned before initView and initToolbar because both read it.
        context = getActivity();
        Utilities utilities = Utilities.getInstance(context);
        AppSession appSession = new AppSession(context);
        initView();
        initToolbar();
    }
}
