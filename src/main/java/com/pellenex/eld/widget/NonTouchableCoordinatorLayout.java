/*
 * CoordinatorLayout that never intercepts touch events, so they always go on to its children.
 */
package com.pellenex.eld.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonTouchableCoordinatorLayout extends CoordinatorLayout {
    public NonTouchableCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Skipping the superclass also means child behaviors are never asked to intercept.
        return false;
    }
}
