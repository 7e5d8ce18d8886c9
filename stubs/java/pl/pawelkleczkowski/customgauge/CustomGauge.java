// Stand-in for pl.pawelkleczkowski.customgauge.CustomGauge (the customgauge library is not served):
// a round gauge whose arc, 270 degrees from lower left to lower right, is filled to the given
// value out of 100.
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomGauge extends View {

    private static final float START_ANGLE = 135, SWEEP_ANGLE = 270, MAX_VALUE = 100;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value;

    public CustomGauge(Context context) {
        this(context, null);
    }

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setColor(Color.rgb(0, 150, 136));
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 12f);
        track.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float fraction = Math.max(0, Math.min(MAX_VALUE, value)) / MAX_VALUE;
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, track);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * fraction, false, arc);
    }
}
