/*
 * Wires the views of the fragment's layout into its fields and clears them again. The constructor
 * looks up seventeen views by id in the inflated source view and assigns each to the matching
 * field of the target fragment. unbind sets those same fields and its own target reference back to
 * null, and a second unbind throws.
 */
package com.pellenex.eld.home.logs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;
import com.pellenex.eld.widget.hos.HOSChart;

public class HomeLogsFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; unbind uses that to detect a second call.
   */
  private HomeLogsFragment target;

  @UiThread
  public HomeLogsFragment_ViewBinding(HomeLogsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view or the view is not of the given
    // class, and the quoted field name goes into that error message. Every field the fragment uses
    // from initUI onward must be set here.
    target.mLogBar = Utils.findRequiredViewAsType(source, R.id.layout_log_bar, "field 'mLogBar'", LinearLayout.class);
    target.mLayoutHosContent = Utils.findRequiredViewAsType(source, R.id.hos_content, "field 'mLayoutHosContent'", LinearLayout.class);
    target.mLayoutDiagnostic = Utils.findRequiredViewAsType(source, R.id.layout_diagnostic, "field 'mLayoutDiagnostic'", LinearLayout.class);
    target.mLayoutMalfunction = Utils.findRequiredViewAsType(source, R.id.layout_malfunction, "field 'mLayoutMalfunction'", LinearLayout.class);
    target.mLayoutDongle = Utils.findRequiredViewAsType(source, R.id.layout_dongle, "field 'mLayoutDongle'", LinearLayout.class);
    target.mRadioDiagnostic = Utils.findRequiredViewAsType(source, R.id.status_diagnostic, "field 'mRadioDiagnostic'", AppCompatRadioButton.class);
    target.mRadioMalfunction = Utils.findRequiredViewAsType(source, R.id.status_malfunction, "field 'mRadioMalfunction'", AppCompatRadioButton.class);
    target.mRadioDongleStatus = Utils.findRequiredViewAsType(source, R.id.status_dongle, "field 'mRadioDongleStatus'", AppCompatRadioButton.class);
    target.mTextDiagnostic = Utils.findRequiredViewAsType(source, R.id.diagnostic, "field 'mTextDiagnostic'", TextView.class);
    target.mTextMalfunction = Utils.findRequiredViewAsType(source, R.id.malfunction, "field 'mTextMalfunction'", TextView.class);
    target.mTextDongle = Utils.findRequiredViewAsType(source, R.id.dongle, "field 'mTextDongle'", TextView.class);
    target.mHosChart = Utils.findRequiredViewAsType(source, R.id.hos_chart, "field 'mHosChart'", HOSChart.class);
    target.mClockAvailableDriving = Utils.findRequiredViewAsType(source, R.id.available_driving, "field 'mClockAvailableDriving'", TextView.class);
    target.mClockBreakRequired = Utils.findRequiredViewAsType(source, R.id.break_required, "field 'mClockBreakRequired'", TextView.class);
    target.mClockShiftHourLeft = Utils.findRequiredViewAsType(source, R.id.shift_hour_left, "field 'mClockShiftHourLeft'", TextView.class);
    target.mClockCycleHourLeft = Utils.findRequiredViewAsType(source, R.id.cycle_hour_left, "field 'mClockCycleHourLeft'", TextView.class);
    target.mImageViewViolationIndicator = Utils.findRequiredViewAsType(source, R.id.imageview_violation_indication, "field 'mImageViewViolationIndicator'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local first, so its fields can still be cleared after this.target
    // is nulled.
    HomeLogsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the fragment drop its views; null checks in the fragment, such as
    // the one on mRadioDongleStatus, see these nulls.
    target.mLogBar = null;
    target.mLayoutHosContent = null;
    target.mLayoutDiagnostic = null;
    target.mLayoutMalfunction = null;
    target.mLayoutDongle = null;
    target.mRadioDiagnostic = null;
    target.mRadioMalfunction = null;
    target.mRadioDongleStatus = null;
    target.mTextDiagnostic = null;
    target.mTextMalfunction = null;
    target.mTextDongle = null;
    target.mHosChart = null;
    target.mClockAvailableDriving = null;
    target.mClockBreakRequired = null;
    target.mClockShiftHourLeft = null;
    target.mClockCycleHourLeft = null;
    target.mImageViewViolationIndicator = null;
  }
}
