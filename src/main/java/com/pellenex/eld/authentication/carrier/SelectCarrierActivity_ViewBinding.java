/*
 * Connects SelectCarrierActivity's four view fields to the views in its layout and releases them
 * again. Each lookup is required, so a missing id fails at bind time with the field name in the
 * message.
 */
package com.pellenex.eld.authentication.carrier;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class SelectCarrierActivity_ViewBinding implements Unbinder {
  private SelectCarrierActivity target;

  public SelectCarrierActivity_ViewBinding(SelectCarrierActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public SelectCarrierActivity_ViewBinding(SelectCarrierActivity target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    SelectCarrierActivity target = this.target;
    // Unbinding twice throws; the target is dropped before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mProgress = null;
    target.mRecyclerView = null;
    target.mSwipeLayout = null;
  }
}
