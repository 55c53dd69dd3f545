/*
 * Shows a customer's repair requests as swipeable cards, filling each card_layout view with the
 * request ID, the problem text, a reformatted creation date, a colored status and a picture. A tap
 * on the card body goes to one callback and a tap on the Cancel label goes to another, each with
 * the row position. Swiping is turned on only for requests that are pending or in process. The
 * list is held as given and replaced through update(), and the AppSession supplies the base URL
 * for request images.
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

import com.daimajia.swipe.SwipeLayout;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.MyRequestDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class MyRequestAdapter extends RecyclerView.Adapter<MyRequestAdapter.ViewHolder>
{
    /**
     * Both callbacks are kept for use in every bind. The list is stored without copying, and
     * stable IDs are switched on, with the IDs coming from getItemId.
     */
    public MyRequestAdapter(List<MyRequestDto> requestslist, Context context,
                            OnItemClickListener.OnItemClickCallback onItemClickCallback,
                            OnItemClickListener.OnItemClickCallback onCancelClickCallback)
    {
        this.requests = requestslist;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        this.onCancelClickCallback = onCancelClickCallback;
        session = new AppSession(context);
        setHasStableIds(true);
    }

    @Override
    public int getItemCount()
    {
        // The count is the size of the current list, which update() can replace.
        return requests.size();
    }

    /**
     * Called with the row position when the card body (rlRequest) is tapped.
     */
    OnItemClickListener.OnItemClickCallback onItemClickCallback;
    /**
     * Called with the row position when tvCancel is tapped; it is attached to every row whatever
     * the row's status.
     */
    OnItemClickListener.OnItemClickCallback onCancelClickCallback;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The view is inflated with the parent for its layout params but not attached;
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // The mobile view is hidden on every bind; the number is still written into it below but
        // never becomes visible.
        holder.tvMobile.setVisibility(View.GONE);
        // Both listeners are replaced on each bind, so a reused holder reports its new position
        // and not the one from its earlier row.
        holder.rlRequest.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        holder.tvCancel.setOnClickListener(new OnItemClickListener(position, onCancelClickCallback));
        // Fields are set only when non-null, so a null keeps the text left from the holder's
        // previous row. For example, request ID 17 reads "ID - 17".
        if (requests.get(position).getRequestId() != null)
        {
            holder.tvName.setText("ID - " + requests.get(position).getRequestId());
        }
        if (requests.get(position).getProblem() != null)
        {
            // Here tvAddress shows the problem text.
            holder.tvAddress.setText(requests.get(position).getProblem());
        }
        if (requests.get(position).getMobileNumber() != null)
        {
            holder.tvMobile.setText(requests.get(position).getMobileNumber());
        }

        if (requests.get(position).getCreatedAt() != null)
        {
            // The stored yyyy-MM-dd hh:mm:ss value becomes a two-digit day, the full month name in
            // the default locale, a comma, the year and a trailing space.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMMM,yyyy ");
            try
            {
                String resultdate = sdf1.format(sdf.parse(requests.get(position).getCreatedAt()));
                holder.tvDate.setText(resultdate);

            } catch (ParseException e)
            {
                // If parsing fails, only the stack trace is printed, and tvDate keeps its earlier
                // text.
                e.printStackTrace();
            }
        }
        // Matching is exact and case-sensitive. "completed_by_staff" is shown as "Completed by
        // engineer" in green, and unknown values as sent, in gray.
        if (requests.get(position).getRequestStatus() != null)
        {
            if (requests.get(position).getRequestStatus().equals("pending"))
            {
                holder.tvStatus.setText("Pending");
                holder.tvStatus.setTextColor(Color.RED);
            } else if (requests.get(position).getRequestStatus().equals("completed"))
            {
                holder.tvStatus.setText("Completed");
                holder.tvStatus.setTextColor(Color.GREEN);
            } else if (requests.get(position).getRequestStatus().equals("inprocess"))
            {
                holder.tvStatus.setText("In process");
                holder.tvStatus.setTextColor(Color.BLUE);
            } else if (requests.get(position).getRequestStatus().equals("completed_by_staff"))
            {
                holder.tvStatus.setText("Completed by engineer");
                holder.tvStatus.setTextColor(Color.GREEN);
            } else
            {
                // Any other status, e.g. "canceled", is shown as sent, so a recycled row keeps no
                // earlier request's status.
                holder.tvStatus.setText(requests.get(position).getRequestStatus());
                holder.tvStatus.setTextColor(Color.GRAY);
            }
        }

        // Swiping is enabled only for pending and in-process requests, and those are the only
        // states that set the Cancel label. Every other status disables it; a null status leaves
        // the swipe state from the previous bind.
        if (requests.get(position).getRequestStatus() != null) {
            if (requests.get(position).getRequestStatus().equals("pending")) {
                holder.swipeLayout.setSwipeEnabled(true);
                holder.tvCancel.setText("Cancel");
            } else if (requests.get(position).getRequestStatus().equals("inprocess")) {
                holder.tvCancel.setText("Cancel");
                holder.swipeLayout.setSwipeEnabled(true);
            } else {
                // This branch covers completed, completed_by_staff and every unrecognised value,
                // so a swipe enabled for an earlier pending row is turned off again.
                holder.swipeLayout.setSwipeEnabled(false);
            }
        }
        // An empty image name is treated like a missing one, so both fall back to the bundled
        // noimage drawable.
        if (requests.get(position).getRequestImage() != null &&
                !requests.get(position).getRequestImage().equals("")) {
            // The URL is the session's request image base, "/" and the file name; a failed
            // download shows noimage.
            Picasso.with(context).
                    load(session.getUrls().getResult().getRequest() + "/" + requests.get(position).getRequestImage())
                    .error(R.drawable.noimage)
                    .into(holder.ivRequestpic);

            Log.i("Request", "sfsdfd>>" + session.getUrls().getResult().getRequest() + "/" + requests.get(position).getRequestImage());
        } else {
            // The fallback is cropped to fill 90x90, and noimage also serves as the placeholder
            // and the error image.
            Picasso.with(context)
                    .load(R.drawable.noimage)
                    .resize(90, 90)
                    .centerCrop()
                    .error(R.drawable.noimage).placeholder(R.drawable.noimage)
                    .into(holder.ivRequestpic);
        }
    }
    /**
     * Empties the old list (unless the same list is handed back) before adopting the new one, so other holders of the old list see it
     * cleared. Every row is then redrawn.
     */
    public void update(List<MyRequestDto> requestslist) {
        if (requests != requestslist) requests.clear();
        requests = requestslist ;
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
     * The list being shown; update() clears it before switching to a different list.
     */
    List<MyRequestDto> requests;
    Context context;
    /**
     * Each bind reads the request image base URL from this session.
     */
    AppSession session;

    /**
     * Caches the card's child views once per holder so that binds skip view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView ivRequestpic;
        public TextView tvMobile, tvStatus, tvName, tvAddress, tvDate, tvCancel;
        public RelativeLayout rlRequest;
        /**
         * The SwipeLayout around the card; each bind turns swiping on or off according to the
         * status.
         */
        private SwipeLayout swipeLayout;

        public ViewHolder(View itemView)
        {
            super(itemView);
            ivRequestpic = (ImageView) itemView.findViewById(R.id.iv_requestpic);
            tvName = (TextView) itemView.findViewById(R.id.tv_name_request);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status_request);
            tvMobile = (TextView) itemView.findViewById(R.id.tv_mobile_request);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address_request);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date_request);
            tvCancel = (TextView) itemView.findViewById(R.id.tv_cancel_request);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.test_swipe_swipe);
            rlRequest = (RelativeLayout) itemView.findViewById(R.id.rl_request);

        }
    }
}
