/*
 * Connects ListDvirActivity's annotated view fields to the views found by id under a source view,
 * and clears them again on unbind. The one-argument constructor uses the activity window's decor
 * view as the source, so setContentView must already have run. ButterKnife's findRequired helpers
 * throw when an id is missing, naming the field in the message.
 */
package com.pellenex.eld.dvir.list;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class ListDvirActivity_ViewBinding implements Unbinder {
    private ListDvirActivity target;

    @UiThread
    public ListDvirActivity_ViewBinding(ListDvirActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ListDvirActivity_ViewBinding(ListDvirActivity target, View source) {
        this.target = target;

        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
        target.mFabButton = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFabButton'", FloatingActionButton.class);
        target.mTextDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mTextDate'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    }

    /**
     * Can be called once: target is cleared first, so a second call throws IllegalStateException
     * before any field is touched.
     */
    @Override
    public void unbind() {
        ListDvirActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmptyView = null;
        target.mProgress = null;
        target.mFabButton = null;
        target.mTextDate = null;
        target.mRecyclerView = null;
        target.mSwipeLayout = null;
    }
}
