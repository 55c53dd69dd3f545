/*
 * Each instance is made for one row, carrying either that row's position or its item to the shared
 * callback.
 */
package com.dev.laptoprepair.util;

import android.view.View;

/**
 * Click listener for list rows: hands the row's position, or the row's item, to the callback.
 */
public class OnItemClickListener implements View.OnClickListener {
    private final int position;
    private final Object item;
    private final OnItemClickCallback callback;

    public OnItemClickListener(int position, OnItemClickCallback callback) {
        this.position = position;
        this.item = null;
        this.callback = callback;
    }

    public OnItemClickListener(Object item, OnItemClickCallback callback) {
        // -1 marks that no position was given.
        this.position = -1;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // A non-null item picks the Object overload; an instance made with a null item falls back
        // to the int overload with -1.
        if (item != null) {
            callback.onItemClicked(view, item);
        } else {
            callback.onItemClicked(view, position);
        }
    }

    public interface OnItemClickCallback {
        void onItemClicked(View view, int position);

        void onItemClicked(View view, Object object);
    }
}
