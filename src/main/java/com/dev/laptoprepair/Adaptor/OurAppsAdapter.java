/*
 * Binds a list of OurAppsDTO entries to rows inflated from ourapps_row, showing each app's name,
 * description and a thumbnail loaded with Picasso. RecyclerView calls onCreateViewHolder to
 * inflate a row and look up its three views once, then calls onBindViewHolder for each position to
 * fill those views and attach a click listener that reports the position to the caller's callback.
 * The list is held by reference rather than copied, so later changes by the caller appear only
 * once the adapter is notified.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.OurAppsDTO;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for the list of our apps
 */
public class OurAppsAdapter extends RecyclerView.Adapter<OurAppsAdapter.ViewHolder> {

    Context context;
    List<OurAppsDTO> apps;
    OnItemClickListener.OnItemClickCallback clickCallback;

    /**
     * Turning on stable ids pairs with getItemId below, which returns the position itself as the
     * id.
     */
    public OurAppsAdapter(List<OurAppsDTO> list, Context context, OnItemClickListener.OnItemClickCallback clickCallback) {
        apps = list;
        this.context = context;
        this.clickCallback = clickCallback;
        setHasStableIds(true);

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The listener captures the position at bind time, so the callback receives an index such
        // as 2 for the third row, not the DTO.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, clickCallback));
        holder.tvAppName.setText(apps.get(position).getAppName());
        holder.tvDescription.setText(apps.get(position).getDescription());

        if (apps.get(position).getImage() != null) {
            // A non-null image name is appended to a fixed thumbnail path; if the load fails, the
            // order drawable is shown.
            Picasso.with(context).load("http://apps.example/public/uploads/our_apps/thumbnail/"
                    + apps.get(position).getImage()).
                    error(R.drawable.order).
                    into(holder.ivAppImage);
        } else {
            // With no image name, the bundled order drawable is loaded directly and resized to 96
            // by 96.
            Picasso.with(context).load(R.drawable.order).
                    resize(96, 96).error(R.drawable.order).
                    placeholder(R.drawable.order).
                    into(holder.ivAppImage);
        }
    }

    @Override
    public OurAppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ourapps_row, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvAppName, tvDescription;
        public ImageView ivAppImage;

        public ViewHolder(View view) {
            super(view);
            ivAppImage = (ImageView) view.findViewById(R.id.iv_appimage);
            tvAppName = (TextView) view.findViewById(R.id.tv_appname);
            tvDescription = (TextView) view.findViewById(R.id.tv_desc);
        }
    }

    /**
     * With stable ids on, RecyclerView keys each row by this value, which is simply its position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
