/*
 * Binds four views of a RegisterDvirActivity to its fields by resource id, then releases them on
 * unbind. A constructor looks up each required view under a source view and assigns it to the
 * activity. unbind nulls those fields and the stored target, so each binding can be unbound only
 * once.
 */
package com.pellenex.eld.dvir.register;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class RegisterDvirActivity_ViewBinding implements Unbinder {
    private RegisterDvirActivity target;

    public RegisterDvirActivity_ViewBinding(RegisterDvirActivity target) {
        // With no source given, lookups start at the window's decor view, so the activity's layout
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public RegisterDvirActivity_ViewBinding(RegisterDvirActivity target, View source) {
        this.target = target;

        // The quoted text names the field in the exception raised when the id is absent or the
        // view has another type.
        target.mTextDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mTextDate'", TextView.class);
        target.mTextTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTextTime'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        RegisterDvirActivity target = this.target;
        // The target is cleared at the end of unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTextDate = null;
        target.mTextTime = null;
        target.mRecyclerView = null;
        target.mSwipeLayout = null;

        this.target = null;
    }
}
