/*
 * Fills the fragment's three bound fields with views looked up by id in the inflated layout, and
 * nulls them on unbind. The ButterKnife lookups throw if a required view is missing or has the
 * wrong type.
 */
package com.pellenex.eld.logs.unidentified;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class ListUnidentifiedEventFragment_ViewBinding implements Unbinder {
  private ListUnidentifiedEventFragment target;

  @UiThread
  public ListUnidentifiedEventFragment_ViewBinding(ListUnidentifiedEventFragment target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
  }

  @Override
  public void unbind() {
    ListUnidentifiedEventFragment target = this.target;
    // Unbinding is allowed once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefresh = null;
    target.mEmptyView = null;
  }
}
