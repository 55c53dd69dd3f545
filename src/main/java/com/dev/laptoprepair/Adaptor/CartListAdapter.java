/*
 * Shows cart entries in a RecyclerView, one card_adapter row per entry, with the name (first
 * letter upper-cased), the price after "Rs. ", the item count, a product image and plus, minus and
 * delete buttons. The five-argument constructor supplies the list and the three button callbacks
 * and builds the Utilities and AppSession helpers that onBindViewHolder uses. onCreateViewHolder
 * inflates a row, MyViewHolder looks up its views once, and onBindViewHolder fills them for each
 * position.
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
import com.dev.laptoprepair.dto.CartItemListDTO;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.MyViewHolder> {
    Context context;
   public static  TextView textView;
    View inflatedView;
    ArrayList<CartItemListDTO> items;
    OnItemClickListener.OnItemClickCallback plusCallback;
    OnItemClickListener.OnItemClickCallback minusCallback;
    OnItemClickListener.OnItemClickCallback deleteCallback;
    Utilities utilities;
    AppSession session;

    /**
     * Sets only the context. The list, the callbacks and the helpers are assigned by the
     * five-argument constructor, and getItemCount and onBindViewHolder read them.
     */
    public CartListAdapter(Context context, int i) {
        this.context=context;
    }

    @Override
    public int getItemCount() {

        return items.size();
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if (items.get(position).getProductName() != null) {
            holder.tvnameofproduct.setText(utilities.getUpperCaseFirstChar(items.get(position).getProductName()));
        }

        if (items.get(position).getProductPrice() != null) {
            holder.tvrs.setText("Rs. "+items.get(position).getProductPrice());
        }

        // Joining the count to an empty string passes text to setText, so a numeric count is never
        // read as a string resource id.
        holder.tvItemsCount.setText("" + items.get(position).getNoOfProducts());


        // Each button gets a new listener that holds the position bound here and its own callback
        // from the constructor.
        holder.ivPlus.setOnClickListener(new OnItemClickListener(position,plusCallback));
        holder.ivMinus.setOnClickListener(new OnItemClickListener(position,minusCallback));
        holder.ivDelete.setOnClickListener(new OnItemClickListener(position,deleteCallback));

        // The URL is the session's product base, a "/", then the file name. For example, base "B"
        // and image "a.jpg" load "B/a.jpg" at 96×96, and noimage is shown if the load fails.
        if (items.get(position).getProductImage() != null) {
            Picasso.with(context).load(session.getUrls().getResult().getProduct() + "/" + items.get(position).getProductImage())
                    .resize(96, 96).error(R.drawable.noimage).into(holder.ivcartimage);
        } else {
            // With no image name, the local noimage drawable is shown, cropped to 90×90.
            Picasso.with(context).load(R.drawable.noimage).resize(90, 90)
                    .centerCrop()
                    .error(R.drawable.noimage).placeholder(R.drawable.noimage)
                    .into(holder.ivcartimage);
        }

    }


    /**
     * The parent is passed so the row's layout params resolve, with attach set to false because
     * RecyclerView adds the row itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_adapter, parent, false);

        return new MyViewHolder(inflatedView);
    }


    public CartListAdapter(Context context, ArrayList<CartItemListDTO> items,OnItemClickListener.OnItemClickCallback plusCallback,OnItemClickListener.OnItemClickCallback minusCallback,OnItemClickListener.OnItemClickCallback deleteCallback) {
        this.items=items;
        this.context=context;
        this.plusCallback=plusCallback;
        this.minusCallback=minusCallback;
        this.deleteCallback=deleteCallback;

        utilities=Utilities.getInstance(context);
        session=new AppSession(context);

        Log.i(CartListAdapter.class.getName(), "RebatesListDTO ");

    }


    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public TextView tvid;
        private ImageView ivcartimage;
        public TextView tvrs;
        public TextView tvnameofproduct;
        private ImageView ivPlus;
        private ImageView ivMinus;
        private ImageView ivDelete;
        public TextView tvItemsCount;


        /**
         * Finds each view once per holder, so binding a recycled row does not search the view tree
         * again.
         */
        public MyViewHolder(View itemView) {
            super(itemView);


            ivcartimage =(ImageView)itemView.findViewById(R.id.iv_cart_image);
            tvrs =(TextView) itemView.findViewById(R.id.tv_rs);
            tvnameofproduct =(TextView) itemView.findViewById(R.id.tv_name_of_image);
            ivPlus =(ImageView)itemView.findViewById(R.id.iv_plus);
            ivMinus =(ImageView)itemView.findViewById(R.id.iv_minus);
            ivDelete =(ImageView)itemView.findViewById(R.id.iv_delete_image);
            tvItemsCount =(TextView)itemView.findViewById(R.id.tv_ItemsCount);


        }


    }

}
