/*
 * Binds the activity's TabLayout field to the view with id tabs, on top of the base class
 * bindings, and clears it again on unbind.
 */
package com.pellenex.eld.logs.previous.events;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseTabbedActivity_ViewBinding;

public class DayLogsActivity_ViewBinding extends BaseTabbedActivity_ViewBinding {
  private DayLogsActivity target;

  @UiThread
  public DayLogsActivity_ViewBinding(DayLogsActivity target) {
    // Uses the window's decor view as the root for the view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DayLogsActivity_ViewBinding(DayLogsActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout has no tabs view or it is not a TabLayout.
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", TabLayout.class);
  }

  @Override
  public void unbind() {
    DayLogsActivity target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabs = null;

    super.unbind();
  }
}
