/*
 * Looks up the forgot-password screen's email field, its input layout and the send button by id
 * and stores them in ForgotPassActivity's fields, then clears them again on unbind.
 * ButterKnife.bind in the activity creates this binding. findRequiredViewAsType throws if an id is
 * missing from the layout or names a view of another type.
 */
package com.pellenex.eld.authentication.forgotPass;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class ForgotPassActivity_ViewBinding implements Unbinder {
  private ForgotPassActivity target;

  @UiThread
  public ForgotPassActivity_ViewBinding(ForgotPassActivity target) {
    // With no explicit root, views are searched in the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgotPassActivity_ViewBinding(ForgotPassActivity target, View source) {
    this.target = target;

    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEditTextEmail'", EditText.class);
    target.mInputEmail = Utils.findRequiredViewAsType(source, R.id.inputEmail, "field 'mInputEmail'", TextInputLayout.class);
    target.mButtonLogin = Utils.findRequiredViewAsType(source, R.id.button_send, "field 'mButtonLogin'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPassActivity target = this.target;
    // unbind works once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTextEmail = null;
    target.mInputEmail = null;
    target.mButtonLogin = null;
  }
}
