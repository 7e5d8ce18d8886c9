/*
 * Binds the add-status screen's views into fields of an AddNewStatusActivity and clears them
 * again, following the Butterknife Unbinder pattern. The constructor looks up each view by
 * resource id under a source view and stores it in the matching activity field. By default the
 * source is the window's decor view. unbind nulls the same fields and can succeed only once per
 * binding.
 */
package com.pellenex.eld.logs.previous.events.list.addNewStatus;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;
import com.pellenex.eld.widget.hos.EditableHOSChart;

public class AddNewStatusActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind sets it to null; that null is what marks the binding as already cleared.
   */
  private AddNewStatusActivity target;

  public AddNewStatusActivity_ViewBinding(AddNewStatusActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  public AddNewStatusActivity_ViewBinding(AddNewStatusActivity target, View source) {
    this.target = target;

    // Each lookup is required: Butterknife throws an IllegalStateException naming the field from
    // the quoted description when the id is missing or the view has another type, so the layout
    // must hold all nineteen ids with these types.
    target.mHosChart = Utils.findRequiredViewAsType(source, R.id.hos_chart, "field 'mHosChart'", EditableHOSChart.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.save, "field 'mButton'", Button.class);
    target.mLayoutOff = Utils.findRequiredViewAsType(source, R.id.layout_off, "field 'mLayoutOff'", ImageView.class);
    target.mStatusOff = Utils.findRequiredViewAsType(source, R.id.status_off, "field 'mStatusOff'", TextView.class);
    target.mLayoutSb = Utils.findRequiredViewAsType(source, R.id.layout_sb, "field 'mLayoutSb'", ImageView.class);
    target.mStatusSb = Utils.findRequiredViewAsType(source, R.id.status_sb, "field 'mStatusSb'", TextView.class);
    target.mLayoutD = Utils.findRequiredViewAsType(source, R.id.layout_d, "field 'mLayoutD'", ImageView.class);
    target.mStatusD = Utils.findRequiredViewAsType(source, R.id.status_d, "field 'mStatusD'", TextView.class);
    target.mLayoutOn = Utils.findRequiredViewAsType(source, R.id.layout_on, "field 'mLayoutOn'", ImageView.class);
    target.mStatusOn = Utils.findRequiredViewAsType(source, R.id.status_on, "field 'mStatusOn'", TextView.class);
    target.mTextViewDutyStatus = Utils.findRequiredViewAsType(source, R.id.duty_status, "field 'mTextViewDutyStatus'", TextView.class);
    target.mInputStart = Utils.findRequiredViewAsType(source, R.id.input_start, "field 'mInputStart'", TextInputLayout.class);
    target.mEditTextStart = Utils.findRequiredViewAsType(source, R.id.start, "field 'mEditTextStart'", EditText.class);
    target.mInputEnd = Utils.findRequiredViewAsType(source, R.id.input_end, "field 'mInputEnd'", TextInputLayout.class);
    target.mEditTextEnd = Utils.findRequiredViewAsType(source, R.id.end, "field 'mEditTextEnd'", EditText.class);
    target.mInputLocation = Utils.findRequiredViewAsType(source, R.id.inputLocation, "field 'mInputLocation'", TextInputLayout.class);
    target.mEditTextLocation = Utils.findRequiredViewAsType(source, R.id.location, "field 'mEditTextLocation'", EditText.class);
    target.mInputNotes = Utils.findRequiredViewAsType(source, R.id.inputNotes, "field 'mInputNotes'", TextInputLayout.class);
    target.mEditTextNotes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'mEditTextNotes'", EditText.class);
  }

  @Override
  public void unbind() {
    AddNewStatusActivity target = this.target;
    // A second unbind call fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The activity reference is dropped before the fields are cleared, so this binding no longer
    // holds the activity.
    this.target = null;

    target.mHosChart = null;
    target.mButton = null;
    target.mLayoutOff = null;
    target.mStatusOff = null;
    target.mLayoutSb = null;
    target.mStatusSb = null;
    target.mLayoutD = null;
    target.mStatusD = null;
    target.mLayoutOn = null;
    target.mStatusOn = null;
    target.mTextViewDutyStatus = null;
    target.mInputStart = null;
    target.mEditTextStart = null;
    target.mInputEnd = null;
    target.mEditTextEnd = null;
    target.mInputLocation = null;
    target.mEditTextLocation = null;
    target.mInputNotes = null;
    target.mEditTextNotes = null;
  }
}
