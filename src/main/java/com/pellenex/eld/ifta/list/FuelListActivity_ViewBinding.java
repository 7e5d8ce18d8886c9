/*
 * Binds the activity's five view fields by looking up ids in a root view, and throws if any is
 * missing. unbind clears those fields and may run once only.
 */
package com.pellenex.eld.ifta.list;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class FuelListActivity_ViewBinding implements Unbinder {
  private FuelListActivity target;

  @UiThread
  public FuelListActivity_ViewBinding(FuelListActivity target) {
    // Uses the window's decor view as the root, so the ids are searched in the whole content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FuelListActivity_ViewBinding(FuelListActivity target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent; the field name in the message identifies
    // which binding failed.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
    target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    FuelListActivity target = this.target;
    // A second unbind fails here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mProgress = null;
    target.mFab = null;
    target.mRecyclerView = null;
    target.mSwipeLayout = null;
  }
}
