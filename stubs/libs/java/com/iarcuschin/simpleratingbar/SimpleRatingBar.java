// Stand-in for the unserved SimpleRatingBar library (com.iarcuschin.simpleratingbar): five stars, a tap sets the rating.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {
    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;
    private OnRatingBarChangeListener listener;

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        // The library's srb_ XML attributes, such as the star count and rating, are not read:
        // there are always five stars and the rating starts at zero.
        super(context, attrs);
        paint.setTextSize(32 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(255, 180, 0));
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) Math.ceil(paint.getTextSize());
        setMeasuredDimension(resolveSize(star * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(star + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float star = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STARS;
        for (int i = 0; i < STARS; i++) {
            canvas.drawText(i < rating ? "\u2605" : "\u2606", getPaddingLeft() + i * star, getHeight() - getPaddingBottom() - paint.descent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float star = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STARS;
        if (event.getActionMasked() == MotionEvent.ACTION_UP && star > 0) {
            rating = Math.max(1, Math.min(STARS, (float) Math.ceil((event.getX() - getPaddingLeft()) / star)));
            invalidate();
            if (listener != null) {
                listener.onRatingChanged(this, rating, true);
            }
        }
        return true;
    }
}
