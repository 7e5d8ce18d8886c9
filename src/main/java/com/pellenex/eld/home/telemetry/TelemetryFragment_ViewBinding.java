/*
 * Connects TelemetryFragment's two view fields to views found by id in the inflated layout and
 * clears them again on unbind. This constructor is what ButterKnife.bind runs in onCreateView, and
 * each lookup requires its view to be present and of the given type.
 */
package com.pellenex.eld.home.telemetry;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class TelemetryFragment_ViewBinding implements Unbinder {
  private TelemetryFragment target;

  public TelemetryFragment_ViewBinding(TelemetryFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyView'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TelemetryFragment target = this.target;
    // A second unbind throws, because target is set to null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRecyclerView = null;
  }
}
