/*
 * Shows notifications as rows with a description, a reformatted creation date and a background
 * color chosen by the read status, and sends each row tap to one callback with that row's
 * position. The list is held as given and swapped through update(), which redraws all rows.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.NotificationDTO;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class NotificationAdapterStaff extends RecyclerView.Adapter<NotificationAdapterStaff.ViewHolder> {

    /**
     * The list being shown; update() clears it before switching to a different list.
     */
    List<NotificationDTO> notifications;
    Context context;
    public OnItemClickListener.OnItemClickCallback onItemClickCallback;


    /**
     * The list is stored as passed. Unlike the request adapters, this one keeps no AppSession,
     * since its rows load no images.
     */
    public NotificationAdapterStaff(List<NotificationDTO> notificationList, Context context, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.notifications = notificationList;

        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // The count follows the current list.
        return notifications.size();
    }

    /**
     * Empties the current list (unless the same list is handed back) before adopting the new one, so other holders of the old list see
     * it cleared. Every row is then redrawn.
     */
    public void update(List<NotificationDTO> notificationList) {
        if (notifications != notificationList) notifications.clear();
        notifications = notificationList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the parent for its layout params but left for RecyclerView to
        // attach.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Upper-cases only the first character, e.g. "request accepted" becomes "Request
        // accepted"; an empty description stays empty.
        if (notifications.get(position).getDescription() != null) {
            holder.tvTitle.setText(Utilities.getInstance(context).getUpperCaseFirstChar(notifications.get(position).getDescription()));
        }
        if (notifications.get(position).getCreatedAt() != null) {
            // The stored yyyy-MM-dd hh:mm:ss value becomes a two-digit day, the full month name in
            // the default locale, a comma, the year and a trailing space.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMMM,yyyy ");
            try {
                String resultdate = sdf1.format(sdf.parse(notifications.get(position).getCreatedAt()));
                holder.tvDate.setText(resultdate);
            } catch (ParseException e) {
                // On a parse failure only the stack trace is printed, and tvDate keeps its
                // previous text.
                e.printStackTrace();
            }
        }
        // Only an exact "1" selects app_gray_, and any other value, such as "0", gets greyDark.
        // Because both branches set a color, a reused row never keeps the background from its
        // previous bind.
        if (notifications.get(position).getRead_status().equals("1")) {
            holder.ll_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.app_gray_));
        } else {
            holder.ll_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.greyDark));
        }
        // The listener is replaced on each bind so that it carries this row's current position.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }

    @Override
    public long getItemId(int position) {
        /**
         * getting the item position
         */
        return position;
    }

    /**
     * Looks up the row's views once per holder for reuse across binds.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDate, tvTitle;
        /**
         * This is the row background that the read status colors in each bind.
         */
        private LinearLayout ll_bg;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_bg = (LinearLayout) itemView.findViewById(R.id.ll_bg);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_notification_title);
        }
    }
}
