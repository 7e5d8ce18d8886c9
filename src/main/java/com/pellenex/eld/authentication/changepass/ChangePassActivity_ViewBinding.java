/*
 * Fills the ChangePassActivity view fields from its layout by id and clears them again on unbind.
 * The one-argument constructor searches the activity window's decor view. Each lookup fails at
 * once if the id is missing or the view has another type, naming the field in the message.
 */
package com.pellenex.eld.authentication.changepass;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class ChangePassActivity_ViewBinding implements Unbinder {
  private ChangePassActivity target;

  public ChangePassActivity_ViewBinding(ChangePassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePassActivity_ViewBinding(ChangePassActivity target, View source) {
    this.target = target;

    target.mCurrentPasswordInput = Utils.findRequiredViewAsType(source, R.id.currentPasswordInput, "field 'mCurrentPasswordInput'", TextInputLayout.class);
    target.mCurrentPassword = Utils.findRequiredViewAsType(source, R.id.currentPassword, "field 'mCurrentPassword'", EditText.class);
    target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.passwordInput, "field 'mPasswordInput'", TextInputLayout.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mConfirmPasswordInput = Utils.findRequiredViewAsType(source, R.id.confirmPasswordInput, "field 'mConfirmPasswordInput'", TextInputLayout.class);
    target.mConfirmPassword = Utils.findRequiredViewAsType(source, R.id.confirmPassword, "field 'mConfirmPassword'", EditText.class);
    target.mConfirm = Utils.findRequiredViewAsType(source, R.id.ok, "field 'mConfirm'", Button.class);
  }

  @Override
  public void unbind() {
    ChangePassActivity target = this.target;
    // A second unbind is an error: target is nulled just below, so this check catches repeated
    // calls.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity's views be released. After this, any use of them in the
    // activity would throw a NullPointerException.
    target.mCurrentPasswordInput = null;
    target.mCurrentPassword = null;
    target.mPasswordInput = null;
    target.mPassword = null;
    target.mConfirmPasswordInput = null;
    target.mConfirmPassword = null;
    target.mConfirm = null;
  }
}
