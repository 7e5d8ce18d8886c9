/*
 * Connects the view fields of an EditEventActivity to views found by resource id under a root
 * view, and clears them again. The one-argument constructor searches the activity window's decor
 * view and delegates to the two-argument constructor, which fills every field in one pass.
 * unbind() nulls the same fields and the stored target, so each binding can be unbound once; a
 * second call throws.
 */
package com.pellenex.eld.logs.previous.events.list.editEvent;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;
import com.pellenex.eld.widget.hos.EditableHOSChart;

public class EditEventActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind(); null here means the bindings were already cleared.
     */
    private EditEventActivity target;

    public EditEventActivity_ViewBinding(EditEventActivity target) {
        // The decor view is the root of the whole window, so any id in the activity's layout is
        // reachable from it.
        this(target,target.getWindow().getDecorView());
    }

    public EditEventActivity_ViewBinding(EditEventActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException if no view with the id exists under
        // source; the quoted field name is used in that error message.
        target.mHosChart = Utils.findRequiredViewAsType(source, R.id.hos_chart, "field 'mHosChart'", EditableHOSChart.class);
        target.mButton = Utils.findRequiredViewAsType(source, R.id.save, "field 'mButton'", Button.class);
        // The off, sb, d and on ids each bind an ImageView (layout_*) paired with a TextView
        // (status_*).
        target.mLayoutOff = Utils.findRequiredViewAsType(source, R.id.layout_off, "field 'mLayoutOff'", ImageView.class);
        target.mStatusOff = Utils.findRequiredViewAsType(source, R.id.status_off, "field 'mStatusOff'", TextView.class);
        target.mLayoutSb = Utils.findRequiredViewAsType(source, R.id.layout_sb, "field 'mLayoutSb'", ImageView.class);
        target.mStatusSb = Utils.findRequiredViewAsType(source, R.id.status_sb, "field 'mStatusSb'", TextView.class);
        target.mLayoutD = Utils.findRequiredViewAsType(source, R.id.layout_d, "field 'mLayoutD'", ImageView.class);
        target.mStatusD = Utils.findRequiredViewAsType(source, R.id.status_d, "field 'mStatusD'", TextView.class);
        target.mLayoutOn = Utils.findRequiredViewAsType(source, R.id.layout_on, "field 'mLayoutOn'", ImageView.class);
        target.mStatusOn = Utils.findRequiredViewAsType(source, R.id.status_on, "field 'mStatusOn'", TextView.class);
        target.mTextViewDutyStatus = Utils.findRequiredViewAsType(source, R.id.duty_status, "field 'mTextViewDutyStatus'", TextView.class);
        // Each text field binds its TextInputLayout wrapper and the EditText inside it as separate
        // fields.
        target.mInputStart = Utils.findRequiredViewAsType(source, R.id.input_start, "field 'mInputStart'", TextInputLayout.class);
        target.mEditTextStart = Utils.findRequiredViewAsType(source, R.id.start, "field 'mEditTextStart'", EditText.class);
        target.mInputEnd = Utils.findRequiredViewAsType(source, R.id.input_end, "field 'mInputEnd'", TextInputLayout.class);
        target.mEditTextEnd = Utils.findRequiredViewAsType(source, R.id.end, "field 'mEditTextEnd'", EditText.class);
        target.mInputLocation = Utils.findRequiredViewAsType(source, R.id.inputLocation, "field 'mInputLocation'", TextInputLayout.class);
        target.mEditTextLocation = Utils.findRequiredViewAsType(source, R.id.location, "field 'mEditTextLocation'", EditText.class);
        target.mInputSequenceId = Utils.findRequiredViewAsType(source, R.id.inputSequenceId, "field 'mInputSequenceId'", TextInputLayout.class);
        target.mEditTextSequenceId = Utils.findRequiredViewAsType(source, R.id.sequence_id, "field 'mEditTextSequenceId'", EditText.class);
        target.mInputNotes = Utils.findRequiredViewAsType(source, R.id.inputNotes, "field 'mInputNotes'", TextInputLayout.class);
        target.mEditTextNotes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'mEditTextNotes'", EditText.class);
    }

    @Override
    public void unbind() {
        EditEventActivity target = this.target;
        // Makes unbind single-use: the target is read before clearing, so a repeated call finds
        // null and fails fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped first, and the local copy is used to null each view
        // field below.
        this.target = null;

        // Nulls every field set in the constructor, so the activity keeps no references to these
        // views after unbinding.
        target.mHosChart = null;
        target.mButton = null;
        target.mLayoutOff = null;
        target.mStatusOff = null;
        target.mLayoutSb = null;
        target.mStatusSb = null;
        target.mLayoutD = null;
        target.mStatusD = null;
        target.mLayoutOn = null;
        target.mStatusOn = null;
        target.mTextViewDutyStatus = null;
        target.mInputStart = null;
        target.mEditTextStart = null;
        target.mInputEnd = null;
        target.mEditTextEnd = null;
        target.mInputLocation = null;
        target.mEditTextLocation = null;
        target.mInputSequenceId = null;
        target.mEditTextSequenceId = null;
        target.mInputNotes = null;
        target.mEditTextNotes = null;
    }
}
