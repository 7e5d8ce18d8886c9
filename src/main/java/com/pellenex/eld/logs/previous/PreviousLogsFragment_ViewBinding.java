/*
 * Butter Knife binding for PreviousLogsFragment. The constructor looks up the progress bar,
 * recycler view and swipe layout by id and writes them into the fragment's fields. unbind nulls
 * those fields and drops the target, so a second unbind finds the target null and throws.
 */
package com.pellenex.eld.logs.previous;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class PreviousLogsFragment_ViewBinding implements Unbinder {
  private PreviousLogsFragment target;

  @UiThread
  public PreviousLogsFragment_ViewBinding(PreviousLogsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type, so the layout
    // must contain all three views.
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviousLogsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
    target.mRecyclerView = null;
    target.mSwipeLayout = null;
  }
}
