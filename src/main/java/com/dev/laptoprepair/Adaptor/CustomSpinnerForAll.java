/*
 * Feeds a spinner from a list of string maps and shows each map's "value" entry in a
 * spinner_textview row. The closed view paints row 0 black and every other row in the caller's
 * text colour. Dropdown rows pad the text with two spaces on each side and use app_black on white.
 * Each call inflates a new view through the Activity's inflater and keeps it in currentView.
 */
package com.dev.laptoprepair.Adaptor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dev.laptoprepair.R;

import java.util.HashMap;
import java.util.List;

public class CustomSpinnerForAll extends ArrayAdapter<HashMap<String, String>> {

    Context context;
    List<HashMap<String, String>> items;
    View currentView = null;
    int textColor;

    public CustomSpinnerForAll(Context context, int textViewResId, List<HashMap<String, String>> items,int textColor) {
        super(context, textViewResId, items);
        this.context = context;
        this.items = items;
        this.textColor=textColor;

    }

    /**
     * Returns 0 if the list cannot be read, for example when it is null, and catches Error as well
     * as Exception.
     */
    @Override
    public int getCount() {
        try {
            return items.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } catch (Error e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Inflates a new row on every call and never reuses convertView. The context must be an
     * Activity for the cast to succeed. After a caught exception, the view left from the last
     * call, or null, is returned.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        try {
            currentView = ((Activity) context).getLayoutInflater().inflate(R.layout.spinner_textview, parent, false);
            TextView label = (TextView) currentView.findViewById(R.id.text);
            if (position == 0) {
                label.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                // textColor is used directly as a colour value, not as a resource id.
                label.setTextColor(textColor);
            }
            label.setText(items.get(position).get("value"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentView;
    }

    /**
     * A map whose "value" is "Laptop" is shown as "  Laptop  ". The same Activity-context rule and
     * fallback on exception apply here as in getCustomView.
     */
    public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
        try {
            currentView = ((Activity) context).getLayoutInflater().inflate(R.layout.spinner_textview, parent, false);
            TextView label = (TextView) currentView.findViewById(R.id.text);
            label.setText("  "+items.get(position).get("value") + "  ");
            if (position == 0) {
                label.setBackgroundColor(context.getResources().getColor(R.color.white));
                label.setTextColor(context.getResources().getColor(R.color.app_black));
            } else {
                label.setBackgroundColor(context.getResources().getColor(R.color.white));
                label.setTextColor(context.getResources().getColor(R.color.app_black));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
