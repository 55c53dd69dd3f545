/*
 * Backs a menu list with rows inflated from a layout resource given by the caller. Each row shows
 * a name and an icon, a badge that only rows 0 and 1 can show, and a marker image set from the
 * entry. getView reuses rows through a ViewHolder kept in the view's tag. change marks a selected
 * row by editing the on-screen child views directly, outside the adapter's binding.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.MenuDto;

import java.util.List;

public class MenuCustomAdapter extends BaseAdapter {
    private Context context;
    private int resourceId;
    private LayoutInflater inflater;
    private List<MenuDto> list;


    /**
     * The list and the inflater that getCount and getView read are set only here.
     */
    public MenuCustomAdapter(Context context, int resourceId, List<MenuDto> list) {
        super();
        this.context = context;
        this.resourceId = resourceId;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    public MenuCustomAdapter() {
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated and its holder stored as the tag. A recycled row takes its views
        // back from the tag, so findViewById runs only once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_menu_item_name);
            holder.notificationText = (TextView) convertView
                    .findViewById(R.id.tv_menu_notification);
            holder.itemImage = (ImageView) convertView
                    .findViewById(R.id.iv_menu_item_img);
            holder.menuIcon = (ImageView) convertView
                    .findViewById(R.id.iv_menu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuDto menuDto = list.get(position);
        holder.nameText.setText(menuDto.getMenuItemName());
        holder.menuIcon.setImageResource(menuDto.getImage());

        // Row 0 shows the entry's request count, for example "3", as a badge. The badge is hidden
        // when the count is null or "0".
        if (position == 0) {
            if (menuDto.getRequest() != null
                    && !menuDto.getRequest().equals("0")) {
                holder.notificationText.setVisibility(View.VISIBLE);
                holder.notificationText.setText(menuDto.getRequest());
            } else {
                holder.notificationText.setVisibility(View.GONE);
            }

        } else if (position == 1) {
            // Row 1 shows the notification count in the same way, and every row past 1 hides the
            // badge.
            if (menuDto.getMenuNotification() != null
                    && !menuDto.getMenuNotification().equals("0")) {
                holder.notificationText.setVisibility(View.VISIBLE);
                holder.notificationText.setText(menuDto.getMenuNotification());
            } else {
                holder.notificationText.setVisibility(View.GONE);
            }

        } else {
            holder.notificationText.setVisibility(View.GONE);

        }

        // Set on every bind, so a recycled row shows the marker only for an entry that has it.
        if (menuDto.isMenuImg()) {
            holder.itemImage.setVisibility(View.VISIBLE);
        } else {
            holder.itemImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    public class ViewHolder {
        TextView nameText;
        TextView notificationText;
        ImageView itemImage,menuIcon;
    }

    /**
     * Highlights the row at the given index among the first four child views of parent. For each
     * child, it first sets the background, a visible marker and bold text, then keeps them for the
     * selected index and clears them to transparent, invisible and normal for the rest. The parent
     * must have at least four children, each containing ll_menu, iv_menu_item_img and
     * tv_menu_item_name. getView later sets the marker again from isMenuImg but leaves the
     * background and typeface alone.
     */
    public void change(AdapterView<?> parent, View view, int position) {
        for (int i = 0; i < 4; i++) {
            TextView tv = (TextView) parent.getChildAt(i).findViewById(
                    R.id.tv_menu_item_name);
            parent.getChildAt(i).findViewById(R.id.ll_menu)
                    .setBackgroundColor(Color.parseColor("#70ffffff"));
            parent.getChildAt(i).findViewById(R.id.iv_menu_item_img)
                    .setVisibility(View.VISIBLE);
            tv.setTypeface(Typeface.DEFAULT_BOLD);

            // Compares the child index, not an adapter position, with position.
            if (i == position) {
                parent.getChildAt(i).findViewById(R.id.ll_menu)
                        .setBackgroundColor(Color.parseColor("#70ffffff"));
                parent.getChildAt(i).findViewById(R.id.iv_menu_item_img)
                        .setVisibility(View.VISIBLE);
                tv.setTypeface(Typeface.DEFAULT_BOLD);

            } else {
                parent.getChildAt(i).findViewById(R.id.ll_menu)
                        .setBackgroundColor(Color.TRANSPARENT);
                parent.getChildAt(i).findViewById(R.id.iv_menu_item_img)
                        .setVisibility(View.INVISIBLE);
                tv.setTypeface(Typeface.DEFAULT);

            }
        }

    }


}
