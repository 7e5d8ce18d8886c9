/*
 * Fills the hours-of-service chart row for one driver and day. Binding fetches that day's events,
 * turns them into chart data and sums them into the totals shown beside the chart, and one of
 * those totals also feeds the total-hours label. The caller passes in the odometer value, which is
 * shown in miles or converted to kilometres when the current HOS rule is not imperial. The unit
 * wording is picked from the same rule.
 */
package com.pellenex.eld.inspection.inspectionMode.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.UnitHelper;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.user.HosRule;
import com.pellenex.eld.widget.hos.HOSChart;
import com.pellenex.eld.widget.hos.HOSData;

import java.text.DecimalFormat;
import java.util.List;

public class HosChartHolder extends RecyclerView.ViewHolder {

    Context mContext;
    View mContainer;
    OnItemClickListener mListener;
    HOSChart mHosChart;
    TextView totalWorkedHours, accumulatedVehicleMiles;
    List<HOSData> mList;

    public HosChartHolder(final Context context, View itemView, final OnItemClickListener listener) {
        super(itemView);

        mContext = context;
        mContainer = itemView;
        mListener = listener;
        mHosChart = (HOSChart) itemView.findViewById(R.id.hos_chart);
        totalWorkedHours = (TextView) itemView.findViewById(R.id.total_hours_label);
        accumulatedVehicleMiles = (TextView) itemView.findViewById(R.id.accumulated_vehicle_miles);
    }

    public void bindItem(final int position, final LineItem item, long unixTime, float odometer) {
        // The chart data and labels are reloaded on every bind, so a recycled row shows the
        // current user, day and odometer.
        // The item's object must be the user id string, or this cast fails.
        String userId = (String) item.object;
        List<Event> list = Event.fetchByDateForPlot(userId, unixTime);
        mList = Event.setupListHOSData(mContext, list);
        // The totals array feeds the right-hand chart labels and must hold at least six entries,
        // because index 5 is read below as the total worked hours.
        String[] totals = Event.calculateTotals(list);

        mHosChart.setHosData(mList);
        mHosChart.setLabelsXRight(totals);

        totalWorkedHours.setText(mContext.getString(R.string.total_hours, totals[5]));

        // The rule is read fresh on every bind, so a change of unit setting shows up the next time
        // the row is bound. The odometer is taken to be in miles and is converted only for a
        // non-imperial rule. The label string is chosen by the same isImperialUnit check, so the
        // number and the unit text match.
        HosRule hosRule = getHosRule();
        float odomValue = odometer;
        if (!hosRule.isImperialUnit()) odomValue = UnitHelper.mile2Km(odometer);
        // The pattern asks for thousands grouping and at most two fraction digits; UnitHelper
        // receives the rule together with this pattern and returns the format actually used.
        DecimalFormat decimalFormat = UnitHelper.getDecimalFormat(hosRule, "#,###,###,###.##");
        String formattedNumber = decimalFormat.format(odomValue);
        String odometerText = mContext.getString(hosRule.isImperialUnit() ? R.string.miles_today : R.string.kms_today, formattedNumber);
        accumulatedVehicleMiles.setText(odometerText);
    }

    private HosRule getHosRule() {
        return GeneralPrefManager.getInstance().getHosRule();
    }
}
