/*
 * Lists cart entries read-only in card_adapter_detail rows, with the name (first letter
 * upper-cased), the price after "Rs. ", a quantity line and a product image. No click listeners
 * are set here. The two-argument constructor stores the list and builds the Utilities and
 * AppSession helpers that onBindViewHolder needs. onCreateViewHolder inflates a row, and
 * MyViewHolder looks up its views once.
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

public class CartListAdapterDetails extends RecyclerView.Adapter<CartListAdapterDetails.MyViewHolder> {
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
     * Sets only the context. The list and the helpers read by getItemCount and onBindViewHolder
     * are assigned by the two-argument constructor.
     */
    public CartListAdapterDetails(Context context, int i) {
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

        // A count of 3 is shown as "Qty - 3". A null count leaves the quantity view untouched.
        if (items.get(position).getNoOfProducts() != null) {
            holder.tv_quantity.setText("Qty - " + items.get(position).getNoOfProducts());
        }


        // Builds the URL as the session's product base plus "/" plus the file name, resized to
        // 96×96. With no image name, the local noimage drawable is cropped to 90×90.
        if (items.get(position).getProductImage() != null) {
            Picasso.with(context).load(session.getUrls().getResult().getProduct() + "/" + items.get(position).getProductImage())
                    .resize(96, 96).error(R.drawable.noimage).into(holder.ivcartimage);
        } else {
            Picasso.with(context).load(R.drawable.noimage).resize(90, 90)
                    .centerCrop()
                    .error(R.drawable.noimage).placeholder(R.drawable.noimage)
                    .into(holder.ivcartimage);
        }

    }


    /**
     * Gives the parent for layout params but does not attach, because RecyclerView adds the row.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_adapter_detail, parent, false);

        return new MyViewHolder(inflatedView);
    }


    public CartListAdapterDetails(Context context, ArrayList<CartItemListDTO> items) {
        this.items=items;
        this.context=context;

        utilities=Utilities.getInstance(context);
        session=new AppSession(context);

        Log.i(CartListAdapterDetails.class.getName(), "RebatesListDTO ");

    }


    public class MyViewHolder extends RecyclerView.ViewHolder  {
        private ImageView ivDelete;
        public TextView tvItemsCount;
        private ImageView ivcartimage;
        public TextView tvrs;
        public TextView tv_quantity;
        public TextView tvnameofproduct;
        private ImageView ivPlus;
        private ImageView ivMinus;


        /**
         * Looks up the image, price, quantity, name, plus and minus views once for reuse on each
         * bind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);


            ivcartimage =(ImageView)itemView.findViewById(R.id.iv_cart_image);
            tvrs =(TextView) itemView.findViewById(R.id.tv_rs);
            tv_quantity =(TextView) itemView.findViewById(R.id.tv_quantity);
            tvnameofproduct =(TextView) itemView.findViewById(R.id.tv_name_of_image);
            ivPlus =(ImageView)itemView.findViewById(R.id.iv_plus);
            ivMinus =(ImageView)itemView.findViewById(R.id.iv_minus);


        }


    }

}
