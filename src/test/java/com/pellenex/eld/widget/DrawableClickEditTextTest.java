/*
 * Checks that a touch release over the right-hand compound drawable of a DrawableClickEditText
 * reaches its listener as RIGHT, while one in the middle of the field reports nothing.
 */
package com.pellenex.eld.widget;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawableClickEditTextTest {

    @Test
    public void tapOnRightDrawableIsReported() {
        DrawableClickEditText field = new DrawableClickEditText(RuntimeEnvironment.getApplication(), null);
        GradientDrawable icon = new GradientDrawable();
        icon.setSize(20, 20);
        field.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        // Laying the field out 300 by 60 without a parent gives it the width the right-edge
        // position is measured from.
        field.layout(0, 0, 300, 60);
        final List<DrawableClickEditText.DrawableClickListener.DrawablePosition> taps = new ArrayList<>();
        field.setDrawableClickListener(taps::add);

        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 30, 0));
        assertEquals(0, taps.size());
        // The drawable sits just inside the right padding, so 5 px left of that edge falls on the
        // 20 px icon; y 30 is mid-height.
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300 - field.getPaddingRight() - 5, 30, 0));
        assertEquals(1, taps.size());
        assertEquals(DrawableClickEditText.DrawableClickListener.DrawablePosition.RIGHT, taps.get(0));
    }
}
