/*
 * Makes the image view square by measuring it against its width constraint in both directions.
 */
package com.pellenex.eld.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/** ImageView whose height always equals its width. */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec too, so an exact width of 120 px also gives
        // an exact height of 120 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
