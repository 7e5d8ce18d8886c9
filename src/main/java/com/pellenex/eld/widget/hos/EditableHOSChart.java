/*
 * Draws a day chart as a grid of columns (24 by default) by status rows (4 by default), with one
 * horizontal segment per HOSData event and connector lines between events. Below the grid sits a
 * seek bar with two thumbs. Each thumb's position is stored as a quarter index counted from the
 * left edge, and its pixel position is derived from that index and the current cell width. Touch
 * input picks a thumb, follows the finger while dragging and snaps the index to a quarter. Each
 * onDraw re-derives positions from the shared selection fields and reports start, stop and
 * duration strings to an OnRangeSeekbarChangeListener. The mEditSingleEvent flag switches between
 * editing one event with a single thumb and editing an interval with both thumbs, and most drawing
 * steps branch on it.
 */
package com.pellenex.eld.widget.hos;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pellenex.eld.R;
import com.pellenex.eld.widget.hos.interfaces.OnRangeSeekbarChangeListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Widget that present visual representation of HOUR of SERVICE Activities and gives
 * the user the ability to select specific range
 */
public class EditableHOSChart extends View {
    public static final String TAG = EditableHOSChart.class.getSimpleName();
    /**
     * Sentinel held by mActivePointerId until the first ACTION_DOWN stores a real pointer id.
     */
    private static final int INVALID_POINTER_ID = 255;
    /**
     * Fallback column count used when the layout gives no value at styleable index 0. Multiplied
     * by 4 it gives the 96 quarters that the touch clamping assumes.
     */
    public static final int DEFAULT_COLLUMN_SIZE = 24;
    public static final int DEFAULT_ROW_SIZE = 4;
    /**
     * Scales mSpaceText into the height of the top band that holds the hour labels and the red
     * time boxes. Grid rows start at round(mSpaceText * 1.4).
     */
    public static final float HEIGHT_MULTIPLIER = 1.4f;

    /**
     * Read from the layout attributes in the constructor or set through the setters. A value below
     * 1 makes measureDimensions keep its old cell sizes, and a value of 0 makes onDraw paint only
     * the background.
     */
    private int mNumColumns;
    private int mNumRows;

    /**
     * Cell height is always derived from the cell width as round(width * 1.07), so cells are
     * slightly taller than wide.
     */
    private int mCellHeight;
    private int mCellWidth;
    private int mBackgroundColor;
    private int mGreen;
    private int mRed;
    private int mGray;
    private int mOrange;

    /**
     * Both thumbs load the same drawable. Most geometry reads mThumbMin's intrinsic size for both
     * thumbs, so both are assumed to be the same size.
     */
    Drawable mThumbMin;
    Drawable mThumbMax;
    private int mChartWidth;

    private float mTextSize;
    /**
     * Label space reserved on each side of the grid, set in the constructor to round(mTextSize *
     * 2.8). For example, a text size of 10 px gives 28 px.
     */
    private int mSpaceText;

    protected enum Thumb {
        MIN, MAX
    }

    /**
     * mLayoutWidth is taken from the width spec in onMeasure and is the only width
     * measureDimensions uses.
     */
    int mLayoutWidth, mLayoutHeight;

    /**
     * Selection as quarter indices, where quarter q means q / 4 hours plus (q % 4) * 15 minutes.
     * Touch handling clamps them to 0..96. Min may end up greater than Max when the thumbs cross,
     * which is why several methods sort the values or swap them.
     */
    int mSelectedMinQuarter;
    int mSelectedMaxQuarter;
    /**
     * Pixel centres of the thumbs. The setters derive them from the quarters, but during a drag
     * handleNewRangeButtonPosition overwrites them with the raw touch x.
     */
    int mSelectedCenterMinX;
    int mSelectedCenterMaxX;

    int[] mLabelsXRightQuarters = {
            0, 0, 0, 0
    };
    /**
     * Row names drawn at the left of the grid. The index matches HOSData.row, so the first entry
     * labels the top row.
     */
    String[] mLabelsXLeft = {
            "OFF", "SB", "D", "ON"
    };
    /**
     * Right-hand per-row texts, replaced as a whole by setLabelsXRight. Both right-label drawers
     * read exactly four entries.
     */
    String[] mLabelsXRight = {
            "00:00", "00:00", "00:00", "00:00"
    };

    /**
     * One label per vertical grid line, 25 in all. drawLabels places entry i at i * mCellWidth, so
     * the layout lines up only with 24 columns.
     */
    String[] mLabelsY = {
            "M", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
            "N", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "M"
    };

    /**
     * One-shot mute. setLabelsXRight(..., false) clears it, and the next notifyValueChanged that
     * finds a listener consumes it: it reports nothing and sets the flag back to true.
     */
    boolean mNotifyValueChangeListener = true;
    private Paint mBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBlackPaintSelectedRange = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Red vertical lines that run from the top of the view down to the seek-bar track at each
     * active thumb centre.
     */
    private Paint mPaintSelectedRangeVertical = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dashed event segments. Their path effect and colour are reset from each dashed HOSData just
     * before it is drawn.
     */
    private Paint mDataDashedPaint = new Paint();
    private Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mDataPaintConnector = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaintX = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaintY = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The edit-time text is drawn in the background colour on top of the red boxes painted with
     * mTextPaintBackgroundEdit.
     */
    private Paint mTextPaintEdit = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaintBackgroundEdit = new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * Events to plot, copied into this list by setHosData. getLastHOSData, getLastRowBeforeEnd and
     * the neighbour lookups in the event drawer all treat the list as being in time order.
     */
    List<HOSData> mHosData;

    /**
     * While true, getMinThumbStartX and getMaxThumbStartX place the pressed thumb at the raw drag
     * position instead of at its snapped quarter.
     */
    boolean mIsDragging = false;
    /**
     * Set on ACTION_DOWN. pointerIndex is resolved once from it and then reused for every later
     * MOVE and UP event of the gesture.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private int pointerIndex;

    /**
     * Null when the last ACTION_DOWN missed both thumbs and after ACTION_UP. ACTION_CANCEL leaves
     * it set.
     */
    private Thumb mPressedThumb;

    private OnRangeSeekbarChangeListener onRangeSeekbarChangeListener;


    /**
     * True selects single-event editing: only the min thumb is drawn and can be pressed, and the
     * duration comes from drawDataForEditEvent. False selects interval editing with both thumbs.
     */
    boolean mEditSingleEvent = true;

    public boolean isIsToday() {
        return mIsToday;
    }

    public void setIsToday(boolean isToday) {
        this.mIsToday = isToday;
    }

    boolean mIsToday = true;
    /**
     * Set by every touch-driven redraw and by the setters when invalidateNow is true.
     * notifyValueChanged calls valueChanged only while it is set, then clears it, so plain redraws
     * do not report a value change.
     */
    boolean mInvalidateFromTouch = false;

    public EditableHOSChart(Context context) {
        this(context, null);
    }

