/*
 * Copies the fragment's bound child views into its fields and clears them again. The constructor
 * looks up each id in the inflated view and throws if one is missing. unbind nulls every field, so
 * later calls such as hideProgress and setupEmptyView take their early return.
 */
package com.pellenex.eld.logs.previous.events.list;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;
import com.pellenex.eld.widget.hos.HOSChart;

public class ListEventFragment_ViewBinding implements Unbinder {
    private ListEventFragment target;

    @UiThread
    public ListEventFragment_ViewBinding(ListEventFragment target, View source) {
        this.target = target;

        // findRequiredView throws IllegalStateException naming the field when the id is absent;
        // the typed variant also checks the view's class.
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
        target.mLayoutHosContent = Utils.findRequiredViewAsType(source, R.id.hos_content, "field 'mLayoutHosContent'", LinearLayout.class);
        target.mHosChart = Utils.findRequiredViewAsType(source, R.id.hos_chart, "field 'mHosChart'", HOSChart.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ListEventFragment target = this.target;
        // A second unbind throws, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmptyView = null;
        target.mProgress = null;
        target.mRecyclerView = null;
        target.mSwipeRefresh = null;
        target.mFab = null;
        target.mLayoutHosContent = null;
        target.mHosChart = null;
    }
}
