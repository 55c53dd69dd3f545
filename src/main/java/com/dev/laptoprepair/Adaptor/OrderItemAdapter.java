/*
 * Shows the items of one order as RecyclerView rows, each with the product name, price, quantity
 * and picture. onCreateViewHolder inflates a row, and MyViewHolder looks up its views once.
 * onBindViewHolder then fills those views from the list entry at the bound position. Image URLs
 * are built from the product base URL in AppSession, which is read from preferences on every bind.
 * update swaps in a new list and redraws every row, because it uses notifyDataSetChanged rather
 * than per-item notices.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.OrderDetailsDTO;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * This adapter is for order items
 */

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.MyViewHolder> {


    /**
     * Picasso needs this context to load each row's image.
     */
    Context context;
    /**
     * Positions index straight into this list, so getItemCount and onBindViewHolder must always
     * read the same list.
     */
    List<OrderDetailsDTO> orderItems;
    /**
     * Supplies the product image base URL each time a row is bound.
     */
    AppSession session;
    Utilities utilities;
    View inflatedView;

    /**
     * Keeps the caller's list itself, not a copy, so this adapter shows whatever that list holds.
     * Stable ids are on, but getItemId returns the position, so an item's id changes when it
     * moves.
     */
    public OrderItemAdapter(Context context, List<OrderDetailsDTO> list) {
        orderItems = list;
        this.context = context;
        // Utilities comes from a shared getInstance, while each adapter makes its own AppSession
        // over the same preferences.
        utilities = Utilities.getInstance(context);
        session = new AppSession(context);
        // RecyclerView only accepts this before an observer is registered, so it must run before
        // the adapter is set on a list.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // The row count follows the held list's size, so an empty list shows no rows.
        return orderItems.size();
    }

    /**
     * The held list is cleared before the new one is swapped in, unless the same list is handed
     * back. That clear also empties the caller's original list.
     */
    public void update(List<OrderDetailsDTO> orderItems) {
        // != compares references, so an equal but separate list still clears the old one.
        if (this.orderItems != orderItems) this.orderItems.clear();
        this.orderItems = orderItems;
        // Every visible row is rebound, and because ids equal positions, rows are matched by
        // position.
        notifyDataSetChanged();
    }

    /**
     * Null fields are skipped rather than blanked, so a recycled row keeps the text it last showed
     * for those fields.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        //setting product name
        if (orderItems.get(position).getProductName() != null) {
            // The name is shown through Utilities.getUpperCaseFirstChar rather than exactly as
            // received.
            holder.tvProductName.setText(utilities.getUpperCaseFirstChar(orderItems.get(position).getProductName()));
        }
        //setting product price
        if (orderItems.get(position).getProductPrice() != null) {
            // Joining with empty strings makes the value text, so the CharSequence overload of
            // setText is used.
            holder.tvProductPrice.setText("" +
                    orderItems.get(position).getProductPrice() + "");
        }
        //setting product quantity
        if (orderItems.get(position).getQuantity() != null) {
            // Quantity is an Integer, so without the string join it would unbox to setText(int),
            // which reads the number as a string resource id. Joined, 3 shows as "3".
            holder.tvQuantity.setText("" +
                    orderItems.get(position).getQuantity() + "");
        }
        // Logs the URL built the same way as the load below, which ends in "/null" when the item
        // has no image name.
        Log.i("dfg", "sfsdfd>>" + session.getUrls().getResult().getProduct()
                + "/" + orderItems.get(position).getProductImage());
        // Only a non-null image name leads to a network load. Otherwise the bundled drawable is
        // shown, so a recycled row never keeps a stale picture.
        if (orderItems.get(position).getProductImage() != null) {
            // The URL is the session's product base, a slash and the file name, e.g. base
            // "img/product" and "a.png" give "img/product/a.png". The image is scaled to 96x96,
            // and the no-image drawable is shown if loading fails.
            Picasso.with(context).load(session.getUrls().getResult().getProduct()
                    + "/" + orderItems.get(position).getProductImage()).resize(96, 96)
                    .error(R.drawable.noimage).
                    into(holder.ivProductImage);
        } else {
            // With no image name, the local no-image drawable is shown at 90x90, center-cropped.
            Picasso.with(context).load(R.drawable.noimage)
                    .resize(90, 90)
                    .centerCrop()
                    .error(R.drawable.noimage)
                    .placeholder(R.drawable.noimage)
                    .into(holder.ivProductImage);
        }
    }

    /**
     * viewType is ignored because every row uses the same layout.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This field holds only the row most recently created, not every row.
        inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_adapter, parent, false);
        return new MyViewHolder(inflatedView);
    }

    /**
     * Holds the row's views so binding doesn't repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvProductName, tvProductPrice, tvQuantity;
        public ImageView ivProductImage, ivPlus, ivMinus;

        public MyViewHolder(View view) {
            super(view);
            ivPlus = (ImageView) view.findViewById(R.id.iv_plus);
            ivMinus = (ImageView) view.findViewById(R.id.iv_minus);
            // Each id must exist in order_item_adapter. If one is missing, its field is null and
            // binding that field fails.
            tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            tvProductPrice = (TextView) view.findViewById(R.id.tv_product_price);
            tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
            ivProductImage = (ImageView) view.findViewById(R.id.iv_product_image);

        }
    }


    /**
     * The id is the position, so ids are only unique while the list order stays fixed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


}
