/*
 * Binds the scan screen's views into ScanActivity's package-visible fields and clears them on
 * unbind. The one-argument constructor uses the window's decor view as the lookup root. Each
 * required lookup fails at once if an id is missing or has the wrong type, naming the field in the
 * message.
 */
package com.pellenex.eld.authentication.dongle.scan;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  public ScanActivity_ViewBinding(ScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
    target.mSpaceView = Utils.findRequiredView(source, R.id.space_view, "field 'mSpaceView'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind detect the cleared state and throw.
    this.target = null;

    target.mEmptyView = null;
    target.mProgress = null;
    target.mSpaceView = null;
    target.mRecyclerView = null;
    target.mSwipeLayout = null;
  }
}
