/*
 * Assigns DocumentListActivity's five view fields from a root view, which is the window's decor
 * view by default, and clears them on unbind. findRequiredView and findRequiredViewAsType throw if
 * an id is absent or the view has the wrong type, and the message names the field. unbind works
 * once; a second call throws IllegalStateException.
 */
package com.pellenex.eld.documents.list;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class DocumentListActivity_ViewBinding implements Unbinder {
    private DocumentListActivity target;

    @UiThread
    public DocumentListActivity_ViewBinding(DocumentListActivity target) {
        // Using the decor view as the root lets any view in the activity's window be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DocumentListActivity_ViewBinding(DocumentListActivity target, View source) {
        this.target = target;

        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
        target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DocumentListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before the fields are cleared, so a repeated unbind hits the check
        // above.
        this.target = null;

        target.mEmptyView = null;
        target.mProgress = null;
        target.mFab = null;
        target.mRecyclerView = null;
        target.mSwipeLayout = null;
    }
}
