/*
 * Coordinator behavior that slides a floating action button off the bottom edge when content
 * scrolls down and brings it back when content scrolls up. onStartNestedScroll accepts only
 * vertical nested scrolls, so onNestedScroll runs only for those. The sign of the consumed
 * vertical distance picks the direction.
 */
package com.pellenex.eld.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class FabFloatOnScroll extends FloatingActionButton.Behavior {

    /**
     * CoordinatorLayout uses this signature to create a behavior named in layout XML. The
     * arguments are not passed on.
     */
    public FabFloatOnScroll(Context context, AttributeSet attrs) {
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed);

        if (dyConsumed > 0) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int marginBottom = layoutParams.bottomMargin;
            // Translating by height plus bottom margin moves the button fully below its resting
            // spot. For example, a 56 px button with a 16 px margin moves down 72 px.
            child.animate().translationY(child.getHeight() + marginBottom).setInterpolator(new LinearInterpolator()).start();
        } else if (dyConsumed < 0) {
            child.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Because this is an equality test, a scroll reporting both axes is refused along with
        // purely horizontal ones.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
