/*
 * Draws a read-only day log grid. onMeasure derives the cell size from the width left after the
 * label margins. onDraw paints the background, the grid with quarter ticks, each segment, the
 * connectors between consecutive segments, then the hour labels above and the row labels on both
 * sides. Every position comes from the shared helpers getMarginSide, getTop0, rowY, startX and
 * endX, so segments and connectors line up with the grid. setHosData and setLabelsXRight replace
 * what is drawn and trigger a redraw.
 */
package com.pellenex.eld.widget.hos;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pellenex.eld.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only form of {@link EditableHOSChart}: the day's log grid with quarter ticks, one line per
 * {@link HOSData} segment, vertical connectors between segments and the three label sets.
 */
public class HOSChart extends View {
    public static final int DEFAULT_COLLUMN_SIZE = 24;
    public static final int DEFAULT_ROW_SIZE = 4;
    /**
     * The band above the grid for the hour labels is mSpaceText times this.
     */
    public static final float HEIGHT_MULTIPLIER = 1.4f;

    private int mNumColumns;
    private int mNumRows;
    private int mCellWidth;
    private int mCellHeight;
    private int mSpaceText;
    private int mBackgroundColor;

    private Paint mBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by all dashed segments; onDraw replaces its path effect for each one.
     */
    private Paint mDataDashedPaint = new Paint();
    private Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mDataPaintConnector = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaintX = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaintY = new Paint(Paint.ANTI_ALIAS_FLAG);

    List<HOSData> mHosData = new ArrayList<>();

    String[] mLabelsXLeft = {"OFF", "SB", "D", "ON"};
    String[] mLabelsXRight = {"00:00", "00:00", "00:00", "00:00"};
    /**
     * 25 labels, one per vertical grid line from 0 to 24.
     */
    String[] mLabelsY = {
            "M", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
            "N", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "M"
    };

