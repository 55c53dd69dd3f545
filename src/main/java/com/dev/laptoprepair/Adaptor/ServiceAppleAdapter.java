/*
 * Shows service entries as cards, each with a name and an image whose URL is built from the
 * service base URL held in AppSession. Unlike the brand and sub-category adapters, every card gets
 * the same light grey colour and shape. A tap reports the row's position to the caller's callback,
 * and update replaces the list and redraws.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.SubCategoryDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for Services Present in Apple Portal
 */

public class ServiceAppleAdapter extends RecyclerView.Adapter<ServiceAppleAdapter.ViewHolder> {

    List<SubCategoryDto.Result> services;
    OnItemClickListener.OnItemClickCallback clickCallback;
    Context context;
    AppSession session;

    /**
     * The list is kept by reference, and an AppSession is created here to supply the image base
     * URL at bind time.
     */
    public ServiceAppleAdapter(List<SubCategoryDto.Result> list, Context context, OnItemClickListener.OnItemClickCallback clickCallback) {
        services = list;
        this.clickCallback = clickCallback;
        this.context = context;
        session = new AppSession(context);
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    /**
     * Clears the held list, which is also the caller's, before swapping in the new one. Passing
     * the same list back in keeps it as it is.
     */
    public void update(List<SubCategoryDto.Result> services) {
        if (this.services != services) this.services.clear();
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Colour and shape are reapplied on every bind, so each recycled card looks the same
        // whatever row it held before.
        holder.cardView.setBackgroundColor(Color.parseColor("#f1f1f1"));
        holder.rlAppleService.setBackgroundResource(R.drawable.card_shape_appleservice);
        // The callback receives the position as it was when this row was last bound.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, clickCallback));
        // A null service name leaves the recycled text view as it was.
        if (services.get(position).getServiceName() != null) {
            holder.tvServiceName.setText(services.get(position).getServiceName());
        }
        if (services.get(position).getServiceImage() != null) {
            // The image URL is the session's service base, then "/", then the image name, and a
            // failed load shows noimage.
            Picasso.with(context).load(session.getUrls().getResult().getService() + "/" + services.get(position).getServiceImage()).
                    error(R.drawable.noimage).
                    into(holder.ivServiceImage);
            Log.i("dfg", "sfsdfd>>" + session.getUrls().getResult().getService()
                    + "/" + services.get(position).getServiceImage());
        } else {
            // With no image name, the bundled service picture is cropped to 90 by 90.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_apple_service, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvServiceName;
        public ImageView ivServiceImage;
        public CardView cardView;
        public RelativeLayout rlAppleService;

        public ViewHolder(View view) {
            super(view);
            tvServiceName = (TextView) view.findViewById(R.id.tv_apple_service);
            ivServiceImage = (ImageView) view.findViewById(R.id.iv_image_apple_service);
            cardView = (CardView) view.findViewById(R.id.cv_apple);
            rlAppleService = (RelativeLayout) view.findViewById(R.id.rl_apple_service);
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, which matches the stable-ids setting in the constructor.
        return position;
    }

}
