/*
 * Butter Knife binding for ViolationsFragment: the constructor looks up seven views under the
 * given root and assigns them to the fragment's fields, and unbind sets the same seven fields back
 * to null. Each lookup uses a findRequired variant, so a missing id throws instead of leaving a
 * field null; every lookup except the one for mEmptyView also checks the view's type. The fragment
 * calls ButterKnife.bind(this, view) with its inflated layout, which supplies the root.
 */
package com.pellenex.eld.logs.previous.events.warning;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class ViolationsFragment_ViewBinding implements Unbinder {
    private ViolationsFragment target;

    /**
     * Only this constructor exists, because a fragment has no window of its own; the root is the
     * view inflated in onCreateView.
     */
    public ViolationsFragment_ViewBinding(ViolationsFragment target, View source) {
        this.target = target;

        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
        target.mHosRulePicker = Utils.findRequiredViewAsType(source, R.id.hos_rule, "field 'mHosRulePicker'", RelativeLayout.class);
        target.mImageViewHosRule = Utils.findRequiredViewAsType(source, R.id.image_hos_rule_flag, "field 'mImageViewHosRule'", ImageView.class);
        target.mTextViewHosRule = Utils.findRequiredViewAsType(source, R.id.text_hos_rule_name, "field 'mTextViewHosRule'", TextView.class);
    }

    @Override
    public void unbind() {
        ViolationsFragment target = this.target;
        // A second unbind throws, since target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments the null checks in setupEmptyView and hideProgress make those
        // methods return without touching views.
        target.mEmptyView = null;
        target.mProgress = null;
        target.mRecyclerView = null;
        target.mSwipeLayout = null;
        target.mHosRulePicker = null;
        target.mImageViewHosRule = null;
        target.mTextViewHosRule = null;
    }
}
