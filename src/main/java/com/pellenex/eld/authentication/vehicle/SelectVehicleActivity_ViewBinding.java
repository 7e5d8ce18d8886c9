/*
 * Assigns the four view fields of SelectVehicleActivity from views found by id under a source
 * view. Butterknife's Utils.findRequiredView and findRequiredViewAsType are used, and each fails
 * with the quoted field name when its view is missing or has the wrong type. The one-argument
 * constructor uses the activity window's decor view as the source. unbind nulls the same fields.
 */
package com.pellenex.eld.authentication.vehicle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class SelectVehicleActivity_ViewBinding implements Unbinder {
  private SelectVehicleActivity target;

  @UiThread
  public SelectVehicleActivity_ViewBinding(SelectVehicleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectVehicleActivity_ViewBinding(SelectVehicleActivity target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectVehicleActivity target = this.target;
    // target is cleared just below, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mProgress = null;
    target.mRecyclerView = null;
    target.mSwipeLayout = null;
  }
}
