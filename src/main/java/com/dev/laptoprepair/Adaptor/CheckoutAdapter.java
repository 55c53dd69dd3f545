/*
 * Shows a fixed two rows of the checkout_adapter layout in a RecyclerView. Binding sets nothing,
 * so each row shows the layout as inflated.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.util.Utilities;

import java.util.ArrayList;

public class CheckoutAdapter extends RecyclerView.Adapter<CheckoutAdapter.MyViewHolder> {
    View inflatedView;


    @Override
    public int getItemCount() {

        // The count is fixed and does not depend on any list.
        return 2;
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_adapter, parent, false);

        return new MyViewHolder(inflatedView);
    }


    /**
     * The list argument is not stored. The Utilities instance is requested but not kept.
     */
    public CheckoutAdapter(Context context, ArrayList<String> items) {

        Utilities.getInstance(context);

        Log.i(CheckoutAdapter.class.getName(), "RebatesListDTO ");

    }


    public class MyViewHolder extends RecyclerView.ViewHolder  {
        private ImageView ivMinus;
        private ImageView iv_check_image;


        public MyViewHolder(View itemView) {
            super(itemView);
            iv_check_image=(ImageView)itemView.findViewById(R.id.iv_check_image);

        }


    }


}
