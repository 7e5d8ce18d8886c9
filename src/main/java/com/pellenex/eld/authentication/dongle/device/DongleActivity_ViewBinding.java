/*
 * Binds DongleActivity's view fields to the views in its layout and clears them again. The
 * single-argument constructor searches the window's decor view. Each lookup finds a view by id and
 * casts it to the field's type, and the description string names the field when a required view is
 * missing or has the wrong type. unbind nulls every field and may run only once per binding.
 */
package com.pellenex.eld.authentication.dongle.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class DongleActivity_ViewBinding implements Unbinder {
  private DongleActivity target;

  @UiThread
  public DongleActivity_ViewBinding(DongleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DongleActivity_ViewBinding(DongleActivity target, View source) {
    this.target = target;

    target.mButtonOk = Utils.findRequiredViewAsType(source, R.id.ok, "field 'mButtonOk'", Button.class);
    target.mDeviceBtName = Utils.findRequiredViewAsType(source, R.id.deviceName, "field 'mDeviceBtName'", EditText.class);
    target.mInputDeviceName = Utils.findRequiredViewAsType(source, R.id.inputDeviceName, "field 'mInputDeviceName'", TextInputLayout.class);
    target.mDeviceBtNumber = Utils.findRequiredViewAsType(source, R.id.deviceNumber, "field 'mDeviceBtNumber'", EditText.class);
    target.minputDeviceNumber = Utils.findRequiredViewAsType(source, R.id.inputDeviceNumber, "field 'minputDeviceNumber'", TextInputLayout.class);
    target.mlabelDevice = Utils.findRequiredViewAsType(source, R.id.labelDevice, "field 'mlabelDevice'", EditText.class);
    target.minputLabelDevice = Utils.findRequiredViewAsType(source, R.id.inputLabelDevice, "field 'minputLabelDevice'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DongleActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonOk = null;
    target.mDeviceBtName = null;
    target.mInputDeviceName = null;
    target.mDeviceBtNumber = null;
    target.minputDeviceNumber = null;
    target.mlabelDevice = null;
    target.minputLabelDevice = null;
  }
}
