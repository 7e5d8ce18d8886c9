/*
 * Assigns the activity's mRecyclerView from the recyclerview id and clears it again on unbind. The
 * one-argument constructor searches the window's decor view.
 */
package com.pellenex.eld.hos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class HosRulesActivity_ViewBinding implements Unbinder {
  private HosRulesActivity target;

  @UiThread
  public HosRulesActivity_ViewBinding(HosRulesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HosRulesActivity_ViewBinding(HosRulesActivity target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or if that view is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HosRulesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the field, so a second unbind throws instead of doing nothing.
    this.target = null;

    target.mRecyclerView = null;
  }
}
