/*
 * Binds SelectLocationActivity's autocomplete field and select button to their view ids, and
 * clears both again on unbind. Both lookups are required, so a missing view or one of another type
 * makes the constructor throw.
 */
package com.pellenex.eld.location.select;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class SelectLocationActivity_ViewBinding implements Unbinder {
  private SelectLocationActivity target;

  public SelectLocationActivity_ViewBinding(SelectLocationActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SelectLocationActivity_ViewBinding(SelectLocationActivity target, View source) {
    this.target = target;

    target.mEditTextLocName = Utils.findRequiredViewAsType(source, R.id.edittext_input_location, "field 'mEditTextLocName'", AutoCompleteTextView.class);
    target.mButtonSelectLocation = Utils.findRequiredViewAsType(source, R.id.button_select_location, "field 'mButtonSelectLocation'", Button.class);
  }

  @Override
  public void unbind() {
    SelectLocationActivity target = this.target;
    // Unbinding twice throws, since the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTextLocName = null;
    target.mButtonSelectLocation = null;
  }
}
