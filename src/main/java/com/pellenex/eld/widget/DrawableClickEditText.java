/*
 * Turns a finger lift over the right compound drawable into a callback on the registered listener.
 * Any other touch, or any touch while no listener is set, goes through the normal EditText
 * handling.
 */
package com.pellenex.eld.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText that reports taps on its right compound drawable.
 */
public class DrawableClickEditText extends AppCompatEditText {

    public interface DrawableClickListener {
        enum DrawablePosition { RIGHT }

        void onClick(DrawablePosition target);
    }

    private DrawableClickListener mListener;

    public DrawableClickEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right
            // drawable.
            Drawable right = getCompoundDrawables()[2];
            // Tests x only: any lift at or right of the drawable's left edge counts, whatever its
            // height. For example, with width 400, right padding 16 and a 48 px drawable, x must
            // be at least 336.
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                mListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                // Returning true consumes the lift, so the EditText does not also handle it, for
                // example by moving the cursor.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
