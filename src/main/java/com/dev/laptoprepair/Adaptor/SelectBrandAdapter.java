/*
 * Lists brands as cards that alternate between white and tinted backgrounds, each with a name
 * capitalised through Utilities and a thumbnail. Each bound row reports its position to the
 * caller's callback when tapped. update swaps in a new list and redraws, and thumbnail URLs are
 * built at bind time from the brand thumbnail base URL stored in AppSession.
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
import com.dev.laptoprepair.dto.BrandDTO;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for Selecting the brands
 */
public class SelectBrandAdapter extends RecyclerView.Adapter<SelectBrandAdapter.ViewHolder> {


    List<BrandDTO> brands;
    OnItemClickListener.OnItemClickCallback clickCallback;
    Context context;
    AppSession session;
    Utilities utilities;

    /**
     * Utilities comes from getInstance, while an AppSession is created here so bind can read the
     * stored base URLs; the brand list is kept by reference.
     */
    public SelectBrandAdapter(List<BrandDTO> brands, Context context, OnItemClickListener.OnItemClickCallback clickCallback) {
        utilities = Utilities.getInstance(context);
        this.brands = brands;
        this.clickCallback = clickCallback;
        this.context = context;
        session = new AppSession(context);
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }

    /**
     * Clears the current list, which is also the caller's original, before swapping in the new
     * one. The same list passed back in is kept as it is.
     */
    public void update(List<BrandDTO> brands) {
        if (this.brands != brands) this.brands.clear();
        this.brands = brands;
        // Redraws every row, because the new list may differ in both length and order.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Even positions get white and odd ones the tinted shape, so rows 0, 2 and 4 are white and
        // rows 1, 3 and 5 are tinted. Both the card colour and the inner layout's drawable are set
        // on every bind, because a recycled view still carries the look of the row it last held.
        if (position % 2 == 0) {
            holder.cardView.setBackgroundColor(Color.WHITE);
            holder.rlCardBackground.setBackgroundResource(R.drawable.card_shape_white);
        } else {
            holder.cardView.setBackgroundColor(Color.parseColor("#F5E4E4"));
            holder.rlCardBackground.setBackgroundResource(R.drawable.card_shape_color);
        }
        // The position is captured at bind, so the callback gets the index the row had when it was
        // last bound.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, clickCallback));
        if (brands.get(position).getBrandName() != null) {
            // A null name leaves the text view untouched; otherwise the first character is
            // uppercased before display.
            holder.tvServiceName.setText(utilities.getUpperCaseFirstChar(brands.get(position).getBrandName()));
        }
        if (brands.get(position).getBrandImage() != null) {
            // The URL is the session's brand thumbnail base, then "/", then the image name; noFade
            // skips Picasso's fade-in animation.
            Picasso.with(context).load(session.getUrls().getResult().getBrandthumbnail()
                    + "/" + brands.get(position).getBrandImage()).
                    noFade().error(R.drawable.noimage).
                    into(holder.ivServiceImage);
            Log.i("dfg", "sfsdfd>>" + session.getUrls().getResult().getBrandthumbnail()
                    + "/" + brands.get(position).getBrandImage());
        } else {
            // With no image name, a bundled service picture is cropped to 90 by 90, and noimage
            // covers both the placeholder and failure cases.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout_brand, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Views are looked up once per inflated card and then reused on every bind.
     */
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
