/*
 * Looks up the activity's RecyclerView and SwipeRefreshLayout by id and assigns them to its
 * fields, using either the window's decor view or a given root view. unbind clears both fields and
 * the stored activity. A second unbind call throws IllegalStateException because the stored target
 * is already null.
 */
package com.pellenex.eld.settings.status;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class SystemStatusActivity_ViewBinding implements Unbinder {
  private SystemStatusActivity target;

  public SystemStatusActivity_ViewBinding(SystemStatusActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SystemStatusActivity_ViewBinding(SystemStatusActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    SystemStatusActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefresh = null;
  }
}
