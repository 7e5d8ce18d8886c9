/*
 * Binds the four views that SettingsListActivity marks with @BindView to its fields, and sets
 * those fields back to null on unbind. Every lookup is a required one, so a layout missing any of
 * these ids fails at bind time instead of leaving a field null.
 */
package com.pellenex.eld.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class SettingsListActivity_ViewBinding implements Unbinder {
  private SettingsListActivity target;

  @UiThread
  public SettingsListActivity_ViewBinding(SettingsListActivity target) {
    // With no source view given, the window's decor view is searched, which covers the whole
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsListActivity_ViewBinding(SettingsListActivity target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsListActivity target = this.target;
    // A second unbind throws. The target reference is cleared before the fields, so this binding
    // cannot act on the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mProgress = null;
    target.mRecyclerView = null;
    target.mSwipeLayout = null;
  }
}
