package com.pellenex.eld.base;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

/**
 * Binding of BaseTabbedActivity: it binds no fields (initUI finds the pager and tabs); subclasses' bindings
 * extend it.
 */
public class BaseTabbedActivity_ViewBinding implements Unbinder {
  private BaseTabbedActivity target;

  @UiThread
  public BaseTabbedActivity_ViewBinding(BaseTabbedActivity target, View source) {
    this.target = target;
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
