/*
 * ViewPager whose touch handling can be switched off at runtime. Both touch methods check one
 * flag, which starts true, so it behaves as a normal pager until setIsSwipeAble(false) is called.
 */
package com.pellenex.eld.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {
    boolean isSwipeAble = true;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only allow swiping between pages when enabled
        if (isSwipeAble) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // The pager neither intercepts nor handles the touch, so child views inside the page
            // still receive it.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only allow swiping between pages when enabled
        if (isSwipeAble) {
            return super.onTouchEvent(ev);
        } else {
            // Without consuming the event the pager never starts a drag, so page changes can come
            // only from code while swiping is off.
            return false;
        }
    }

    public void setIsSwipeAble(boolean isSwipeAble) {
        this.isSwipeAble = isSwipeAble;
    }
}