    /**
     * Attribute indices 0 and 1 of R.styleable.HOSChart give the column and row counts. Colours,
     * thumb drawables and paints are prepared once here. The default selection is quarter 10 to
     * quarter 48.
     */
    public EditableHOSChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled in the finally block, so it is released even if reading an
        // integer throws.
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.HOSChart, 0, 0
        );

        try {
            mNumColumns = styledAttributes.getInteger(
                    0,
                    DEFAULT_COLLUMN_SIZE
            );

            mNumRows = styledAttributes.getInteger(
                    1,
                    DEFAULT_ROW_SIZE
            );
            // Computed only here, for example 24 * 4 = 96. setNumColumns does not update it.
            mNumQuarters = mNumColumns * 4;
        } finally {
            styledAttributes.recycle();
        }
        mBackgroundColor = context.getResources().getColor(R.color.background_default);
        mGreen = context.getResources().getColor(R.color.green);
        mRed = context.getResources().getColor(R.color.red);
        mGray = context.getResources().getColor(R.color.gray2);
        mOrange = context.getResources().getColor(R.color.orange2);


        mThumbMin = ContextCompat.getDrawable(
                context,
                R.drawable.ic_button_range_seekbar
        );
        mThumbMax = ContextCompat.getDrawable(
                context,
                R.drawable.ic_button_range_seekbar
        );

        mBlackPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mBlackPaintSelectedRange.setStyle(Paint.Style.FILL_AND_STROKE);
        mBlackPaintSelectedRange.setStrokeWidth(3);

        mPaintSelectedRangeVertical.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintSelectedRangeVertical.setColor(mRed);
        mPaintSelectedRangeVertical.setStrokeWidth(3);

        mTextPaintBackgroundEdit.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaintBackgroundEdit.setColor(mRed);
        mTextPaintBackgroundEdit.setStrokeWidth(3);

        mDataDashedPaint.setStyle(Paint.Style.STROKE);
        mDataDashedPaint.setStrokeWidth((int) 5);

        mDataPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDataPaint.setStrokeWidth((int) 5);

        mDataPaintConnector.setStrokeWidth((int) 5);

        mTextSize = context.getResources().getDimension(R.dimen.chart_label);
        mTextPaintX.setTextSize(mTextSize);
        mTextPaintX.setColor(mGray);
        mTextPaintX.setTextAlign(Paint.Align.LEFT);

        mTextPaintY.setTextSize(mTextSize);
        mTextPaintY.setColor(mOrange);
        mTextPaintY.setTextAlign(Paint.Align.LEFT);

        mTextPaintEdit.setTextSize(mTextSize);
        mTextPaintEdit.setColor(mBackgroundColor);
        mTextPaintEdit.setTextAlign(Paint.Align.LEFT);

        // Horizontal label space and, scaled by HEIGHT_MULTIPLIER, the height of the top band both
        // grow with the label text size.
        mSpaceText = Math.round(mTextSize * 2.8f);

        // Starts empty. Drawing that calls getEditingHOSData needs setHosData to supply an event
        // whose isEditing() is true.
        mHosData = new ArrayList<>();

        // values by default
        setSelectedMinQuarter(10);
        // Quarter 10 is 02:30 and quarter 48 is 12:00. The width is still 0 at this point, so the
        // centre X values computed now are provisional and onMeasure recomputes them.
        setSelectedMaxQuarter(48);
    }

    /**
     * Recomputes the cell size and redraws, but does not request a new layout, so the measured
     * height stays as it was until the next measure pass.
     */
    public void setNumColumns(int numColumns) {
        this.mNumColumns = numColumns;
        calculateDimensions();
    }

    public int getmNumColumns() {
        return mNumColumns;
    }


    public void setNumRows(int numRows) {
        this.mNumRows = numRows;
        calculateDimensions();
    }

    public int getmNumRows() {
        return mNumRows;
    }

    /**
     * A new size changes the margins and cell sizes, so the geometry is recomputed and the view
     * redrawn.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateDimensions();
    }

    /**
     * Computes the chart and cell sizes from the current layout width.
     */
    private void measureDimensions() {
        // Guards the division by mNumColumns. With no rows or columns the old cell sizes are kept.
        if (mNumColumns < 1 || mNumRows < 1) return;
        // Worked example with a layout width of 1080 and mSpaceText of 28. The chart width is 1080
        // - 56 = 1024. The cell width is 1024 / 24 = 42 with integer division. The cell height is
        // round(44.94) = 45.
        mChartWidth = mLayoutWidth - mSpaceText * 2;
        mCellWidth = mChartWidth / mNumColumns;
        mCellHeight = (int) Math.round(mCellWidth * 1.07f);
    }

    private void calculateDimensions() {
        measureDimensions();
        invalidate();
    }

    /**
     * Ignores the incoming height spec and sizes the view to fit its content: the grid rows, plus
     * the top band, plus 1.5 thumb heights for the seek bar.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mLayoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        measureDimensions();

        // With a cell width of 42, mSpaceText of 28 and a 40 px thumb, the height is 45 * 4 +
        // round(39.2) + 60 = 180 + 39 + 60 = 279.
        mLayoutHeight = Math.round(mCellWidth * 1.07f) * mNumRows + Math.round(mSpaceText * HEIGHT_MULTIPLIER) + Math.round(mThumbMin.getIntrinsicHeight() * 1.5f);
        // super.onMeasure stores the final measured size last. Forcing the height spec to EXACTLY
        // keeps mLayoutHeight as the height, while the width follows the original width spec.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mLayoutHeight, MeasureSpec.EXACTLY);
        setMeasuredDimension(mLayoutWidth, mLayoutHeight);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Re-running the setters recomputes both centre X values with the new cell width. No
        // redraw is requested because invalidateNow is false.
        setSelectedMinQuarter(mSelectedMinQuarter);
        setSelectedMaxQuarter(mSelectedMaxQuarter);
    }

    /**
     * Total number of quarter slots, set once in the constructor.
     */
    private int mNumQuarters;

    /**
     * Draw order matters. The grid and ticks go first, then the event segments, then the labels.
     * The seek bar follows and also draws the red time boxes and notifies the listener. Connectors
     * come last, so they are painted over everything else.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        // A zero row or column count leaves only the background colour painted.
        if (mNumColumns == 0 || mNumRows == 0) {
            return;
        }

        drawGrid(canvas);



        drawQuarters(canvas);

        drawData(canvas);


        drawLabels(canvas);

        drawSeekBar(canvas);

        drawDataConnectors(canvas);
    }

    /**
     * Draws the vertical thumb lines, the selection line, the red time boxes with their texts and
     * the thumbs. It also reports the selected times and duration through notifyValueChanged on
     * every draw.
     */
    private void drawSeekBar(Canvas canvas) {

        // by is the y of the bottom grid line. In the example, 4 * 45 - 1 + 39 = 218. With a
        // height of 279, the track y (stop) is 279 - (61 / 2) = 249, and the thumbs start 20 px
        // above it, at 229.
        int by = mNumRows * mCellHeight - 1 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);
        int startY = getHeight() - (getHeight() - by) / 2 - mThumbMin.getIntrinsicHeight() / 2;
        int stop = getHeight() - (getHeight() - by) / 2;

        int startMin = getMinThumbStartX();
        int startMax = getMaxThumbStartX();

        int startXX = getMarginSide();
        int stopXX = getWidth() - getMarginSide();


        int startXLine, stopXLine;
        // Orders the two centres, so startXLine is always the left end of the selection even when
        // the thumbs have crossed.
        if (startMax > startMin) {
            startXLine = getMinThumbCenterX();
            stopXLine = getMaxThumbCenterX();
        } else {
            startXLine = getMaxThumbCenterX();
            stopXLine = getMinThumbCenterX();
        }

        Timber.d("touch drawSeekBar x === "
                + "startMax " + startMax + " / startMin " + startMin + " / startXLine " + startXLine + " / stopXLine " + stopXLine + " / startXX " + startXX + " / stopXX " + stopXX);


        if (!mEditSingleEvent) {
            canvas.drawLine(startXLine, stop, stopXLine, stop, mBlackPaintSelectedRange);
        }


        // The vertical line at the left centre is drawn in both modes. It runs from the top of the
        // view down to the track.
        canvas.drawLine(startXLine, 0, startXLine, stop, mPaintSelectedRangeVertical);

        if (!mEditSingleEvent) {
            canvas.drawLine(stopXLine, 0, stopXLine, stop, mPaintSelectedRangeVertical);
        }


        // Requires an event marked as editing in mHosData, because getEditingHOSData returns null
        // otherwise. In interval mode a red line is drawn between the thumbs at that event's
        // newRow.
        HOSData editHosData = getEditingHOSData();
        int eEditHosDataY = editHosData.newRow * mCellHeight + mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);

        mDataPaint.setColor(mRed);

        if (!mEditSingleEvent) {
            canvas.drawLine(startXLine, eEditHosDataY, stopXLine, eEditHosDataY, mDataPaint);
        }

        NumberFormat formatter = new DecimalFormat("00");
        // Converts a quarter into hours and minutes. For example, quarter 10 gives 2 hours and (10
        // % 4) * 15 = 30 minutes, and quarter 96 gives 24:00.
        int startHosHour = (int) (mSelectedMinQuarter / 4);
        int startHosMin = (int) (mSelectedMinQuarter % 4) * 15;
        int stopHosHour = (int) (mSelectedMaxQuarter / 4);
        int stopHosMin = (int) (mSelectedMaxQuarter % 4) * 15;



        String leftXString, rightXString;

        String leftXStringText = formatter.format(startHosHour) + ":" + formatter.format(startHosMin);
        float leftXStringWidth = mTextPaintEdit.measureText(leftXStringText);
        String rightXStringText = formatter.format(stopHosHour) + ":" + formatter.format(stopHosMin);
        float rightXStringWidth = mTextPaintEdit.measureText(rightXStringText);

        Rect r = new Rect();

        mTextPaintEdit.getTextBounds(leftXStringText, 0, leftXStringText.length(), r);

        // When the thumbs have crossed, the texts and their widths are swapped so the left box
        // always shows the earlier time.
        if (mSelectedMinQuarter > mSelectedMaxQuarter) {
            float swapWidth = leftXStringWidth;
            leftXString = rightXStringText;
            leftXStringWidth = rightXStringWidth;
            rightXString = leftXStringText;
            rightXStringWidth = swapWidth;
        } else {
            leftXString = leftXStringText;
            rightXString = rightXStringText;
        }

        // The duration is computed as (stopHour - startHour - 1) hours plus (60 - startMin +
        // stopMin) minutes, then normalised. For 02:30 to 12:00 this gives 9 h and 30 min, shown
        // as "09:30". Equal quarters give -1 h and 60 min, which normalises to "00:00".
        int durationHour = stopHosHour - startHosHour - 1;
        int durationMinute = 60 - startHosMin + stopHosMin;
        // When the thumbs have crossed, start and stop are swapped so the result stays positive.
        if (mSelectedMinQuarter > mSelectedMaxQuarter) {
            durationHour = startHosHour - stopHosHour - 1;
            durationMinute = 60 - stopHosMin + startHosMin;
        }

        // The minutes never exceed 60 + 45 = 105, so at most one hour is carried.
        if (durationMinute >= 60) {
            durationHour += durationMinute / 60;
            durationMinute = durationMinute % 60;
        }

        String durationStr = formatter.format(durationHour) + ":" + formatter.format(durationMinute);
        // The listener receives the left and right time strings as newValues and oldValues, in
        // that order.
        notifyValueChanged(leftXString, rightXString, durationStr);
        // The red box spans 1.4 text widths to the left of the line and is twice the text height
        // tall. The text starts 1.2 widths to the left, which leaves a margin of 0.2 width on the
        // text's right before the line.
        canvas.drawRect(startXLine - (int) Math.round(leftXStringWidth * 1.4), 0, startXLine, r.height() * 2, mTextPaintBackgroundEdit);
        int stopXStringWidth = stopXLine + (int) Math.round(rightXStringWidth * 1.4);
        if (!mEditSingleEvent) {
            canvas.drawRect(stopXLine, 0, stopXStringWidth, r.height() * 2, mTextPaintBackgroundEdit);
        }


        // The baseline y is the measured text width minus half of it (rounded), so it depends on
        // the text width and not on its height.
        canvas.drawText(leftXString, startXLine - Math.round(leftXStringWidth * 1.2), leftXStringWidth - Math.round(leftXStringWidth / 2), mTextPaintEdit);

        if (!mEditSingleEvent) {
            canvas.drawText(rightXString, stopXLine + Math.round(rightXStringWidth * .2), rightXStringWidth - Math.round(rightXStringWidth / 2), mTextPaintEdit);
        }

        // Thumbs are positioned by their left edges, startMin and startMax. The max thumb's bounds
        // are always set, but it is drawn only in interval mode.
        mThumbMin.setBounds(startMin, startY, startMin + mThumbMin.getIntrinsicWidth(), startY + mThumbMin.getIntrinsicHeight());
        mThumbMin.draw(canvas);

        mThumbMax.setBounds(startMax, startY, startMax + mThumbMax.getIntrinsicWidth(), startY + mThumbMax.getIntrinsicHeight());

        if (!mEditSingleEvent) {
            mThumbMax.draw(canvas);
        }
    }


    /**
     * Checks run in this order. With no listener nothing happens, and the one-shot mute stays
     * pending. Next, a pending mute is consumed. valueChanged is sent only after a touch-driven
     * invalidate. onDurationChanged is sent here only in interval mode, because single-event mode
     * reports the duration from drawDataForEditEvent.
     */
    private void notifyValueChanged(String newValues, String oldValues, String duration) {
        if (onRangeSeekbarChangeListener == null) {
            return;
        }
        if (!mNotifyValueChangeListener) {
            mNotifyValueChangeListener = true;
            return;
        }


        if (mInvalidateFromTouch) {
            onRangeSeekbarChangeListener.valueChanged(newValues, oldValues);

            mInvalidateFromTouch = false;
        }

        if (!mEditSingleEvent)
            onRangeSeekbarChangeListener.onDurationChanged(duration);
    }

    /**
     * Vertical lines run at each column boundary and horizontal lines at each row boundary. The
     * last line in each direction is pulled back by 1 px so it stays inside the mNumColumns *
     * mCellWidth by mNumRows * mCellHeight area.
     */
    public void drawGrid(Canvas canvas) {
        int startX = getMarginSide();
        int startY = Math.round(mSpaceText * HEIGHT_MULTIPLIER);
        int by = mNumRows * mCellHeight - 1 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);

        for (int c = 0; c <= mNumColumns; c++) { // columns
            canvas.drawLine(c * mCellWidth - ((c == mNumColumns) ? 1 : 0) + startX, startY, c * mCellWidth - ((c == mNumColumns) ? 1 : 0) + startX, by, mBlackPaint);
        }


        for (int r = 0; r <= mNumRows; r++) { // rows
            canvas.drawLine(startX, r * mCellHeight - ((r == mNumRows) ? 1 : 0) + Math.round(mSpaceText * HEIGHT_MULTIPLIER), mNumColumns * mCellWidth - 1 + startX, r * mCellHeight - ((r == mNumRows) ? 1 : 0) + Math.round(mSpaceText * HEIGHT_MULTIPLIER), mBlackPaint);
        }

        // The track line extends half a thumb width beyond the grid on both sides. Its y is the
        // same midpoint between the grid bottom and the view bottom that drawSeekBar uses as stop.
        int a = mNumColumns * mCellWidth - 1 + startX + mThumbMin.getIntrinsicWidth() / 2;
        canvas.drawLine(startX - mThumbMin.getIntrinsicWidth() / 2, getHeight() - (getHeight() - by) / 2, a, getHeight() - (getHeight() - by) / 2, mBlackPaint);
    }

    /**
     * Tick marks rise from the bottom edge of each row inside every cell. The half-hour tick is
     * half a cell tall, and the two quarter ticks are a quarter of a cell tall.
     */
    public void drawQuarters(Canvas canvas) {
        int startX = getMarginSide();

        for (int r = 1; r <= mNumRows; r++) { // rows
            // Both y values are measured from the bottom of row r, which is why r starts at 1.
            int startY = r * mCellHeight - mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);
            int by = r * mCellHeight + Math.round(mSpaceText * HEIGHT_MULTIPLIER);

            int startY1 = r * mCellHeight - mCellHeight / 4 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);
            int by1 = r * mCellHeight + Math.round(mSpaceText * HEIGHT_MULTIPLIER);


            for (int c = 1; c <= mNumColumns; c++) { // columns
                canvas.drawLine(c * mCellWidth - mCellWidth / 2 - ((c == mNumColumns) ? 1 : 0) + startX, startY, c * mCellWidth - mCellWidth / 2 - ((c == mNumColumns) ? 1 : 0) + startX, by, mBlackPaint);


                // With a cell width of 42, the quarter width is 10.5, so the ticks fall at 10.5,
                // 21 and 31.5 px from the column's left edge. This one is the 31.5 px tick, a
                // quarter width left of the right edge.
                canvas.drawLine(c * mCellWidth - getQuarterWidth() - ((c == mNumColumns) ? 1 : 0) + startX, startY1, c * mCellWidth - getQuarterWidth() - ((c == mNumColumns) ? 1 : 0) + startX, by1, mBlackPaint);

                // This tick marks the first quarter, three quarter widths left of the column's
                // right edge.
                canvas.drawLine(c * mCellWidth - getQuarterWidth() * 3 - ((c == mNumColumns) ? 1 : 0) + startX, startY1, c * mCellWidth - getQuarterWidth() * 3 - ((c == mNumColumns) ? 1 : 0) + startX, by1, mBlackPaint);
            }
        }
    }

    /**
     * Picks the segment renderer for the current mode. The connector and right-label drawers make
     * the same choice.
     */
    public void drawData(Canvas canvas) {
        if (mEditSingleEvent) {
            drawDataForEditEvent(canvas);

        } else {
            drawDataForEditInterval(canvas);
        }
    }

    /**
     * Interval mode hides the part of every event that lies between the two sorted thumb centres x
     * and x1, so the red row line drawn by drawSeekBar takes its place.
     */
    public void drawDataForEditInterval(Canvas canvas) {
        int marginSide = getMarginSide();

        int x = getMinThumbCenterX();
        int x1 = getMaxThumbCenterX();

        if (x > x1) {
            int temp = x;
            x = x1;
            x1 = temp;
        }

        Timber.d("touch drawData x " + x + " / " + x1);
        Path path = new Path();
        for (HOSData hosData : mHosData) {

            // Fake events are never plotted, although they still take part in neighbour-based
            // connectors.
            if (hosData.isFake()) continue;


            if (hosData.isUseDash()) {
                mDataDashedPaint.setPathEffect(new DashPathEffect(hosData.getDashInterval(), 0));
                mDataDashedPaint.setColor(hosData.color);
            } else {
                mDataPaint.setColor(hosData.color);
            }

            // The end x includes the whole end quarter plus 1 px. Example with a cell width of 42
            // and a margin of 36: column 2, quarter 1 starts at 10.5 + 84 + 36 = 130.5, and column
            // 3, quarter 2 ends at 31.5 + 126 + 36 + 1 = 194.5.
            float startX = ((getQuarterWidth() * hosData.startQuarter) + (mCellWidth * hosData.startColumn)) + marginSide;
            float stopX = ((getQuarterWidth() * (hosData.endQuarter + 1)) + (mCellWidth * hosData.endColumn)) + marginSide + 1;

            // Both ends use the vertical centre of the event's row, so each segment is horizontal.
            float startY = (mCellHeight * hosData.row) + mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);
            float stopY = (mCellHeight * hosData.row) + mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);

            // events entirely inside the selected range are not drawn
            if (startX >= x && stopX <= x1) continue;

            // An event that lies wholly before or wholly after the selection is drawn in full.
            if ((startX < x && stopX < x) ||
                    (startX > x1 && stopX > x1)) {
                path.moveTo(startX, startY);
                path.lineTo(stopX, stopY);
                // A fresh Path for each segment keeps earlier segments from being drawn again with
                // the next event's paint.
                canvas.drawPath(path, hosData.isUseDash() ? mDataDashedPaint : mDataPaint);
                path.close();
                path = new Path();
            } else if (startX <= x && stopX >= x1)  {
                path.moveTo(startX, startY);
                path.lineTo(x, stopY);
                canvas.drawPath(path, hosData.isUseDash() ? mDataDashedPaint : mDataPaint);
                path.close();
                path = new Path();

                path.moveTo(x1, startY);
                path.lineTo(stopX, stopY);
                canvas.drawPath(path, hosData.isUseDash() ? mDataDashedPaint : mDataPaint);
                path.close();
                path = new Path();
            } else {

                // An event that only partly overlaps is clipped: the end that falls inside the
                // selection is moved to the nearer selection edge. For example, an event starting
                // before x and ending inside the selection is drawn from its start to x.
                if (startX >= x) startX = x1;
                if (stopX <= x1) stopX = x;

                path.moveTo(startX, startY);
                path.lineTo(stopX, stopY);
                canvas.drawPath(path, hosData.isUseDash() ? mDataDashedPaint : mDataPaint);
                path.close();
                path = new Path();
            }
        }
    }

    /**
     * Single-event mode uses only the min thumb centre x. The event containing x is drawn at its
     * own row up to x, and from x to its end at the editing event's newRow. Its remaining duration
     * is also reported. Other events are drawn at their rows, but the editing event borrows the
     * previous event's row unless x lies in the previous event.
     */
    public void drawDataForEditEvent(Canvas canvas) {
        int marginSide = getMarginSide();

        int x = getMinThumbCenterX();
        int x1 = getMaxThumbCenterX();

        HOSData editHosData = getEditingHOSData();
        // The y of the row chosen for the editing event. It needs an event marked as editing, as
        // in drawSeekBar.
        int editHosDataY = editHosData.newRow * mCellHeight + mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);

        Timber.d("touch drawData x " + x + " / " + x1);
        Path path = new Path();

        float startX;
        float stopX;

        // values of the previous and next events are kept from earlier iterations
        float startX1 = 0;
        float stopX1 = 0;

        // End x of the next event. It is used only when that next event is the one being edited.
        float stopX_interval = 0;

        float startY = 0;
        float stopY;

        // Declared outside the loop, so it is only replaced while there is an element after i.
        HOSData next = null;

        for (int i = 0; i < mHosData.size(); i++) {
            HOSData prev;

            HOSData center;

            if (i > 0) {
                prev = mHosData.get(i - 1);
            } else {
                prev = null;
            }

            if (i + 1 < mHosData.size()) {
                next = mHosData.get(i + 1);
            }

            center = mHosData.get(i);

            if (center.isFake()) continue;

            boolean isEditing = false;
            if (center.equals(editHosData)) {
                isEditing = true;
            }

            if (center.isUseDash()) {
                mDataDashedPaint.setPathEffect(new DashPathEffect(center.getDashInterval(), 0));
                mDataDashedPaint.setColor(center.color);
            } else {
                mDataPaint.setColor(center.color);
            }

            startX = ((getQuarterWidth() * center.startQuarter) + (mCellWidth * center.startColumn)) + marginSide;
            stopX = ((getQuarterWidth() * (center.endQuarter + 1)) + (mCellWidth * center.endColumn)) + marginSide + 1;


            if (prev != null) {
                startX1 = ((getQuarterWidth() * prev.startQuarter) + (mCellWidth * prev.startColumn)) + marginSide;
                stopX1 = ((getQuarterWidth() * (prev.endQuarter + 1)) + (mCellWidth * prev.endColumn)) + marginSide + 1;
            }

            if (next != null) {
                stopX_interval = ((getQuarterWidth() * (next.endQuarter + 1)) + (mCellWidth * next.endColumn)) + marginSide + 1;
            }


            // The editing event is placed at its newRow and every other event at its own row. The
            // previous event's y uses the same rule. When there is no previous event, startY keeps
            // its initial 0, the top of the view.
            stopY = ((isEditing) ? center.newRow : center.row) * mCellHeight + mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);
            if (prev != null) {
                startY = ((prev.equals(editHosData)) ? prev.newRow : prev.row) * mCellHeight + mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);
            }

            // isEvenActive means the thumb lies within this event, ends included. isPrefix means
            // it lies within the previous event.
            boolean isEvenActive = startX <= x && stopX >= x;
            boolean isPrefix = prev != null && startX1 <= x && stopX1 >= x;

            if (isEvenActive) {
                // When the editing event itself holds the thumb, its part before x is drawn at the
                // previous event's row.
                path.moveTo(startX, (isEditing) ? startY : stopY);
                if (isEditing) {
                    stopY = startY;
                }
                path.lineTo(x, stopY);
                canvas.drawPath(path, center.isUseDash() ? mDataDashedPaint : mDataPaint);
                path.close();
                path = new Path();

                // part after the thumb is drawn at the row being edited
                Path path1 = new Path();
                path1.moveTo(x, editHosDataY);
                path1.lineTo(stopX, editHosDataY);
                canvas.drawPath(path1, center.isUseDash() ? mDataDashedPaint : mDataPaint);
                path1.close();
                path = new Path();

                // Pixels are converted back to quarters by dividing by the quarter width and
                // rounding. For example, x = 36 + 105 = 141 gives 105 / 10.5 = 10.
                int startQuarter = (int) Math.round((x - getMarginSide()) / getQuarterWidth());
                // The extra 1 px in stopX is absorbed by the rounding. In the example, 194.5
                // rounds to 195, and 159 / 10.5 = 15.14 rounds to 15, the quarter right after the
                // event's last one.
                int endQuarter = (int) Math.round((Math.round(stopX) - getMarginSide()) / getQuarterWidth());

                Timber.d("endQuarter A " + endQuarter + " / is fake " + (next != null && next.isFake()));
                // When the next event is the one being edited (and is not fake), the reported span
                // runs through to the end of that next event.
                if (next != null && next.isEditing() && !next.isFake()) {
                    endQuarter = (int) Math.round((Math.round(stopX_interval) - getMarginSide()) / getQuarterWidth());
                }

                Timber.d("endQuarter B " + endQuarter);

                // Runs during drawing each time the thumb sits inside an event, so the listener is
                // told the duration on every redraw.
                calculateAndDeliverDuration(startQuarter, endQuarter);

            } else {
                // Events that do not hold the thumb keep their own row. The exception is the
                // editing event when the thumb is not in the previous event: it is then drawn at
                // the previous event's row.
                path.moveTo(startX, ((isEditing && !isPrefix) ? startY : stopY));
                if (isEditing && !isPrefix) {
                    stopY = startY;
                }
                path.lineTo(stopX, stopY);
                canvas.drawPath(path, center.isUseDash() ? mDataDashedPaint : mDataPaint);
                path.close();
                path = new Path();
            }
        }
    }

    /**
     * Converts two quarter indices into an "HH:MM" duration using the same formula as drawSeekBar.
     * For example, quarters 10 and 15 give 3 - 2 - 1 = 0 h and 60 - 30 + 45 = 75 min, normalised
     * to "01:15". The listener must be set, because it is called without a null check.
     */
    public void calculateAndDeliverDuration(int startQuarter, int stopQuarter) {
        NumberFormat formatter = new DecimalFormat("00");

        int startHosHour = startQuarter / 4;
        int startHosMin = (startQuarter % 4) * 15;
        int stopHosHour = stopQuarter / 4;
        int stopHosMin = (stopQuarter % 4) * 15;

        String leftXStringText = formatter.format(startHosHour) + ":" + formatter.format(startHosMin);
        String rightXStringText = formatter.format(stopHosHour) + ":" + formatter.format(stopHosMin);
        Timber.d("calculate and delivery start " + startQuarter + "(" + leftXStringText + ") / end " + stopQuarter + "(" + rightXStringText + ")");


        int durationHour = stopHosHour - startHosHour - 1;

        int durationMinute = 60 - startHosMin + stopHosMin;

        if (durationMinute >= 60) {
            durationHour += durationMinute / 60;
            durationMinute = durationMinute % 60;
        }

        String durationStr = formatter.format(durationHour) + ":" + formatter.format(durationMinute);
        onRangeSeekbarChangeListener.onDurationChanged(durationStr);
    }

    public void drawDataConnectors(Canvas canvas) {
        if (mEditSingleEvent) {
            drawDataConnectorsForEvent(canvas);
        } else {
            drawDataConnectorsForInterval(canvas);
        }
    }

    /**
     * Draws a line from the end of each event to the start of the next, between their row centres,
     * in the colour of the earlier event. Connectors that lie entirely inside the sorted selection
     * are skipped, in the same way as hidden segments.
     */
    public void drawDataConnectorsForInterval(Canvas canvas) {
        int marginSide = getMarginSide();
        int x = getMinThumbCenterX();
        int x1 = getMaxThumbCenterX();

        if (x > x1) {
            int temp = x;
            x = x1;
            x1 = temp;
        }

        for (int i = 0; i < mHosData.size() - 1; i++) {

            HOSData center = mHosData.get(i);
            HOSData next = mHosData.get(i + 1);

            // No connector is drawn from a leading fake placeholder to a first event that starts
            // at column 0, quarter 0.
            if (i == 0 && center.isFake() && next.startColumn <= 0 && next.startQuarter <= 0) {
                continue;
            }

            mDataPaintConnector.setColor(center.color);

            // Connector ends omit the extra 1 px that segment ends carry.
            float startX = ((getQuarterWidth() * (center.endQuarter + 1)) + (mCellWidth * center.endColumn)) + marginSide;
            float startY = (mCellHeight * center.row) + mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);
            float stopX = ((getQuarterWidth() * next.startQuarter) + (mCellWidth * next.startColumn)) + marginSide;
            float stopY = (mCellHeight * next.row) + mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);

            if (!((startX >= x) && (stopX <= x1))) {
                canvas.drawLine(startX, startY, stopX, stopY, mDataPaintConnector);
            }
        }
    }

    /**
     * Connectors in single-event mode follow the row changes that drawDataForEditEvent makes.
     * Their start y depends on whether the current event is the one being edited and whether it
     * holds the thumb.
     */
    public void drawDataConnectorsForEvent(Canvas canvas) {
        int marginSide = getMarginSide();

        HOSData editHosData = getEditingHOSData();
        float editHosDataY = editHosData.newRow * mCellHeight + mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);

        int x = getMinThumbCenterX();
        int x1 = getMaxThumbCenterX();

        if (x > x1) {
            int temp = x;
            x = x1;
            x1 = temp;
        }

        for (int i = 0; i < mHosData.size() - 1; i++) {

            HOSData prev;
            HOSData center = mHosData.get(i);
            HOSData next = mHosData.get(i + 1);

            if (i == 0 && center.isFake() && next.startColumn <= 0 && next.startQuarter <= 0) {
                continue;
            }


            boolean isEditing = false;
            if (center.equals(editHosData)) {
                isEditing = true;
            }

            if (i > 0) {
                prev = mHosData.get(i - 1);
            } else {
                prev = null;
            }


            mDataPaintConnector.setColor(center.color);

            float startY = 0;
            if (prev != null) {
                startY = ((prev.equals(editHosData)) ? prev.newRow : prev.row) * mCellHeight + mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);
            }

            float stopX = ((getQuarterWidth() * (center.endQuarter + 1)) + (mCellWidth * center.endColumn)) + marginSide;
            float stopY = (((isEditing) ? center.newRow : center.row) * mCellHeight) + mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);

            float startX1 = ((getQuarterWidth() * next.startQuarter) + (mCellWidth * next.startColumn)) + marginSide;
            float startY1 = (((next.equals(editHosData)) ? next.newRow : next.row) * mCellHeight) + mCellHeight / 2 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);

            float startX_temp = ((getQuarterWidth() * center.startQuarter) + (mCellWidth * center.startColumn)) + marginSide;
            float stopX_temp = ((getQuarterWidth() * (center.endQuarter + 1)) + (mCellWidth * center.endColumn)) + marginSide + 1;

            boolean isEventActive = false;
            // No connector is drawn into the event being edited.
            if (next.equals(editHosData)) {
                continue;
            }

            float x2 = x;
            // x2 is the left of the two sorted thumb centres. isEventActive marks the event that
            // contains it, ends included.
            if ((x2 >= startX_temp && x2 <= stopX_temp)) {
                isEventActive = true;
            }

            // The start y is chosen by case. An editing event that ends before the thumb starts
            // from the previous event's row. A non-editing event that holds the thumb starts from
            // the editing event's newRow, because its tail is drawn there. Every other event
            // starts from its own row.
            canvas.drawLine(stopX, (isEditing && !isEventActive && x2 > stopX_temp) ? startY : (!isEditing && isEventActive) ? editHosDataY : stopY, startX1, startY1, mDataPaintConnector);
        }
    }


    /**
     * Hour labels are centred on their grid lines inside the top band. Row labels are
     * right-aligned a fifth of the margin to the left of the grid. Both vertical offsets are
     * computed from marginSide.
     */
    public void drawLabels(Canvas canvas) {
        int marginSide = getMarginSide();

        for (int i = 0; i < mLabelsY.length; i++) { // y
            String labelY = mLabelsY[i];
            // The width is measured with the X paint but the text is drawn with the Y paint. Both
            // paints share the same text size, so the centring still holds.
            float b = mTextPaintX.measureText(labelY);
            canvas.drawText(labelY, i * mCellWidth - Math.round(b / 2) + marginSide, Math.round(marginSide * HEIGHT_MULTIPLIER) / 4 * 3, mTextPaintY);
        }

        for (int i = 0; i < mLabelsXLeft.length; i++) {
            // x
            String labelX = mLabelsXLeft[i];
            float b = mTextPaintX.measureText(labelX);
            canvas.drawText(labelX, marginSide - b - (marginSide / 5), i * mCellHeight + mCellHeight / 2 + Math.round(marginSide * HEIGHT_MULTIPLIER), mTextPaintX);
        }

        if (mEditSingleEvent) {
            drawLabelsXRightForEvent(canvas);

        } else {
            drawLabelsXRightForInterval(canvas);
        }
    }

    /**
     * Each of the four right-hand texts is right-aligned to the view's right edge at its row's
     * centre. The array must hold at least four entries.
     */
    public void drawLabelsXRightForInterval(Canvas canvas) {
        int marginSide = getMarginSide();

        for (int i = 0; i < 4; i++) {
            String labelX = mLabelsXRight[i];
            float b = mTextPaintX.measureText(labelX);

            canvas.drawText(labelX, getWidth() - b, i * mCellHeight + mCellHeight / 2 + Math.round(marginSide * HEIGHT_MULTIPLIER), mTextPaintX);
        }
    }

    /**
     * Identical to the interval version. The split by mode is kept only at the drawLabels call
     * site.
     */
    public void drawLabelsXRightForEvent(Canvas canvas) {
        int marginSide = getMarginSide();

        for (int i = 0; i < 4; i++) {

            String labelX = mLabelsXRight[i];
            float b = mTextPaintX.measureText(labelX);

            canvas.drawText(labelX, getWidth() - b, i * mCellHeight + mCellHeight / 2 + Math.round(marginSide * HEIGHT_MULTIPLIER), mTextPaintX);
        }
    }

    /**
     * The list's references are copied into mHosData, so later changes to the passed list do not
     * affect the chart, but the HOSData objects are shared. The first event marked as editing sets
     * the selection. Its end is exclusive: for example, column 2 quarter 1 through column 3
     * quarter 2 gives quarters 9 to 15.
     */
    public void setHosData(List<HOSData> hosData) {
        mHosData.clear();
        mHosData.addAll(hosData);

        for (HOSData _hosData : hosData) {
            if (_hosData.isEditing()) {
                int minQuarter = _hosData.getStartColumn() * 4 + _hosData.getStartQuarter();
                int maxQuarter = _hosData.getEndColumn() * 4 + _hosData.getEndQuarter() + 1;

                setSelectedMinQuarter(minQuarter);
                setSelectedMaxQuarter(maxQuarter);

                break;
            }
        }


        invalidate();
        requestLayout();
    }

    /**
     * Passing false mutes exactly one later report, so the redraw this call causes calls no
     * listener. The array is kept by reference.
     */
    public void setLabelsXRight(String[] labelsXRight, boolean notifyValueChangeListener) {
        mNotifyValueChangeListener = notifyValueChangeListener;
        mLabelsXRight = labelsXRight;
        invalidate();
        requestLayout();
    }

    public String getLabelXRightAt(int index) {
        return mLabelsXRight[index];
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        onRangeSeekbarChangeListener = listener;
    }

    /**
     * Both getters return the ordered pair of quarters, whether or not the thumbs have crossed.
     */
    public int getSelectedMinValue() {
        return mSelectedMaxQuarter < mSelectedMinQuarter ? mSelectedMaxQuarter : mSelectedMinQuarter;
    }

    public int getSelectedMaxValue() {
        return mSelectedMaxQuarter < mSelectedMinQuarter ? mSelectedMinQuarter : mSelectedMaxQuarter;
    }

    /**
     * Both getters return the ordered pair of pixel centres, which during a drag may be raw touch
     * positions.
     */
    public int getSelectedCenterMaxX() {
        return mSelectedCenterMaxX < mSelectedCenterMinX ? mSelectedCenterMinX : mSelectedCenterMaxX;
    }

    public int getSelectedCenterMinX() {
        return mSelectedCenterMaxX < mSelectedCenterMinX ? mSelectedCenterMaxX : mSelectedCenterMinX;
    }

    public void setSelectedMinQuarter(int selectedMinQuarter) {
        setSelectedMinQuarter(selectedMinQuarter, false);
    }

    /**
     * The quarter is stored without clamping, and the centre is derived from the current width.
     * Passing true also marks the redraw as touch-driven, so the next draw calls valueChanged.
     */
    public void setSelectedMinQuarter(int selectedMinQuarter, boolean invalidateNow) {
        mSelectedMinQuarter = selectedMinQuarter;
        mSelectedCenterMinX = getCenterXByQuarter(Thumb.MIN);

        Timber.d("setSelectedMinQuarter  mSelectedMinQuarter " + mSelectedMinQuarter + " / mSelectedCenterMinX " + mSelectedCenterMinX);
        if (invalidateNow) {
            mInvalidateFromTouch = true;
            invalidate();
        }

    }

    public void setSelectedMaxQuarter(int selectedMaxQuarter) {
        setSelectedMaxQuarter(selectedMaxQuarter, false);
    }

    public void setSelectedMaxQuarter(int selectedMaxQuarter, boolean invalidateNow) {
        mSelectedMaxQuarter = selectedMaxQuarter;
        mSelectedCenterMaxX = getCenterXByQuarter(Thumb.MAX);

        Timber.d("setSelectedMaxQuarter  mSelectedMaxQuarter " + mSelectedMaxQuarter + " / mSelectedCenterMaxX " + mSelectedCenterMaxX);
        if (invalidateNow) {
            mInvalidateFromTouch = true;
            invalidate();
        }
    }

    /**
     * Width of one quarter in pixels, kept fractional. For example, 42 / 4 = 10.5.
     */
    private float getQuarterWidth() {
        return mCellWidth / 4.0f;
    }

    /**
     * Adds half of the intrinsic height to the start x, which equals half the width for a square
     * drawable.
     */
    private int getMinThumbCenterX() {
        return getMinThumbStartX() + mThumbMin.getIntrinsicHeight() / 2;
    }

    //this val is used to calculate the position for mThumbMin
    private int getMinThumbStartX() {
        int position = 0;

        // The track's left limit for a thumb's left edge is the margin minus half a thumb width,
        // and its right limit is the matching point at the right side. Example: margin 36 and a 40
        // px thumb give 16. When not dragging, quarter 10 is placed at 16 + round(105) = 121.
        int startX = getMarginSide() - mThumbMin.getIntrinsicWidth() / 2;
        int minThumbPosition = startX;
        int stopX = getWidth() - getMarginSide() - mThumbMin.getIntrinsicWidth() / 2;

        // Relies on mPressedThumb being non-null whenever mIsDragging is true. ACTION_DOWN
        // arranges this by starting a drag only after a thumb was hit.
        if (mIsDragging && mPressedThumb.equals(Thumb.MIN)) {
            position = mSelectedCenterMinX - mThumbMin.getIntrinsicHeight() / 2;
            if (position >= minThumbPosition) {
                if (position > stopX) {
                    position = stopX;
                }

                return position;
            }

            position = minThumbPosition;
        } else {
            position = minThumbPosition + Math.round(getQuarterWidth() * mSelectedMinQuarter);
        }
        return position;
    }

    private int getMaxThumbCenterX() {
        return getMaxThumbStartX() + mThumbMin.getIntrinsicHeight() / 2;
    }

    private int getMaxThumbStartX() {
        int position = 0;

        int startX = getMarginSide() - mThumbMin.getIntrinsicWidth() / 2;
        int minThumbPosition = startX;
        int stopX = getWidth() - getMarginSide() - mThumbMin.getIntrinsicWidth() / 2;

        // Same rule as the min thumb: while MAX is dragged it follows the raw centre, clamped to
        // the track, and otherwise it sits at its quarter.
        if (mIsDragging && mPressedThumb.equals(Thumb.MAX)) {

            position = mSelectedCenterMaxX - mThumbMin.getIntrinsicHeight() / 2;

            if (position >= minThumbPosition) {
                if (position > stopX) {
                    position = stopX;
                }
            } else {
                position = minThumbPosition;
            }
        } else {
            position = minThumbPosition + Math.round(getQuarterWidth() * mSelectedMaxQuarter);
        }
        Timber.d("startMax " + position + " / mSelectedCenterMaxX " + mSelectedCenterMaxX );
        return position;
    }

    /**
     * Half of the width left over after the whole cells. Example: (1080 - 24 * 42) / 2 = 36. It
     * depends on getWidth(), so it is meaningful only after layout.
     */
    public int getMarginSide() {
        int maxXCalendar = getWidth();
        maxXCalendar = maxXCalendar - mNumColumns * mCellWidth;
        return maxXCalendar / 2;
    }


    /**
     * ACTION_DOWN picks a thumb and starts a drag. MOVE moves the pressed thumb. UP or CANCEL ends
     * the drag and snaps the thumb. Every path that reaches the end returns true so later events
     * of the gesture keep arriving. A down that misses both thumbs is passed to View's default
     * handling instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // On ACTION_DOWN only one pointer is present, so this is that pointer. Its index
                // is cached for the whole gesture.
                mActivePointerId = event.getPointerId(event.getPointerCount() - 1);
                pointerIndex = event.findPointerIndex(mActivePointerId);
                mPressedThumb = evaluatePressedThumb(event);

                if (mPressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                mInvalidateFromTouch = true;
                invalidate();
                onStartTrackingTouch();
                // Stops parent views such as scroll containers from intercepting the MOVE events
                // of this drag.
                attemptClaimDrag();

                break;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null && mIsDragging) {
                    touchMove(event.getX(pointerIndex), event.getY(pointerIndex));
                }

                break;
            case MotionEvent.ACTION_UP:
                // The drag flag is cleared before touchUp, so the following draw places the thumb
                // at its snapped quarter rather than at the raw finger position.
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                    touchUp(event.getX(pointerIndex), event.getY(pointerIndex));

                } else {
                    // Without a drag this only toggles mIsDragging on and off, leaving it false.
                    onStartTrackingTouch();
                    onStopTrackingTouch();
                }
                mPressedThumb = null;
                mInvalidateFromTouch = true;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            // Only redraws. The cached pointerIndex is not updated.
            case MotionEvent.ACTION_POINTER_UP:
                mInvalidateFromTouch = true;
                invalidate();
                break;
            // Ends a drag the same way as ACTION_UP, except that mPressedThumb is not cleared.
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                    touchUp(event.getX(pointerIndex), event.getY(pointerIndex));
                }
                mInvalidateFromTouch = true;
                invalidate();


                break;
        }


        return true;
    }

    /**
     * Finds the thumb that lies under the touch point.
     *
     * @param event The most recent event, from which the touch position is read
     * @return the pressed thumb, or null if no thumb was hit
     */
    private Thumb evaluatePressedThumb(MotionEvent event) {
        // Hit boxes come from the snapped quarters, not from any drag position. Each box is one
        // thumb wide and lies in the same vertical band in which drawSeekBar draws the thumbs.
        int startX = getMarginSide();
        int by = mNumRows * mCellHeight - 1 + Math.round(mSpaceText * HEIGHT_MULTIPLIER);

        int startXBtn1 = startX - mThumbMin.getIntrinsicWidth() / 2;
        int stopXBtn1 = startX - mThumbMin.getIntrinsicWidth() / 2;

        int startYBtn1 = getHeight() - (getHeight() - by) / 2 - mThumbMin.getIntrinsicHeight() / 2;
        int stopYBtn1 = startYBtn1 + mThumbMin.getIntrinsicHeight();

        startXBtn1 += Math.round(getQuarterWidth() * mSelectedMinQuarter);
        stopXBtn1 += mThumbMin.getIntrinsicWidth() + Math.round(getQuarterWidth() * mSelectedMinQuarter);

        int startXBtn2 = startX - mThumbMin.getIntrinsicWidth() / 2;
        int stopXBtn2 = startX - mThumbMin.getIntrinsicWidth() / 2;

        startXBtn2 += Math.round(getQuarterWidth() * mSelectedMaxQuarter);
        stopXBtn2 += mThumbMax.getIntrinsicWidth() + Math.round(getQuarterWidth() * mSelectedMaxQuarter);

        // A touch above or below the thumb band selects nothing.
        if (event.getY() < startYBtn1 || event.getY() > stopYBtn1) {
            return null;
        }

        boolean isBtn1Pressed = false;
        boolean isBtn2Pressed = false;
        // The bounds are exclusive, so a touch exactly on a box edge misses.
        if (event.getX() > startXBtn1 && event.getX() < stopXBtn1) {
            isBtn1Pressed = true;
        }

        if (event.getX() > startXBtn2 && event.getX() < stopXBtn2) {
            isBtn2Pressed = true;
        }

        //calculate the distance between each button and the touch point

        // calculate and return the NEAREST one
        int btn1MiddleX = startXBtn1 + (stopXBtn1 - startXBtn1) / 2;
        int btn2MiddleX = startXBtn2 + (stopXBtn2 - startXBtn2) / 2;

        Thumb currentThumb = null;
        // Boxes overlap when the thumbs are less than one thumb width apart. For example, a 40 px
        // thumb with a 10.5 px quarter overlaps at up to 3 quarters apart. The nearer centre then
        // wins, and single-event mode always takes MIN.
        if (isBtn1Pressed && isBtn2Pressed) {
            int deltaBtn1 = (int) event.getX() > btn1MiddleX ? ((int) event.getX() - btn1MiddleX) : (btn1MiddleX - (int) event.getX());
            int deltaBtn2 = (int) event.getX() > btn2MiddleX ? ((int) event.getX() - btn2MiddleX) : (btn2MiddleX - (int) event.getX());

            if (deltaBtn1 < deltaBtn2 || mEditSingleEvent) {
                currentThumb = Thumb.MIN;
            } else {
                currentThumb = Thumb.MAX;
            }
        } else if (isBtn1Pressed) {
            currentThumb = Thumb.MIN;
        } else if (isBtn2Pressed) {
            currentThumb = Thumb.MAX;
        }

        // Single-event mode never lets the max thumb be pressed.
        if (mEditSingleEvent && currentThumb == Thumb.MAX)
            currentThumb = null;



        Timber.d("Selected buttons: button1 " + isBtn1Pressed + " / button2 " + isBtn2Pressed);

        return currentThumb;
    }


    private void onStartTrackingTouch() {
        mIsDragging = true;
    }

    private void onStopTrackingTouch() {
        mIsDragging = false;
    }

    /**
     * Tries to claim the user's drag motion, and requests disallowing any ancestors from stealing events in the drag.
     */
    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    protected void touchMove(float x, float y) {
        Timber.d("touchMove x " + x);
        handleNewRangeButtonPosition(x, y);

    }

    protected void touchUp(float x, float y) {
        Timber.d("touchUp x " + x);
        handleNewRangeButtonPosition(x, y);

    }

    /**
     * Recomputes the thumb middles from their current quarters, then moves the pressed thumb's
     * quarter one step at a time toward the touch x. The raw x is also stored as the drag centre.
     * Only the MIN branch runs in single-event mode.
     */
    protected void handleNewRangeButtonPosition(float x, float y) {
        int startX = getMarginSide();

        int startXBtn1 = startX - mThumbMin.getIntrinsicWidth() / 2;
        int stopXBtn1 = startX - mThumbMin.getIntrinsicWidth() / 2;

        startXBtn1 += Math.round(getQuarterWidth() * mSelectedMinQuarter);

        stopXBtn1 += mThumbMin.getIntrinsicWidth() + Math.round(getQuarterWidth() * mSelectedMinQuarter);

        int middleBtn1X = startXBtn1 + (stopXBtn1 - startXBtn1) / 2;

        int startXBtn2 = startX - mThumbMin.getIntrinsicWidth() / 2;
        int stopXBtn2 = startX - mThumbMin.getIntrinsicWidth() / 2;

        startXBtn2 += Math.round(getQuarterWidth() * mSelectedMaxQuarter);

        stopXBtn2 += mThumbMax.getIntrinsicWidth() + Math.round(getQuarterWidth() * mSelectedMaxQuarter);

        int middleBtn2X = startXBtn2 + (stopXBtn2 - startXBtn2) / 2;


        // keep the thumbs and the touch point within the last real HOS event
        HOSData lastHosData = getLastHOSData();

        // With a last real event present, the touch x and both middles are capped at its end. That
        // end is computed without the +1 quarter used for segment ends, so for column 3, quarter 2
        // the cap is 31.5 + 126 + 36 + 1 = 184.
        if (lastHosData != null) {

            float lastHosRowStop = ((getQuarterWidth() * (lastHosData.endQuarter)) + (mCellWidth * lastHosData.endColumn)) + startX + 1;

            Timber.d("lastHosStopX : " + lastHosRowStop + " / " + x);

            if (middleBtn1X > (int) lastHosRowStop) {
                middleBtn1X = (int) lastHosRowStop;
            }

            if (middleBtn2X > (int) lastHosRowStop) {
                middleBtn2X = (int) lastHosRowStop;
            }

            if (x > (int) lastHosRowStop) {
                x = (int) lastHosRowStop;
            }
        }

        // The max thumb moves only in interval mode. Presses on it in single-event mode are
        // already filtered out by evaluatePressedThumb.
        if (mPressedThumb.equals(Thumb.MAX) && !mEditSingleEvent) {
            mSelectedCenterMaxX = (int) x;

            int newValue = mSelectedMaxQuarter;
            int deltaXval = -1;

            // Each step recomputes the middle for newValue and keeps it while the distance to x
            // shrinks, stopping at the first step that is not closer. Example: from quarter 48
            // with its middle at 540, a touch at 560 tries 49 (middle 551) and then 50 (middle
            // 561, distance 1), which is kept.
            if ((int) x < middleBtn2X) {
                while ((int) x < middleBtn2X) {

                    newValue = newValue - 1;
                    startXBtn2 = startX - mThumbMin.getIntrinsicWidth() / 2;
                    startXBtn2 += Math.round(getQuarterWidth() * newValue);

                    stopXBtn2 = startX - mThumbMin.getIntrinsicWidth() / 2;
                    stopXBtn2 += mThumbMax.getIntrinsicWidth() + Math.round(getQuarterWidth() * newValue);

                    middleBtn2X = startXBtn2 + (stopXBtn2 - startXBtn2) / 2; // new value
                    int deltaX = Math.abs((int) x - middleBtn2X);
                    if (deltaXval == -1 || deltaX < deltaXval) {
                        // btn2 value is approaching
                        deltaXval = deltaX;
                        mSelectedMaxQuarter = newValue;
                    } else {
                        break;
                    }
                }
                newValue = mSelectedMaxQuarter;
            } else {
                while ((int) x > middleBtn2X) {

                    newValue = newValue + 1;
                    startXBtn2 = startX - mThumbMin.getIntrinsicWidth() / 2;
                    startXBtn2 += Math.round(getQuarterWidth() * newValue);

                    stopXBtn2 = startX - mThumbMin.getIntrinsicWidth() / 2;
                    stopXBtn2 += mThumbMax.getIntrinsicWidth() + Math.round(getQuarterWidth() * newValue);

                    middleBtn2X = startXBtn2 + (stopXBtn2 - startXBtn2) / 2; // new value

                    int deltaX = Math.abs(middleBtn2X - (int) x);
                    if (deltaXval == -1 || deltaX < deltaXval) {
                        // btn2 value is approaching
                        deltaXval = deltaX;
                        mSelectedMaxQuarter = newValue;
                    } else {
                        break;
                    }
                }
                newValue = mSelectedMaxQuarter;
            }

            // Clamped to 0..96, the quarter range of a 24-column chart.
            mSelectedMaxQuarter = newValue;

            if (mSelectedMaxQuarter < 0) {
                mSelectedMaxQuarter = 0;
            } else if (mSelectedMaxQuarter > 96) {
                mSelectedMaxQuarter = 96;
            }

        } else if (mPressedThumb.equals(Thumb.MIN)) {
            // Stepping left has no distance check, so it stops at the first quarter whose middle
            // is at or left of x. Stepping right keeps the nearest quarter seen before the middle
            // passes x.
            mSelectedCenterMinX = (int) x;
            int newValue = mSelectedMinQuarter;
            int deltaXval = -1;
            if ((int) x < middleBtn1X) {
                while ((int) x < middleBtn1X) {

                    newValue = newValue - 1;
                    startXBtn1 = startX - mThumbMin.getIntrinsicWidth() / 2;
                    startXBtn1 += Math.round(getQuarterWidth() * newValue);

                    stopXBtn1 = startX - mThumbMin.getIntrinsicWidth() / 2;
                    stopXBtn1 += mThumbMin.getIntrinsicWidth() + Math.round(getQuarterWidth() * newValue);

                    middleBtn1X = startXBtn1 + (stopXBtn1 - startXBtn1) / 2; // new value
                }
            } else {
                while ((int) x > middleBtn1X) {

                    newValue = newValue + 1;
                    startXBtn1 = startX - mThumbMin.getIntrinsicWidth() / 2;
                    startXBtn1 += Math.round(getQuarterWidth() * newValue);

                    stopXBtn1 = startX - mThumbMin.getIntrinsicWidth() / 2;
                    stopXBtn1 += mThumbMin.getIntrinsicWidth() + Math.round(getQuarterWidth() * newValue);

                    middleBtn1X = startXBtn1 + (stopXBtn1 - startXBtn1) / 2; // new value

                    int deltaX = Math.abs(middleBtn1X - (int) x);
                    if (deltaXval == -1 || deltaX < deltaXval) {
                        deltaXval = deltaX;
                        mSelectedMinQuarter = newValue;
                    }
                }

                newValue = mSelectedMinQuarter;
            }

            // After stepping left, this is the floor quarter from the loop. After stepping right,
            // it is the nearest quarter stored in mSelectedMinQuarter. The result is then clamped
            // to 0..96.
            mSelectedMinQuarter = newValue;

            if (mSelectedMinQuarter < 0) {
                mSelectedMinQuarter = 0;
            } else if (mSelectedMinQuarter > 96) {
                mSelectedMinQuarter = 96;
            }

        }
        // This redraw is not marked as touch-driven. onTouchEvent sets mInvalidateFromTouch itself
        // on UP and CANCEL.
        invalidate();

    }

    /**
     * Works out the thumb's left edge from the quarter and returns the middle of its intrinsic
     * width. For example, margin 36, quarter 10 and a 40 px thumb give 16 + 105 + 20 = 141. The
     * margin is computed inline with the same formula as getMarginSide.
     */
    public int getCenterXByQuarter(Thumb buttonType) {
        int startX = (getWidth() - mNumColumns * mCellWidth) / 2;
        startX = startX - mThumbMin.getIntrinsicWidth() / 2;

        int startXBtn1 = startX;

        int stopXBtn1 = startX;

        if (buttonType.equals(Thumb.MAX)) {
            startXBtn1 = startX + Math.round(getQuarterWidth() * mSelectedMaxQuarter);
            stopXBtn1 = startX + mThumbMax.getIntrinsicWidth() + Math.round(getQuarterWidth() * mSelectedMaxQuarter);
        } else if (buttonType.equals(Thumb.MIN)) {
            startXBtn1 = startX + Math.round(getQuarterWidth() * mSelectedMinQuarter);
            stopXBtn1 = startX + mThumbMin.getIntrinsicWidth() + Math.round(getQuarterWidth() * mSelectedMinQuarter);
        } else {
            return 0;
        }

        int btn1MiddleX = startXBtn1 - (startXBtn1 - stopXBtn1) / 2;
        return btn1MiddleX;
    }

    /**
     * Returns the first event whose isEditing() is true, or null when there is none.
     */
    public HOSData getEditingHOSData() {


        for (HOSData hosData : mHosData) {
            if (hosData.isEditing()) {
                return hosData;
            }
        }

        return null;
    }

    /**
     * Scans from the end and returns the last non-fake event, or null when the list is empty or
     * every event is fake.
     */
    public HOSData getLastHOSData() {
        for (int i = mHosData.size() - 1; i >= 0; i--) {
            HOSData hosData = mHosData.get(i);
            if (!hosData.isFake()) {
                return hosData;
            }
        }

        return null;
    }

    /**
     * Changes newRow on the shared HOSData object and redraws, so the edited event moves to that
     * row. It needs an event marked as editing, since getEditingHOSData may return null.
     */
    public void setEditingHOSDataRow(int row) {
        HOSData hosData = this.getEditingHOSData();
        hosData.setNewRow(row);
        invalidate();
    }

    /**
     * Takes the larger of the two thumb centres. It then returns the row of the last non-fake
     * event that starts at or before that point, stopping at the first event that starts after it.
     * It returns 0 when no event qualifies.
     */
    public int getLastRowBeforeEnd() {
        int marginSide = getMarginSide();
        int x = getMinThumbCenterX();
        int x1 = getMaxThumbCenterX();

        if (!(x > x1)) {
            x = x1;
        }

        int row = 0;
        for (HOSData hosData : mHosData) {

            if (hosData.isFake()) continue;

            float startX = ((getQuarterWidth() * hosData.startQuarter) + (mCellWidth * hosData.startColumn)) + marginSide;
            if (startX <= x) {
                row = hosData.row;
            } else {
                break;
            }
        }

        return row;
    }

    public List<HOSData> getOverridedData() {

        List<HOSData> resultList = new ArrayList<>();

        int marginSide = getMarginSide();
        int x = getMinThumbCenterX();
        int x1 = getMaxThumbCenterX();

        // The selection spans from the smaller centre to the larger. Only events whose start lies
        // inside it, ends included, are returned.
        if (x > x1) {
            int temp = x;
            x = x1;
            x1 = temp;
        }

        for (HOSData hosData : mHosData) {

            // Fake events are left out. The returned list holds the same HOSData objects, in
            // mHosData order.
            if (hosData.isFake()) continue;

            float startX = ((getQuarterWidth() * hosData.startQuarter) + (mCellWidth * hosData.startColumn)) + marginSide;
            if (startX >= x && startX <= x1) {
                resultList.add(hosData);
            }
        }

        return resultList;
    }

    /**
     * Single-event mode sets the max quarter to 96, the end of the day. Interval mode collapses it
     * onto the min quarter, so both thumbs start together and the reported duration is "00:00"
     * until one of them is dragged.
     */
    public void setEditSingleEvent(boolean editSingleEvent) {
        mEditSingleEvent = editSingleEvent;

        if(editSingleEvent) {
            mSelectedMaxQuarter = 96;
        } else {
            mSelectedMaxQuarter = mSelectedMinQuarter;
        }

        invalidate();
    }
}
