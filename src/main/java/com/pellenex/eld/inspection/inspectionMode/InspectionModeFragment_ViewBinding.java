/*
 * Connects InspectionModeFragment's two view fields to the views with ids recyclerview and
 * layout_jump, and fails at bind time if either view is missing or of the wrong type. unbind
 * clears both fields and the stored target, and throws if it is called a second time.
 */
package com.pellenex.eld.inspection.inspectionMode;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class InspectionModeFragment_ViewBinding implements Unbinder {
  private InspectionModeFragment target;

  public InspectionModeFragment_ViewBinding(InspectionModeFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mLayoutJump = Utils.findRequiredViewAsType(source, R.id.layout_jump, "field 'mLayoutJump'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    InspectionModeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLayoutJump = null;
  }
}
