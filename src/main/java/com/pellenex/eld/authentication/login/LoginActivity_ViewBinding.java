/*
 * Binds LoginActivity's layout views into its fields and clears them again. The constructor looks
 * up each id under a root view and casts it to the field's type, and unbind nulls the same fields.
 * A binding instance can be unbound only once.
 */
package com.pellenex.eld.authentication.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set when this runs.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type fails immediately, and the
    // quoted field name labels that failure.
    target.mEditTextLogin =
        Utils.findRequiredViewAsType(source, R.id.etlogin, "field 'mEditTextLogin'", EditText.class);
    target.mEditTextPass =
        Utils.findRequiredViewAsType(source, R.id.password, "field 'mEditTextPass'", EditText.class);
    target.mEditTextFake =
        Utils.findRequiredViewAsType(source, R.id.edit_text_fake, "field 'mEditTextFake'", EditText.class);
    target.mInputLogin =
        Utils.findRequiredViewAsType(source, R.id.inputLogin, "field 'mInputLogin'", TextInputLayout.class);
    target.mInputPassword =
        Utils.findRequiredViewAsType(source, R.id.inputPassword, "field 'mInputPassword'", TextInputLayout.class);
    target.mNeedInvite = Utils.findRequiredViewAsType(source, R.id.need_help, "field 'mNeedInvite'", TextView.class);
    target.mImageTop = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageTop'", ImageView.class);
    target.mButtonLogin = Utils.findRequiredViewAsType(source, R.id.login, "field 'mButtonLogin'", Button.class);
    target.mButtonInvite = Utils.findRequiredViewAsType(source, R.id.invite, "field 'mButtonInvite'", Button.class);
    target.mRadioServerStatus =
        Utils.findRequiredViewAsType(source, R.id.status_server, "field 'mRadioServerStatus'", AppCompatRadioButton.class);
    target.mRadioDongleStatus =
        Utils.findRequiredViewAsType(source, R.id.status_dongle, "field 'mRadioDongleStatus'", AppCompatRadioButton.class);
  }

  /**
   * Subclasses that override unbind must call this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first makes a second unbind fail with IllegalStateException instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field releases the views from the activity; they must not be used after
    // unbind.
    target.mEditTextLogin = null;
    target.mEditTextPass = null;
    target.mEditTextFake = null;
    target.mInputLogin = null;
    target.mInputPassword = null;
    target.mNeedInvite = null;
    target.mImageTop = null;
    target.mButtonLogin = null;
    target.mButtonInvite = null;
    target.mRadioServerStatus = null;
    target.mRadioDongleStatus = null;
  }
}
