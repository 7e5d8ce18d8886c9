// Stand-in for com.natasa.progressviews.LineProgressBar (the progressviews library is not served): a
// bar that fills to the given percentage, left to right or bottom to top, in one colour or with a
// gradient laid along the whole bar.
package com.natasa.progressviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.natasa.progressviews.utils.ProgressLineOrientation;

public class LineProgressBar extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ProgressLineOrientation orientation = ProgressLineOrientation.HORIZONTAL;
    private int[] gradient;
    private float progress;

    public LineProgressBar(Context context) {
        this(context, null);
    }

    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.LTGRAY);
        bar.setColor(Color.GREEN);
    }

    public void setLineOrientation(ProgressLineOrientation orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setLinearGradientProgress(boolean isGradient, int[] colors) {
        gradient = isGradient ? colors : null;
        invalidate();
    }

    /** Percentage, 0 to 100. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, track);
        boolean vertical = orientation == ProgressLineOrientation.VERTICAL;
        bar.setShader(gradient == null ? null : vertical
                ? new LinearGradient(0, h, 0, 0, gradient, null, Shader.TileMode.CLAMP)
                : new LinearGradient(0, 0, w, 0, gradient, null, Shader.TileMode.CLAMP));
        if (vertical) {
            canvas.drawRect(0, h - h * progress / 100, w, h, bar);
        } else {
            canvas.drawRect(0, 0, w * progress / 100, h, bar);
        }
    }
}
