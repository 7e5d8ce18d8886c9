/*
 * Looks up the invite screen's eight views by id and stores them in InviteActivity's
 * package-private fields, then nulls them all on unbind. ButterKnife.bind in onCreate builds this
 * binding after setContentView. findRequiredViewAsType throws if an id is absent from the layout
 * or names a view of another type, so the layout and the field types must stay in step.
 */
package com.pellenex.eld.authentication.invite;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class InviteActivity_ViewBinding implements Unbinder {
  private InviteActivity target;

  @UiThread
  public InviteActivity_ViewBinding(InviteActivity target) {
    // The one-argument form searches the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteActivity_ViewBinding(InviteActivity target, View source) {
    this.target = target;

    // Each lookup passes a field description, which goes into the exception message when the view
    // is missing or mistyped.
    target.mEditTextInviteKey = Utils.findRequiredViewAsType(source, R.id.invite_key, "field 'mEditTextInviteKey'", EditText.class);
    target.mInputInviteKey = Utils.findRequiredViewAsType(source, R.id.inputInviteKey, "field 'mInputInviteKey'", TextInputLayout.class);
    target.mInputFake = Utils.findRequiredViewAsType(source, R.id.input_fake, "field 'mInputFake'", TextInputLayout.class);
    target.mEditTextFake = Utils.findRequiredViewAsType(source, R.id.edit_text_fake, "field 'mEditTextFake'", EditText.class);
    target.mNeedInvite = Utils.findRequiredViewAsType(source, R.id.need_help, "field 'mNeedInvite'", TextView.class);
    target.mImportant = Utils.findRequiredViewAsType(source, R.id.important, "field 'mImportant'", TextView.class);
    target.mButtonJoin = Utils.findRequiredViewAsType(source, R.id.join, "field 'mButtonJoin'", Button.class);
    target.mImageTop = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageTop'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTextInviteKey = null;
    target.mInputInviteKey = null;
    target.mInputFake = null;
    target.mEditTextFake = null;
    target.mNeedInvite = null;
    target.mImportant = null;
    target.mButtonJoin = null;
    target.mImageTop = null;
  }
}