    public HOSChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HOSChart, 0, 0);
        try {
            // Indices 0 and 1 are the first two attributes of the HOSChart styleable, read as
            // column and row counts; when they are missing, 24 and 4 are used.
            mNumColumns = a.getInteger(0, DEFAULT_COLLUMN_SIZE);
            mNumRows = a.getInteger(1, DEFAULT_ROW_SIZE);
        } finally {
            // Runs even when reading throws, so the TypedArray is always returned to the pool.
            a.recycle();
        }
        mBackgroundColor = context.getResources().getColor(R.color.background_default);
        mBlackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDataDashedPaint.setStyle(Paint.Style.STROKE);
        mDataDashedPaint.setStrokeWidth(5);
        mDataPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDataPaint.setStrokeWidth(5);
        mDataPaintConnector.setStrokeWidth(5);

        float textSize = context.getResources().getDimension(R.dimen.chart_label);
        mTextPaintX.setTextSize(textSize);
        mTextPaintX.setColor(context.getResources().getColor(R.color.gray2));
        mTextPaintY.setTextSize(textSize);
        mTextPaintY.setColor(context.getResources().getColor(R.color.orange2));
        // Width set aside on each side for labels. For example, a text size of 10 gives
        // round(28.0) = 28.
        mSpaceText = Math.round(textSize * 2.8f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Guards against dividing by zero; with no columns, the cell sizes keep their earlier
        // values, which start at 0.
        if (mNumColumns > 0) {
            // Integer division. With width 700 and mSpaceText 28: (700 - 56) / 24 = 26, and the
            // height is round(26 × 1.07) = 28.
            mCellWidth = (width - mSpaceText * 2) / mNumColumns;
            mCellHeight = Math.round(mCellWidth * 1.07f);
        }
        // Grid rows plus the hour-label band above them and a small margin below.
        setMeasuredDimension(width, mCellHeight * mNumRows + getTop0() + mSpaceText / 2);
    }

    private int getTop0() {
        // With mSpaceText 28: round(39.2) = 39.
        return Math.round(mSpaceText * HEIGHT_MULTIPLIER);
    }

    private int getMarginSide() {
        // Splits what integer division and the label space leave over evenly on both sides. With
        // width 700: (700 - 24 × 26) / 2 = 38.
        return (getWidth() - mNumColumns * mCellWidth) / 2;
    }

    private float getQuarterWidth() {
        return mCellWidth / 4f;
    }

    private float rowY(int row) {
        // Vertical centre of a row. With cell height 28 and top 39, row 2 gives 56 + 14 + 39 =
        // 109.
        return mCellHeight * row + mCellHeight / 2 + getTop0();
    }

    private float startX(HOSData d) {
        return getQuarterWidth() * d.startQuarter + mCellWidth * d.startColumn + getMarginSide();
    }

    private float endX(HOSData d) {
        // endQuarter is inclusive, hence the + 1. With quarter width 6.5, endQuarter 3 in column 3
        // gives 26 + 78 + 38 = 142, the line where hour 4 starts.
        return getQuarterWidth() * (d.endQuarter + 1) + mCellWidth * d.endColumn + getMarginSide();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        // Paints only the background when there is no grid to lay out.
        if (mNumColumns == 0 || mNumRows == 0) return;
        int startX = getMarginSide();
        int top = getTop0();
        int right = mNumColumns * mCellWidth - 1 + startX;
        int bottom = mNumRows * mCellHeight - 1 + top;

        for (int c = 0; c <= mNumColumns; c++) {
            // The closing line moves one pixel left so it lands on the grid's last pixel, matching
            // right and bottom.
            int x = c * mCellWidth - (c == mNumColumns ? 1 : 0) + startX;
            canvas.drawLine(x, top, x, bottom, mBlackPaint);
        }
        for (int r = 0; r <= mNumRows; r++) {
            int y = r * mCellHeight - (r == mNumRows ? 1 : 0) + top;
            canvas.drawLine(startX, y, right, y, mBlackPaint);
        }
        // quarter ticks: half-hour ticks reach half the row, quarter ticks a quarter
        for (int r = 1; r <= mNumRows; r++) {
            // Bottom line of row r; the ticks rise from it.
            int by = r * mCellHeight + top;
            for (int c = 0; c < mNumColumns; c++) {
                for (int q = 1; q < 4; q++) {
                    float x = c * mCellWidth + getQuarterWidth() * q + startX;
                    // The half-hour tick (q 2) reaches half the cell height; the quarter ticks at
                    // q 1 and 3 reach a quarter.
                    canvas.drawLine(x, by - (q == 2 ? mCellHeight / 2 : mCellHeight / 4), x, by, mBlackPaint);
                }
            }
        }

        for (HOSData d : mHosData) {
            // Fake entries are not drawn but still take part in the connector pass below.
            if (d.isFake()) continue;
            Paint p = mDataPaint;
            if (d.isUseDash()) {
                p = mDataDashedPaint;
                // Only dashed segments use this paint, so setting a new effect on each one keeps
                // every dash pattern its own.
                p.setPathEffect(new DashPathEffect(d.getDashInterval(), 0));
            }
            p.setColor(d.color);
            // + 1 pixel so the line also covers its end pixel.
            canvas.drawLine(startX(d), rowY(d.row), endX(d) + 1, rowY(d.row), p);
        }

        // Joins each entry to the next in list order, from the first's end on its row to the
        // second's start on its row. The line is vertical when one segment starts where the other
        // ends.
        for (int i = 0; i < mHosData.size() - 1; i++) {
            HOSData center = mHosData.get(i);
            HOSData next = mHosData.get(i + 1);
            // A leading fake event that ends where real data starts at time zero gets no connector.
            if (i == 0 && center.isFake() && next.startColumn <= 0 && next.startQuarter <= 0) continue;
            // The connector takes the colour of the earlier segment.
            mDataPaintConnector.setColor(center.color);
            canvas.drawLine(endX(center), rowY(center.row), startX(next), rowY(next.row), mDataPaintConnector);
        }

        for (int i = 0; i < mLabelsY.length; i++) {
            float w = mTextPaintX.measureText(mLabelsY[i]);
            // Centres each label on its grid line, using the width from mTextPaintX, which has the
            // same text size. The baseline is top / 4 × 3 in integer maths: 39 gives 27.
            canvas.drawText(mLabelsY[i], i * mCellWidth - Math.round(w / 2) + startX, top / 4 * 3, mTextPaintY);
        }
        for (int i = 0; i < mLabelsXLeft.length && i < mNumRows; i++) {
            float w = mTextPaintX.measureText(mLabelsXLeft[i]);
            // Right-aligns the label in the left margin, leaving a fifth of the margin as a gap: a
            // margin of 38 leaves 7.
            canvas.drawText(mLabelsXLeft[i], startX - w - startX / 5, rowY(i), mTextPaintX);
        }
        for (int i = 0; i < 4 && i < mLabelsXRight.length && i < mNumRows; i++) {
            float w = mTextPaintX.measureText(mLabelsXRight[i]);
            // Right-aligned against the view's right edge, one label per row, capped at four.
            canvas.drawText(mLabelsXRight[i], getWidth() - w, rowY(i), mTextPaintX);
        }
    }

    public void setHosData(List<HOSData> hosData) {
        // Copies the entries, so later changes to the caller's list do not reach the chart.
        mHosData.clear();
        mHosData.addAll(hosData);
        invalidate();
        // Requests a new layout as well as a redraw.
        requestLayout();
    }

    /**
     * Totals per row as from Event.calculateTotals; indices 0-3 are drawn right of the grid.
     */
    public void setLabelsXRight(String[] labelsXRight) {
        // Keeps the caller's array itself, so changing its elements later changes the labels at
        // the next draw.
        mLabelsXRight = labelsXRight;
        invalidate();
    }
}
