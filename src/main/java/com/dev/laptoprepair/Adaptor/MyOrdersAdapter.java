/*
 * Binds a list of order records to RecyclerView rows, filling each inflated myorder_adaptor view
 * with an ID, the user name, a reformatted creation date, a colored status and a product picture.
 * The constructor keeps the caller's list as given, plus an AppSession whose URLs supply the
 * product image base. update() swaps in a new list and redraws every row. Each row tap goes to the
 * supplied callback together with that row's position.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.MyOrdersDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The list is stored as passed, not copied, so the caller's later edits to it appear at the next
 * bind. Stable IDs are switched on, with getItemId supplying them.
 */
public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersAdapter.ViewHolder> { public MyOrdersAdapter(List<MyOrdersDto> orders, Context context, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
    this.orders = orders;
    this.context = context;
    this.clickCallback=onItemClickCallback;
    session= new AppSession(context);
    setHasStableIds(true);
}
    /**
     * Receives every row tap; each bind attaches a fresh OnItemClickListener that carries the
     * bound position and this callback.
     */
    OnItemClickListener.OnItemClickCallback clickCallback;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent so it gets the right layout params, but it is
        // not attached, because RecyclerView adds it itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.myorder_adaptor,parent,false);
        return new ViewHolder(view);
    }
    @Override
    public int getItemCount() {
        // The row count follows the current list, so it changes only when that list changes or
        // update() replaces it.
        return orders.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The listener is replaced on every bind because a holder is reused for other positions;
        // the position captured here is the one the callback receives.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, clickCallback));

        // Each field is written only when its value is non-null, so a null leaves the text the
        // recycled view showed for its previous row.
        if (orders.get(position).getOrderId()!=null){
            // For example, an order ID of 42 is shown as "ID - 42".
            holder.tvOrderID.setText("ID - "+orders.get(position).getOrderId().toString());
            Log.i(">>>>>>>>>", "order id"+orders.get(position).getOrderId().toString());
        }
        if (orders.get(position).getUserName()!=null){
            holder.tvOrderName.setText((orders.get(position).getUserName()));
        }
        if (orders.get(position).getCreatedAt()!=null){
            // The stored timestamp is parsed with the first pattern and shown with the second: a
            // two-digit day, the full month name in the device's default locale, a comma, the
            // four-digit year and a trailing space.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMMM,yyyy ");
            try {
                String resultdate = sdf1.format(sdf.parse(orders.get(position).getCreatedAt()));
                holder.tvOrderDate.setText(resultdate);
            } catch (ParseException e) {
                // On a parse failure the stack trace is printed and tvOrderDate is not set, so it
                // keeps its earlier text.
                e.printStackTrace();
            }
        }
        // Only the four exact, case-sensitive values are mapped; any other status leaves the text
        // and color from the holder's previous bind.
        if (orders.get(position).getStatus()!=null){
            if (orders.get(position).getStatus().equals("pending")){
                holder.tvOrderStatus.setText("Pending");
                holder.tvOrderStatus.setTextColor(Color.RED);
            }
            else if (orders.get(position).getStatus().equals("completed")){
                holder.tvOrderStatus.setText("Completed");
                holder.tvOrderStatus.setTextColor(Color.GREEN);
            }
            else if (orders.get(position).getStatus().equals("inprocess")){
                holder.tvOrderStatus.setText("In process");
                holder.tvOrderStatus.setTextColor(Color.BLUE);
            }
            else if (orders.get(position).getStatus().equals("canceled")){
                holder.tvOrderStatus.setText("Canceled");
                holder.tvOrderStatus.setTextColor(Color.RED);
            }
        }
        Log.i(MyOrdersAdapter.class.getName(),"product image "+session.getUrls().getResult().getProduct() + "/" + orders.get(position).getProduct_image());
        // With an image name, the URL is the session's product base, "/" and that
        // name, and a failed load shows R.drawable.order. Without a name, the same drawable is
        // shown at 96x96.
        if (orders.get(position).getProduct_image()!=null) {
            Picasso.with(context)
                    .load(session.getUrls().getResult().getProduct() + "/" + orders.get(position).getProduct_image())
                    .error(R.drawable.order)
                    .into(holder.ivRequestpic);

        }
        else {
            // Because the placeholder and error images are the same drawable, the row shows the
            // order picture instead of an image left from the holder's earlier row.
            Picasso.with(context)
                    .load(R.drawable.order)
                    .resize(96, 96)
                    .error(R.drawable.order).placeholder(R.drawable.order)
                    .into(holder.ivRequestpic);
        }
    }
    /**
     * Empties the current list (unless the same list is handed back) before switching to the new one, so other code still holding the
     * old list sees it cleared. Then every row is redrawn.
     */
    public void update(List<MyOrdersDto> orderList) {
        if (orders != orderList) orders.clear();
        orders = orderList ;
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        /**
         * getting the item position
         */
        return position;
    }
    /**
     * The list being shown; it is set in the constructor and replaced by update(), which first
     * clears the old one.
     */
    List<MyOrdersDto> orders;
    Context context;

    /**
     * Each bind reads the product image base URL from this through
     * getUrls().getResult().getProduct().
     */
    AppSession session;
    /**
     * Looks up the row's child views once when the holder is created, so each bind reuses them
     * instead of searching the view tree.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView ivRequestpic;
        public TextView tvOrderID, tvOrderStatus,tvOrderName, tvOrderDate;
        public RelativeLayout rlRequest;

        public ViewHolder(View itemView) {
            super(itemView);
            ivRequestpic=(ImageView)itemView.findViewById(R.id.iv_requestpic);
            tvOrderID =(TextView) itemView.findViewById(R.id.tv_order_id);
            tvOrderName=(TextView) itemView.findViewById(R.id.tv_order_name);
            tvOrderDate=(TextView) itemView.findViewById(R.id.tv_date_request);
            tvOrderStatus=(TextView) itemView.findViewById(R.id.tv_order_status);
            rlRequest=(RelativeLayout)itemView.findViewById(R.id.rl_request);

        }
    }

}
