/*
 * Row holder for one violation: the constructor finds the line, text and hour views once, and
 * bindItem turns the row's ViolationData into the violation's name and a local date-time string,
 * hiding the line view each time.
 */
package com.pellenex.eld.logs.previous.events.warning;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.rules.ViolationData;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.RuleViolation;

import java.util.Calendar;

public class WarningHolder extends RecyclerView.ViewHolder {

    View mViewLine;
    TextView mWarning;
    TextView mWarningHour;
    Context mContext;

    public WarningHolder(View itemView) {
        super(itemView);
        mViewLine = itemView.findViewById(R.id.line1);
        mWarning = (TextView) itemView.findViewById(R.id.warning);
        mWarningHour = (TextView) itemView.findViewById(R.id.warning_hour);
    }

    public void bindItem(int position, LineItem item) {
        // The cast relies on ViolationsAdapter storing a ViolationData in every LineItem.
        ViolationData violation = (ViolationData) item.object;

        Long millis = violation.getDate().getTime();
        RuleViolation ruleViolation = RuleViolation.getByViolation(violation.getViolation());

        Calendar logCalendar = Calendar.getInstance();
        logCalendar.setTimeInMillis(millis);
        // The offset returned for that instant is subtracted from it; for example, an offset of
        // 3,600,000 ms shows a time one hour earlier than the stored one.
        Long mLocalDateInMillis = millis - Event.getTimezoneOffset(logCalendar);

        mWarning.setText(ruleViolation.getResName());

        // Pattern gives the full weekday name, a comma, the full month name, a two-digit day, a
        // dash, then a 12-hour time with an AM/PM marker.
        mWarningHour.setText(DateUtils.millisToDateString(mLocalDateInMillis, "EEEE',' MMMM dd - hh:mm a"));

        mViewLine.setVisibility(View.GONE);
    }

}
