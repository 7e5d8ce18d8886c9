/*
 * Fills in the fragment's view fields by looking up the recycler view, the swipe container and the
 * empty layout in the inflated root. Utils.findRequiredView and findRequiredViewAsType throw right
 * away if a view is missing or has the wrong type. unbind clears those fields and the target
 * reference, so it can run only once; a second call throws IllegalStateException.
 */
package com.pellenex.eld.logs.edit;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class DriverCarrierEditFragment_ViewBinding implements Unbinder {
  private DriverCarrierEditFragment target;

  public DriverCarrierEditFragment_ViewBinding(DriverCarrierEditFragment target, View source) {
    this.target = target;

    // The description strings name the field in the error that is thrown when a view is missing.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
  }

  @Override
  public void unbind() {
    DriverCarrierEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind fail on the null check above.
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefresh = null;
    target.mEmptyView = null;
  }
}
