/*
 * Lists sub-categories as cards in the brand card layout, with alternating white and tinted
 * backgrounds, a name capitalised through Utilities and an image loaded from the service base URL
 * in AppSession. RecyclerView inflates card_layout_brand for each view holder and binds each row
 * by position, and a tap reports that index to the caller's callback. update swaps in a new list
 * and redraws every row.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.SubCategoryDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for Subcategory selection
 */
public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {


    List<SubCategoryDto.Result> subCategories;
    OnItemClickListener.OnItemClickCallback clickCallback;
    Context context;
    AppSession session;
    Utilities utilities;

    /**
     * The caller's list is kept by reference; Utilities and AppSession are set up here for
     * capitalising names and building image URLs during bind.
     */
    public SubCategoryAdapter(List<SubCategoryDto.Result> services, Context context, OnItemClickListener.OnItemClickCallback clickCallback) {
        utilities = Utilities.getInstance(context);
        this.subCategories = services;
        this.clickCallback = clickCallback;
        this.context = context;
        session = new AppSession(context);
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return subCategories.size();
    }

    /**
     * Clears the held list, which is also the caller's, before swapping in the new one. Passing
     * the same list back in keeps it as it is.
     */
    public void update(List<SubCategoryDto.Result> services) {
        if (this.subCategories != services) this.subCategories.clear();
        this.subCategories = services;
        // Redraws every row, because the replacement list may differ in both length and order.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Even positions get white and odd ones the tinted shape, so rows 0 and 2 are white and
        // row 1 is tinted. Both backgrounds are set on every bind so a recycled card drops the
        // look of its last row.
        if (position % 2 == 0) {
            holder.cardView.setBackgroundColor(Color.WHITE);
            holder.rlCardBackground.setBackgroundResource(R.drawable.card_shape_white);
        } else {
            holder.cardView.setBackgroundColor(Color.parseColor("#F5E4E4"));
            holder.rlCardBackground.setBackgroundResource(R.drawable.card_shape_color);
        }
        // The callback gets the position captured when this row was last bound.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, clickCallback));
        // A null name leaves the recycled text view untouched; otherwise the first character is
        // uppercased.
        if (subCategories.get(position).getServiceName() != null) {
            holder.tvServiceName.setText(utilities.getUpperCaseFirstChar(subCategories.get(position).getServiceName()));
        }
        if (subCategories.get(position).getServiceImage() != null) {
            // The URL joins the session's service base and the image name with "/"; noFade shows
            // the image without the fade-in.
            Picasso.with(context).load(session.getUrls().getResult().getService()
                    + "/" + subCategories.get(position).getServiceImage()).
                    noFade().error(R.drawable.noimage).
                    into(holder.ivServiceImage);
            Log.i("dfg", "sfsdfd>>" + session.getUrls().getResult().getService()
                    + "/" + subCategories.get(position).getServiceImage());
        } else {
            // With no image name, a bundled service picture is cropped to 90 by 90, and noimage is
            // used as both placeholder and error image.
            Picasso.with(context).load(R.drawable.apple_service).
                    resize(90, 90).
                    centerCrop().
                    error(R.drawable.noimage).
                    placeholder(R.drawable.noimage).
                    into(holder.ivServiceImage);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This reuses the brand card layout, so the holder below looks up the same view ids as
        // SelectBrandAdapter.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout_brand, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvServiceName;
        public ImageView ivServiceImage;
        public ImageButton ibBack;
        public CardView cardView;
        public RelativeLayout rlCardBackground;

        public ViewHolder(View view) {
            super(view);
            tvServiceName = (TextView) view.findViewById(R.id.tv_service_name);
            ivServiceImage = (ImageView) view.findViewById(R.id.iv_service_image);
            ibBack = (ImageButton) view.findViewById(R.id.ib_back_button);
            cardView = (CardView) view.findViewById(R.id.cv_brand);
            rlCardBackground = (RelativeLayout) view.findViewById(R.id.rl_card_background);
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, which matches setHasStableIds in the constructor.
        return position;
    }

}
