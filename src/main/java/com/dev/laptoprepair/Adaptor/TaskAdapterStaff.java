/*
 * Binds a staff member's task list to RecyclerView rows, one TaskDTO per row, showing its created
 * date, name, priority, status and start date. onBindViewHolder reads the list by position,
 * reformats the date strings, labels and colours the status, and turns swiping on or off by
 * status. Taps on the row body, the right arrow, the start label and the cancel label go to four
 * separate callbacks given to the constructor, each paired with the bound position. update swaps
 * the backing list and redraws every row.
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
import com.dev.laptoprepair.dto.TaskDTO;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskAdapterStaff extends RecyclerView.Adapter<TaskAdapterStaff.ViewHolder> {
    public OnItemClickListener.OnItemClickCallback onItemClickCallback;
    /**
     * Handlers for the right arrow, the start/complete label and the cancel label;
     * onBindViewHolder pairs each with the row's position.
     */
    public OnItemClickListener.OnItemClickCallback onRightArrowClick, onStartClick, onCancelClick;
    List<TaskDTO> tasks;

    public TaskAdapterStaff(List<TaskDTO> tasks, Context context, OnItemClickListener.OnItemClickCallback onItemClickCallback,
                            OnItemClickListener.OnItemClickCallback onRightArrowClick,
                            OnItemClickListener.OnItemClickCallback onStartClick, OnItemClickListener.OnItemClickCallback onCancelClick) {
        this.tasks = tasks;
        this.onItemClickCallback = onItemClickCallback;
        this.onRightArrowClick = onRightArrowClick;
        this.onStartClick = onStartClick;
        this.onCancelClick = onCancelClick;
        // Item ids are the row positions (see getItemId), so an id follows the slot rather than
        // the task in it.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.staff_task_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * A different list object causes the old one to be cleared first, which also empties it for
     * anyone else holding that reference. Passing the same list skips the clear, since clearing it
     * would wipe the new data as well.
     */
    public void update(List<TaskDTO> tasks) {
        if (this.tasks != tasks) this.tasks.clear();
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (tasks.get(position).getCreatedAt() != null) {
            // Reads created_at as yyyy-MM-dd hh:mm:ss and shows day, full month name and year,
            // e.g. "2021-03-05 10:15:00" becomes "05 March,2021 " in an English locale, trailing
            // space included. On a ParseException the view keeps its old text, which on a recycled
            // row is the previous task's date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat formattedDate = new SimpleDateFormat("dd MMMM,yyyy ");

            try {
                Date date = sdf.parse(tasks.get(position).getCreatedAt());

                String date1 = formattedDate.format(date);
                holder.tvCreatedDate.setText(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The first character is upper-cased and the rest is kept, so "screen repair" shows as
        // "Screen repair"; an empty name stays empty.
        if (tasks.get(position).getTaskName() != null) {
            holder.tv_task.setText(Utilities.getInstance(holder.itemView.getContext()).getUpperCaseFirstChar(tasks.get(position).getTaskName()));
        }
        if (tasks.get(position).getPriority() != null) {
            holder.tv_priority.setText(Utilities.getInstance(holder.itemView.getContext()).getUpperCaseFirstChar(tasks.get(position).getPriority()));

        }
        // pending shows red, completed green, inprocess blue; any other value leaves the label,
        // colour and swipe state as the recycled row had them.
        if (tasks.get(position).getStatus() != null) {
            if (tasks.get(position).getStatus().equals("pending")) {
                holder.tvStatus.setText("Pending");
                holder.tvStatus.setTextColor(Color.RED);
            } else if (tasks.get(position).getStatus().equals("completed")) {
                holder.tvStatus.setText("Completed");
                holder.tvStatus.setTextColor(Color.GREEN);
            } else if (tasks.get(position).getStatus().equals("inprocess")) {
                holder.tvStatus.setText("In process");
                holder.tvStatus.setTextColor(Color.BLUE);
            }
            if (tasks.get(position).getStatus() != null) {

                // The swipe is closed on every rebind so a recycled row does not appear open.
                // Pending and in-process rows stay swipeable with the label Start or Complete;
                // completed rows cannot be swiped, and their label is not reset.
                if (tasks.get(position).getStatus().equals("pending")) {
                    holder.swipeLayout.close();
                    holder.swipeLayout.setSwipeEnabled(true);
                    holder.tvStart.setText("Start");
                } else if (tasks.get(position).getStatus().equals("inprocess")) {
                    holder.tvStart.setText("Complete");
                    holder.swipeLayout.close();
                    holder.swipeLayout.setSwipeEnabled(true);
                    Log.i(TaskAdapterStaff.class.getName(),"status inprocess");

                } else if (tasks.get(position).getStatus().equals("completed")) {
                    Log.i(TaskAdapterStaff.class.getName(),"status complete");
                    holder.swipeLayout.close();
                    holder.swipeLayout.setSwipeEnabled(false);


                }
            }
        }
        if (tasks.get(position).getStartDate() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat formattedDate = new SimpleDateFormat("dd MMMM,yyyy ");

            try {
                Date date = sdf.parse(tasks.get(position).getStartDate());

                String date1 = formattedDate.format(date);
                holder.tvDate.setText(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        // Listeners are rebuilt on each bind so they carry this row's current position and not one
        // from an earlier binding.
        holder.ll_top.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        holder.iv_right.setOnClickListener(new OnItemClickListener(position, onRightArrowClick));
        holder.tvStart.setOnClickListener(new OnItemClickListener(position, onStartClick));
        holder.tvCancel.setOnClickListener(new OnItemClickListener(position, onCancelClick));

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the row's views once per inflated staff_task_list_item layout, so binding does no
     * lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_right;
        public TextView tvCreatedDate, tv_task, tv_priority, tvStatus, tvDate, tvStart, tvCancel;
        private LinearLayout ll_top;
        private SwipeLayout swipeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_right = (ImageView) itemView.findViewById(R.id.iv_right);
            tvCreatedDate = (TextView) itemView.findViewById(R.id.tv_created_date);
            tv_task = (TextView) itemView.findViewById(R.id.tv_task);
            tv_priority = (TextView) itemView.findViewById(R.id.tv_priority);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvStart = (TextView) itemView.findViewById(R.id.tv_start);
            tvCancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            ll_top = (LinearLayout) itemView.findViewById(R.id.ll_top);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.test_swipe_swipe);
        }
    }
}
