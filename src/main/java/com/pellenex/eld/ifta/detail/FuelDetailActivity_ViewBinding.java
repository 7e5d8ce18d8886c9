/*
 * Looks up each view of a fuel detail screen in a given root view, stores it in the matching field
 * of the activity, and clears those fields again on unbind. The one-argument constructor uses the
 * activity window's decor view as the root, so it can only find the views once the content view
 * has been set. Each lookup goes through ButterKnife's required-view helpers. These throw if the
 * id is absent from the layout, and the typed ones also throw if the view has another class, so a
 * layout change that drops or retypes a view fails at bind time.
 */
package com.pellenex.eld.ifta.detail;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;
import com.pellenex.eld.widget.DrawableClickEditText;

public class FuelDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null so that a second unbind can be
   * detected.
   */
  private FuelDetailActivity target;

  public FuelDetailActivity_ViewBinding(FuelDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FuelDetailActivity_ViewBinding(FuelDetailActivity target, View source) {
    this.target = target;

    // The input layouts wrap the date, time and quantity edit texts. Each string argument only
    // names the field in the exception text when its lookup fails.
    target.mInputDate = Utils.findRequiredViewAsType(source, R.id.input_date, "field 'mInputDate'", TextInputLayout.class);
    target.mInputTime = Utils.findRequiredViewAsType(source, R.id.input_time, "field 'mInputTime'", TextInputLayout.class);
    target.mInputQty = Utils.findRequiredViewAsType(source, R.id.input_qty, "field 'mInputQty'", TextInputLayout.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", EditText.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", EditText.class);
    target.mQty = Utils.findRequiredViewAsType(source, R.id.qty, "field 'mQty'", EditText.class);
    // The three line views are stored as plain View, so any view type under these ids is accepted.
    target.mLineFuelType = Utils.findRequiredView(source, R.id.line_fuel_type, "field 'mLineFuelType'");
    target.mLineUnit = Utils.findRequiredView(source, R.id.line_unit, "field 'mLineUnit'");
    target.mLineJurisdiction = Utils.findRequiredView(source, R.id.line_jurisdiction, "field 'mLineJurisdiction'");
    target.mTextInvalidFuelType = Utils.findRequiredViewAsType(source, R.id.text_invalid_fuel_type, "field 'mTextInvalidFuelType'", TextView.class);
    target.mTextInvalidJurisdiction = Utils.findRequiredViewAsType(source, R.id.text_invalid_jurisdiction, "field 'mTextInvalidJurisdiction'", TextView.class);
    target.mTextInvalidUnit = Utils.findRequiredViewAsType(source, R.id.text_invalid_unit, "field 'mTextInvalidUnit'", TextView.class);
    target.mSpinnerUnit = Utils.findRequiredViewAsType(source, R.id.spinner_unit, "field 'mSpinnerUnit'", Spinner.class);
    target.mSpinnerType = Utils.findRequiredViewAsType(source, R.id.spinner_type, "field 'mSpinnerType'", Spinner.class);
    target.mSpinnerProvince = Utils.findRequiredViewAsType(source, R.id.spinner_province, "field 'mSpinnerProvince'", Spinner.class);
    target.mStationName = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'mStationName'", EditText.class);
    // The station address must be a DrawableClickEditText; a plain EditText in the layout would
    // fail this typed lookup.
    target.mStationAddress = Utils.findRequiredViewAsType(source, R.id.station_address, "field 'mStationAddress'", DrawableClickEditText.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
    target.mSave = Utils.findRequiredViewAsType(source, R.id.save, "field 'mSave'", Button.class);
  }

  @Override
  public void unbind() {
    // Reads the target once into a local so the field can be cleared before the views are
    // released; calling unbind a second time throws.
    FuelDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field bound in the constructor so the activity keeps no references to its
    // views. A field added to the constructor needs its matching line here.
    target.mInputDate = null;
    target.mInputTime = null;
    target.mInputQty = null;
    target.mDate = null;
    target.mTime = null;
    target.mQty = null;
    target.mLineFuelType = null;
    target.mLineUnit = null;
    target.mLineJurisdiction = null;
    target.mTextInvalidFuelType = null;
    target.mTextInvalidJurisdiction = null;
    target.mTextInvalidUnit = null;
    target.mSpinnerUnit = null;
    target.mSpinnerType = null;
    target.mSpinnerProvince = null;
    target.mStationName = null;
    target.mStationAddress = null;
    target.mImage = null;
    target.mProgress = null;
    target.mSave = null;
  }
}
