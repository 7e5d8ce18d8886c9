/*
 * Butter Knife binding for SendLogsActivity: it finds the R.id.email EditText under a root view
 * and stores it in the activity's mEmail, and unbind clears that field again.
 */
package com.pellenex.eld.logs.previous.events.sendLogs;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class SendLogsActivity_ViewBinding implements Unbinder {
    private SendLogsActivity target;

    public SendLogsActivity_ViewBinding(SendLogsActivity target) {
        // With no root given, the activity's window decor view is searched, so the content view
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public SendLogsActivity_ViewBinding(SendLogsActivity target, View source) {
        this.target = target;

        target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
    }

    @Override
    public void unbind() {
        SendLogsActivity target = this.target;
        // A second unbind throws, since target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmail = null;
    }
}
