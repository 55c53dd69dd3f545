/*
 * Draws a horizontal divider under each attached RecyclerView child after the children themselves
 * are drawn, using the line_divider drawable loaded once in the constructor.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.R;

/**
 * This class is for the line item divider decorator for RecyclerView
 **/
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the width inside the list's left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Only children currently attached are visited, so rows that are off screen get no
        // divider.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: a child ending at 200 with a bottom margin of 8 and a 2 px drawable gets a
            // line from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
