/*
 * Looks up the activity's three buttons by ID and assigns them to its fields, failing at once if
 * any is missing or of the wrong type; unbind clears those fields.
 */
package com.pellenex.eld.inspection;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class DotInspectionActivity_ViewBinding implements Unbinder {
    private DotInspectionActivity target;

    public DotInspectionActivity_ViewBinding(DotInspectionActivity target) {
        // Uses the window's decor view as the lookup root, so the content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    public DotInspectionActivity_ViewBinding(DotInspectionActivity target, View source) {
        this.target = target;

        target.mInspectionScreen = Utils.findRequiredViewAsType(source, R.id.inspection_screen, "field 'mInspectionScreen'", Button.class);
        target.mSendEmail = Utils.findRequiredViewAsType(source, R.id.send_email, "field 'mSendEmail'", Button.class);
        target.mSendMessage = Utils.findRequiredViewAsType(source, R.id.send_webservice, "field 'mSendMessage'", Button.class);
    }

    @Override
    public void unbind() {
        DotInspectionActivity target = this.target;
        // A second unbind call throws because the first one already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInspectionScreen = null;
        target.mSendEmail = null;
        target.mSendMessage = null;
    }
}
