/*
 * Shows the truck's fuel economy and fuel rate as a rounded number plus a rolling line chart for
 * each. The constructor builds both charts with 17 flat points and metric axis labels. Each
 * bindItem call re-reads the unit choice, rebuilds the axis labels and reads the current values
 * from the shared TruckData singleton. It turns each value into a 0–100 percentage of a fixed full
 * scale, pushes that into the chart's point history and hands the data back to the chart view. The
 * point history lives in this holder instance, so it carries over from one bind to the next.
 */
package com.pellenex.eld.home.telemetry.holder;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.home.telemetry.TelemetryAdapter;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.UnitHelper;
import com.pellenex.eld.webservice.user.HosRule;
import com.pellenex.eld.webservice.user.User;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class FuelViewHolder extends RecyclerView.ViewHolder {
    Context mContext;
    TelemetryAdapter mAdapter;
    private Runnable mTimer;
    private Handler mHandler;

    TruckData mTruckData;
    TextView mFuelEconomyValue;
    TextView mFuelRateValue;
    LineChartView mChartFuelEconomy;
    LineChartView mChartFuelRate;
    RelativeLayout mContainer;

    LineChartData mFuelEconomyData;
    Line mLineEconomy;
    /**
     * Rolling history for the economy chart. Every bind mutates this same list in place, so its
     * contents depend on how many times bindItem has run on this holder.
     */
    List<PointValue> mFuelEconomyValues;
    List<Line> mLinesEconomy;

    LineChartData mFuelRateData;
    Line mLineRate;
    List<PointValue> mFuelRateValues;
    List<Line> mLinesRate;

    /**
     * Full-scale values for the charts. A reading is plotted as value / max * 100, and the axis
     * labels at 25, 50, 75 and 100 are quarters of these numbers (60 mpg gives 15/30/45/60).
     */
    private final int MAX_FUEL_ECONOMY_MPG = 60;
    private final int MAX_FUEL_ECONOMY_KML = 32;
    final float MAX_FUEL_RATE_GPH = 16f;
    final float MAX_FUEL_RATE_LPH = 60f;

    /**
     * Stays false until the first bindItem, so the axes built in the constructor always carry the
     * metric labels.
     */
    boolean mIsImperialUnit;
    HosRule mHosRules;
    GeneralPrefManager mPrefs;
    User mUser;

    public FuelViewHolder(Context context, View itemView, TelemetryAdapter adapter) {
        super(itemView);
        mContext = context;
        mTruckData = TruckData.getInstance();
        mPrefs = GeneralPrefManager.getDefault(context);
        mUser = User.getPrimaryUser();
        mAdapter = adapter;
        mContainer = (RelativeLayout) itemView.findViewById(R.id.container);
        mChartFuelEconomy = (LineChartView) itemView.findViewById(R.id.chart_fuel_economy);
        mChartFuelRate = (LineChartView) itemView.findViewById(R.id.chart_fuel_rate);
        mFuelEconomyValue = (TextView) itemView.findViewById(R.id.fuel_economy);
        mFuelRateValue = (TextView) itemView.findViewById(R.id.fuel_rate);

        // Both setup methods read the chart views and mContext, so they must run after the
        // findViewById calls above.
        setupEconomyChart();
        setupRateChart();
        mHandler = new Handler();
    }

    private void setupEconomyChart() {
        mFuelEconomyValues = new ArrayList<>();
        // Seeds x = 0..16, giving the chart 17 points. The first 16 are zero.
        mFuelEconomyValues.add(new PointValue(0, 0));
        mFuelEconomyValues.add(new PointValue(1, 0));
        mFuelEconomyValues.add(new PointValue(2, 0));
        mFuelEconomyValues.add(new PointValue(3, 0));
        mFuelEconomyValues.add(new PointValue(4, 0));
        mFuelEconomyValues.add(new PointValue(5, 0));
        mFuelEconomyValues.add(new PointValue(6, 0));
        mFuelEconomyValues.add(new PointValue(7, 0));
        mFuelEconomyValues.add(new PointValue(8, 0));
        mFuelEconomyValues.add(new PointValue(9, 0));
        mFuelEconomyValues.add(new PointValue(10, 0));
        mFuelEconomyValues.add(new PointValue(11, 0));
        mFuelEconomyValues.add(new PointValue(12, 0));
        mFuelEconomyValues.add(new PointValue(13, 0));
        mFuelEconomyValues.add(new PointValue(14, 0));
        mFuelEconomyValues.add(new PointValue(15, 0));
        // The last point sits at 100, the top of the percentage scale that the axis labels
        // describe. bindFuelEconomy never moves it.
        mFuelEconomyValues.add(new PointValue(16, 100f));

        // The chart is display-only; touch and scrolling are turned off.
        mChartFuelEconomy.setInteractive(false);
        mChartFuelEconomy.setContainerScrollEnabled(false, null);

        Line line = new Line(mFuelEconomyValues).setColor(mContext.getResources().getColor(R.color.orange2))
                .setHasLabelsOnlyForSelected(false)
                .setCubic(false)
                .setHasPoints(false)
                .setStrokeWidth(2);

        List<Line> lines = new ArrayList<>();
        lines.add(line);

        mFuelEconomyData = new LineChartData();
        mFuelEconomyData.setLines(lines);
        setupFuelEconomyAxis();

        // Float.MIN_VALUE is the smallest positive float, not the most negative one, so the base
        // value is effectively zero.
        mFuelEconomyData.setBaseValue(Float.MIN_VALUE);
    }

    private void setupFuelEconomyAxis() {
        List<AxisValue> axisYValues = new ArrayList<>();
        AxisValue axisValue = new AxisValue(0f);
        axisValue.setLabel("0");
        axisYValues.add(axisValue);
        // Each label names the reading at that percentage of full scale: 25% is 15 mpg or 8 km/L.
        axisYValues.add(new AxisValue(25f).setLabel(mIsImperialUnit ? "15" : "8"));
        axisYValues.add(new AxisValue(50f).setLabel(mIsImperialUnit ? "30" : "16"));
        axisYValues.add(new AxisValue(75f).setLabel(mIsImperialUnit ? "45" : "24"));
        axisYValues.add(new AxisValue(100f).setLabel(mIsImperialUnit ? "60" : "32"));
        Axis axisY = new Axis(axisYValues).setHasLines(true).setAutoGenerated(false).setMaxLabelChars(3);
        mFuelEconomyData.setAxisYLeft(axisY);
    }

    private void setupRateChart() {
        mFuelRateValues = new ArrayList<>();
        mFuelRateValues.add(new PointValue(0, 0));
        mFuelRateValues.add(new PointValue(1, 0));
        mFuelRateValues.add(new PointValue(2, 0));
        mFuelRateValues.add(new PointValue(3, 0));
        mFuelRateValues.add(new PointValue(4, 0));
        mFuelRateValues.add(new PointValue(5, 0));
        mFuelRateValues.add(new PointValue(6, 0));
        mFuelRateValues.add(new PointValue(7, 0));
        mFuelRateValues.add(new PointValue(8, 0));
        mFuelRateValues.add(new PointValue(9, 0));
        mFuelRateValues.add(new PointValue(10, 0));
        mFuelRateValues.add(new PointValue(11, 0));
        mFuelRateValues.add(new PointValue(12, 0));
        mFuelRateValues.add(new PointValue(13, 0));
        mFuelRateValues.add(new PointValue(14, 0));
        mFuelRateValues.add(new PointValue(15, 0));
        // Same seeding as the economy chart: 16 zero points and a final point at 100.
        mFuelRateValues.add(new PointValue(16, 100f));

        mChartFuelRate.setInteractive(false);
        mChartFuelRate.setContainerScrollEnabled(false, null);

        mLineRate = new Line(mFuelRateValues).setColor(mContext.getResources().getColor(R.color.orange2))
                .setHasLabelsOnlyForSelected(false)
                .setCubic(false)
                .setHasPoints(false)
                .setStrokeWidth(2);

        mLinesRate = new ArrayList<>();
        mLinesRate.add(mLineRate);

        // Unlike the economy chart, no lines are set on this data here. They are attached only in
        // bindFuelRate.
        mFuelRateData = new LineChartData();
        setupFuelRateAxis();

        mFuelRateData.setBaseValue(Float.MIN_VALUE);
    }

    private void setupFuelRateAxis() {
        List<AxisValue> axisYValues = new ArrayList<>();
        AxisValue axisValue = new AxisValue(0f);
        axisValue.setLabel("0");
        axisYValues.add(axisValue);
        // 25% of full scale is 4 gph or 15 L/h, a quarter of MAX_FUEL_RATE_GPH or
        // MAX_FUEL_RATE_LPH.
        axisYValues.add(new AxisValue(25f).setLabel(mIsImperialUnit ? "4" : "15"));
        axisYValues.add(new AxisValue(50f).setLabel(mIsImperialUnit ? "8" : "30"));
        axisYValues.add(new AxisValue(75f).setLabel(mIsImperialUnit ? "12" : "45"));
        axisYValues.add(new AxisValue(100f).setLabel(mIsImperialUnit ? "16" : "60"));
        Axis axisY = new Axis(axisYValues).setHasLines(true);
        axisY.setAutoGenerated(false);
        axisY.setMaxLabelChars(4);
        mFuelRateData.setAxisYLeft(axisY);
    }

    public void bindItem(int position) {
        // mHosRules must be loaded before isImperialUnit runs, because isImperialUnit reads it for
        // drivers. The position argument is not used.
        mHosRules = mPrefs.getHosRule();
        mIsImperialUnit = isImperialUnit();
        bindFuelEconomy();
        bindFuelRate();
    }

    private void bindFuelEconomy() {
        // Rebuilds the labels so they follow the unit choice that bindItem has just computed.
        setupFuelEconomyAxis();
        float fuelEconomy = mTruckData.getResolvedFuelEconomy();
        float maxEconomy;
        if (mIsImperialUnit) {
            // convert from kml to mpg
            fuelEconomy = UnitHelper.kml2mpg(fuelEconomy);
            maxEconomy = MAX_FUEL_ECONOMY_MPG;
        } else {
            maxEconomy = MAX_FUEL_ECONOMY_KML;
        }

        // Example: 20 mpg / 60 * 100 ≈ 33.3. A metric 40 km/L gives 125, which is capped to 100.
        // Only the upper bound is capped.
        float percentage = ((fuelEconomy / maxEconomy) * 100f);
        if (percentage > 100f)
            percentage = 100f;

        // The shown value is the converted reading rounded to a whole number, so 6.6 km/L reads as
        // "7".
        mFuelEconomyValue.setText(mContext.getString(mIsImperialUnit ? R.string.mpg : R.string.kml, String.valueOf(Math.round(fuelEconomy))));

        // Shift step. Dropping index 0 leaves 16 points, and the new sample goes in at index 14.
        // The last two points (the fixed 0 and the 100 marker) stay at the end, so the newest
        // sample always sits third from last. The x of 16 it is created with is overwritten by the
        // loop below.
        mFuelEconomyValues.remove(0);
        mFuelEconomyValues.add(mFuelEconomyValues.size() - 2, new PointValue(mFuelEconomyValues.size(), percentage));
        // Renumbers x to 0..16 after the shift, so the points stay evenly spaced and in order.
        for (int i = 0; i < mFuelEconomyValues.size(); i++) {
            mFuelEconomyValues.get(i).set(i, mFuelEconomyValues.get(i).getY());
        }

        // A fresh Line is built on the same point list on every bind, replacing the previous one.
        mLineEconomy = new Line(mFuelEconomyValues).setColor(mContext.getResources().getColor(R.color.orange2))
                .setCubic(false)
                .setHasPoints(false)
                .setHasLabelsOnlyForSelected(false)
                .setStrokeWidth(2);

        mLinesEconomy = new ArrayList<>();
        mLinesEconomy.add(mLineEconomy);

        mFuelEconomyData.setLines(mLinesEconomy);
        // Passing the data back to the view on every bind is what puts the updated points and
        // labels on screen.
        mChartFuelEconomy.setLineChartData(mFuelEconomyData);
    }

    private void bindFuelRate() {
        setupFuelRateAxis();
        float fuelRate = mTruckData.getResolvedFuelRate();
        float maxRate;
        if (mIsImperialUnit) {
            // convert from lph to gph
            fuelRate = UnitHelper.lph2gph(fuelRate);
            maxRate = MAX_FUEL_RATE_GPH;
        } else {
            maxRate = MAX_FUEL_RATE_LPH;
        }

        // Example: a metric 45 L/h / 60 * 100 = 75. An imperial 20 gph / 16 gives 125, which is
        // capped to 100.
        float percentage = ((fuelRate / maxRate) * 100f);
        if (percentage > 100f)
            percentage = 100f;

        mFuelRateValue.setText(mContext.getString(mIsImperialUnit ? R.string.gph : R.string.lh, String.valueOf(Math.round(fuelRate))));

        // Same shift as the economy chart: the newest sample goes to index 14, ahead of the fixed
        // trailing 0 and 100 points.
        mFuelRateValues.remove(0);
        mFuelRateValues.add(mFuelRateValues.size() - 2, new PointValue(mFuelRateValues.size(), percentage));
        for (int i = 0; i < mFuelRateValues.size(); i++) {
            mFuelRateValues.get(i).set(i, mFuelRateValues.get(i).getY());
        }

        mLineRate = new Line(mFuelRateValues).setColor(mContext.getResources().getColor(R.color.orange2))
                .setCubic(false)
                .setHasPoints(false)
                .setHasLabelsOnlyForSelected(true)
                .setStrokeWidth(2);

        mLinesRate = new ArrayList<>();
        mLinesRate.add(mLineRate);

        mFuelRateData.setLines(mLinesRate);
        mChartFuelRate.setLineChartData(mFuelRateData);
    }

    private void setTimer() {
        mTimer = new Runnable() {
            public void run() {
                ((HomeActivity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        mAdapter.notifyItemChanged(2);
                    }
                });
                mHandler.postDelayed(this, 1000);
            }
        };

        mHandler.postDelayed(mTimer, 1000);
    }

    /**
     * Anyone who is not a driver always sees imperial units. A driver follows the stored HOS rule,
     * which must be loaded first.
     */
    private boolean isImperialUnit() {
        return !mUser.isDriver() || mHosRules.isImperialUnit();
    }
}
