/*
 * Lists repair requests for staff, filling each staff_request_list_item row with the name,
 * address, request type, a reformatted creation date, a colored status and a picture. Each row
 * connects three callbacks to its position: one for the top area, one for the Complete label and
 * one for the Cancel label. The request status also decides whether the row can be swiped and
 * whether the action label reads Accept or Complete. The list is held as given and swapped through
 * update(), and the AppSession supplies the base URL for request images.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.MyRequestDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class MyRequestAdapterStaff extends RecyclerView.Adapter<MyRequestAdapterStaff.ViewHolder> {

    /**
     * The list being shown; it is taken as passed and replaced by update().
     */
    List<MyRequestDto> requests;
    Context context;
    /**
     * These callbacks are public, so they can be replaced after construction. A replacement takes
     * effect at the next bind, because each bind builds new listeners from the current fields.
     */
    public OnItemClickListener.OnItemClickCallback onItemClickCallback;
    /**
     * Attached to tvComplete, whose text the status sets to Accept or Complete.
     */
    public OnItemClickListener.OnItemClickCallback onCompleteClick;
    /**
     * Attached to tvCancel on every row, whatever the status.
     */
    public OnItemClickListener.OnItemClickCallback onCancelClick;

    /**
     * Stores the list and the three callbacks as given, creates the session, and switches on
     * stable IDs, which getItemId supplies.
     */
    public MyRequestAdapterStaff(List<MyRequestDto> requests, Context context, OnItemClickListener.OnItemClickCallback onItemClickCallback, OnItemClickListener.OnItemClickCallback onCompleteClick, OnItemClickListener.OnItemClickCallback onCancelClick) {
        this.requests = requests;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        this.onCompleteClick = onCompleteClick;
        this.onCancelClick = onCancelClick;
        this.session = new AppSession(context);
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // The count is the size of the current list.
        return requests.size();
    }


    /**
     * Each bind reads the request image base URL from this session.
     */
    AppSession session;

    /**
     * Empties the current list (unless the same list is handed back) before replacing it, so other holders of the old list see it
     * cleared. All rows are then rebound.
     */
    public void update(List<MyRequestDto> requestslist) {
        if (requests != requestslist) requests.clear();
        requests = requestslist;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the parent for its layout params but left unattached for
        // RecyclerView to add.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_request_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each text is set only when its value is non-null, so a null keeps what the recycled row
        // showed before.
        if (requests.get(position).getName() != null) {
            holder.tvName.setText(requests.get(position).getName());
        }
        if (requests.get(position).getAddress() != null) {
            holder.tvAddress.setText(requests.get(position).getAddress());
        }

        if (requests.get(position).getRequestType() != null) {
            holder.tv_request_type.setText(requests.get(position).getRequestType());
        }
        if (requests.get(position).getCreatedAt() != null) {
            // A value in yyyy-MM-dd hh:mm:ss form becomes a two-digit day, the full month name in
            // the default locale, a comma, the year and a trailing space.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMMM,yyyy ");
            try {
                String resultdate = sdf1.format(sdf.parse(requests.get(position).getCreatedAt()));
                holder.tvDate.setText(resultdate);

            } catch (ParseException e) {
                // If parsing fails, the stack trace is printed and tvDate keeps its previous text.
                e.printStackTrace();
            }
        }
        // Exact, case-sensitive matches only. Both completed states are shown in green, and
        // unknown values are shown as sent, in gray.
        if (requests.get(position).getRequestStatus() != null) {
            if (requests.get(position).getRequestStatus().equals("pending")) {
                holder.tvStatus.setText("Pending");
                holder.tvStatus.setTextColor(Color.RED);
            } else if (requests.get(position).getRequestStatus().equals("completed_by_staff")) {
                holder.tvStatus.setText("Completed by engineer");
                holder.tvStatus.setTextColor(Color.GREEN);
            } else if (requests.get(position).getRequestStatus().equals("inprocess")) {
                holder.tvStatus.setText("In process");
                holder.tvStatus.setTextColor(Color.BLUE);
            } else if (requests.get(position).getRequestStatus().equals("completed")) {
                holder.tvStatus.setText("Completed");
                holder.tvStatus.setTextColor(Color.GREEN);
            } else {
                holder.tvStatus.setText(requests.get(position).getRequestStatus());
                holder.tvStatus.setTextColor(Color.GRAY);
            }
            // Every branch closes the swipe before changing whether it is enabled, so a holder
            // recycled while open is shown closed for this row. Pending rows can swipe and label
            // the action "Accept". In-process rows label it "Complete" but cannot swipe. Completed
            // and other rows cannot swipe and keep whatever label they last had.
            if (requests.get(position).getRequestStatus() != null) {
                // This block sits inside the outer null check, so a null status leaves both the
                // swipe state and the label from the previous bind.
                if (requests.get(position).getRequestStatus().equals("pending")) {
                    holder.swipeLayout.close();
                    holder.swipeLayout.setSwipeEnabled(true);
                    holder.tvComplete.setText("Accept");
                } else if (requests.get(position).getRequestStatus().equals("inprocess")) {
                    holder.tvComplete.setText("Complete");
                    holder.swipeLayout.close();
                    holder.swipeLayout.setSwipeEnabled(false);
                } else {
                    holder.swipeLayout.close();
                    holder.swipeLayout.setSwipeEnabled(false);
                }
            }


        }
        // An empty image name counts as missing, so both fall back to the bundled noimage
        // drawable.
        if (requests.get(position).getRequestImage()!=null && !requests.get(position).getRequestImage().equals("")) {
            // The URL is the session's request image base, "/" and the file name; a failed load
            // shows noimage.
            Picasso.with(context).load(session.getUrls().getResult().getRequest() + "/" + requests.get(position).getRequestImage())
                    .error(R.drawable.noimage)
                    .into(holder.ivRequestpic);

            Log.i("Request", "sfsdfd>>" + session.getUrls().getResult().getRequest() + "/" + requests.get(position).getRequestImage());
        } else {
            // The fallback is cropped to 90x90, with noimage also used as the placeholder and the
            // error image.
            Picasso.with(context)
                    .load(R.drawable.noimage)
                    .resize(90, 90)
                    .centerCrop()
                    .error(R.drawable.noimage).placeholder(R.drawable.noimage)
                    .into(holder.ivRequestpic);
        }

        // All three listeners are rebuilt on every bind with this row's position; tvComplete gets
        // one even when swiping is off.
        holder.ll_top.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        holder.tvComplete.setOnClickListener(new OnItemClickListener(position, onCompleteClick));
        holder.tvCancel.setOnClickListener(new OnItemClickListener(position, onCancelClick));

    }

    @Override
    public long getItemId(int position) {
        /**
         * getting the item position
         */
        return position;
    }

    /**
     * Finds the row's child views once per holder; the adapter can still read the private fields,
     * because Java lets an outer class reach an inner class's private members.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivRequestpic;
        public TextView tvName, tvStatus, tvAddress, tvComplete, tvCancel, tv_request_type, tvDate;
        private LinearLayout ll_top;
        private SwipeLayout swipeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ivRequestpic = (ImageView) itemView.findViewById(R.id.iv_requestpic);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tv_request_type = (TextView) itemView.findViewById(R.id.tv_request_type);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvComplete = (TextView) itemView.findViewById(R.id.tv_complete);
            tvCancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            ll_top = (LinearLayout) itemView.findViewById(R.id.ll_top);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.test_swipe_swipe);
        }

    }
}
