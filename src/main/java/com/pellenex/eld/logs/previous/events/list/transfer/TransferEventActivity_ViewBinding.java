/*
 * Binds the six views of TransferEventActivity to its fields by id and clears them again on
 * unbind. The one-argument constructor uses the window's decor view as the lookup root. Each
 * lookup fails if a view is missing or has another type.
 */
package com.pellenex.eld.logs.previous.events.list.transfer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class TransferEventActivity_ViewBinding implements Unbinder {
  private TransferEventActivity target;

  @UiThread
  public TransferEventActivity_ViewBinding(TransferEventActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TransferEventActivity_ViewBinding(TransferEventActivity target, View source) {
    this.target = target;

    // Each string names the field for the error thrown when that id is absent or the view has the
    // wrong class.
    target.mLayoutTransfer = Utils.findRequiredViewAsType(source, R.id.layout_transfer, "field 'mLayoutTransfer'", RelativeLayout.class);
    target.mLayoutActions = Utils.findRequiredViewAsType(source, R.id.layout_actions, "field 'mLayoutActions'", LinearLayout.class);
    target.mTextViewCoDriver = Utils.findRequiredViewAsType(source, R.id.transfer_codriver, "field 'mTextViewCoDriver'", TextView.class);
    target.mInputNotes = Utils.findRequiredViewAsType(source, R.id.inputNotes, "field 'mInputNotes'", TextInputLayout.class);
    target.mEditTextNotes = Utils.findRequiredViewAsType(source, R.id.etnotes, "field 'mEditTextNotes'", EditText.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.save, "field 'mButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransferEventActivity target = this.target;
    // A second unbind throws, since target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to its views.
    target.mLayoutTransfer = null;
    target.mLayoutActions = null;
    target.mTextViewCoDriver = null;
    target.mInputNotes = null;
    target.mEditTextNotes = null;
    target.mButton = null;
  }
}
