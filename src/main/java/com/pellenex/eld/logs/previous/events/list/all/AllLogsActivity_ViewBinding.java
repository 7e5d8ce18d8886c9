/*
 * Fills AllLogsActivity's four view fields by looking up ids in the layout, and sets them to null
 * again on unbind. The one-argument constructor searches from the window's decor view, so the
 * content view must already be set.
 */
package com.pellenex.eld.logs.previous.events.list.all;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class AllLogsActivity_ViewBinding implements Unbinder {
  private AllLogsActivity target;

  @UiThread
  public AllLogsActivity_ViewBinding(AllLogsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AllLogsActivity_ViewBinding(AllLogsActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is not in the layout, so a renamed or missing view fails
    // at bind time rather than later as a null.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AllLogsActivity target = this.target;
    // unbind works once: the target reference is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mProgress = null;
    target.mRecyclerView = null;
    target.mSwipeLayout = null;
  }
}
