/*
 * Binds the views of an EditProfileActivity layout to the activity's fields and later clears them.
 * The constructor looks up each view by resource id inside a source view and assigns it to the
 * matching field. unbind sets every one of those fields back to null. Binding must happen once the
 * layout is in the window, and unbind may run only once per binding, because a second call throws.
 */
package com.pellenex.eld.authentication.editprofile;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

/**
 * Holds the activity between binding and unbind, and implements Unbinder so that a caller keeping
 * this object can release the view references with unbind.
 */
public class EditProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value is how unbind recognizes that the
   * bindings were already cleared.
   */
  private EditProfileActivity target;

  /**
   * Uses the window's decor view as the search root, so any id in the activity's whole window can
   * be found; the content view must already be set, since every lookup below is required.
   */
  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredView call throws an IllegalStateException that quotes the field description
   * when the id is absent from source, and the AsType form also throws when the found view is not
   * of the given class; a failure partway leaves the earlier fields assigned.
   */
  public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
    this.target = target;

    target.mInputFake = Utils.findRequiredViewAsType(source, R.id.input_fake, "field 'mInputFake'", TextInputLayout.class);
    target.mEditTextFake = Utils.findRequiredViewAsType(source, R.id.edit_text_fake, "field 'mEditTextFake'", EditText.class);
    target.mInputLogin = Utils.findRequiredViewAsType(source, R.id.inputLogin, "field 'mInputLogin'", TextInputLayout.class);
    target.mEditTextLogin = Utils.findRequiredViewAsType(source, R.id.login, "field 'mEditTextLogin'", EditText.class);
    target.mInputFirstName = Utils.findRequiredViewAsType(source, R.id.inputFirstName, "field 'mInputFirstName'", TextInputLayout.class);
    target.mEditTextFirstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'mEditTextFirstName'", EditText.class);
    target.mInputLastName = Utils.findRequiredViewAsType(source, R.id.inputLastName, "field 'mInputLastName'", TextInputLayout.class);
    target.mEditTextLastName = Utils.findRequiredViewAsType(source, R.id.lastName, "field 'mEditTextLastName'", EditText.class);
    target.mInputDriverLicense = Utils.findRequiredViewAsType(source, R.id.inputDriverLicense, "field 'mInputDriverLicense'", TextInputLayout.class);
    target.mEditTextDriverLicense = Utils.findRequiredViewAsType(source, R.id.driverLicense, "field 'mEditTextDriverLicense'", EditText.class);
    target.mSpinnerState = Utils.findRequiredViewAsType(source, R.id.state, "field 'mSpinnerState'", Spinner.class);
    // This and the other two mLine fields are bound through findRequiredView without a class, so
    // any View type found at these ids is accepted.
    target.mLineState = Utils.findRequiredView(source, R.id.line_state, "field 'mLineState'");
    target.mLayoutTimeZone = Utils.findRequiredViewAsType(source, R.id.layout_timezone, "field 'mLayoutTimeZone'", RelativeLayout.class);
    target.mSpinnerTimeZone = Utils.findRequiredViewAsType(source, R.id.timeZone, "field 'mSpinnerTimeZone'", Spinner.class);
    target.mLineTimeZone = Utils.findRequiredView(source, R.id.line_timeZone, "field 'mLineTimeZone'");
    target.mSpinnerCountryCode = Utils.findRequiredViewAsType(source, R.id.ddi, "field 'mSpinnerCountryCode'", Spinner.class);
    target.mLineCountryCode = Utils.findRequiredView(source, R.id.line_ddi, "field 'mLineCountryCode'");
    target.mInputEmail = Utils.findRequiredViewAsType(source, R.id.inputEmail, "field 'mInputEmail'", TextInputLayout.class);
    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEditTextEmail'", EditText.class);
    target.mInputPhone = Utils.findRequiredViewAsType(source, R.id.inputPhone, "field 'mInputPhone'", TextInputLayout.class);
    target.mEditTextPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mEditTextPhone'", EditText.class);
    target.mInputPassword = Utils.findRequiredViewAsType(source, R.id.inputPassword, "field 'mInputPassword'", TextInputLayout.class);
    target.mEditTextPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mEditTextPassword'", EditText.class);
    target.mInputConfirmPassword = Utils.findRequiredViewAsType(source, R.id.inputConfirmPassword, "field 'mInputConfirmPassword'", TextInputLayout.class);
    target.mEditTextConfirmPassword = Utils.findRequiredViewAsType(source, R.id.confirmPassword, "field 'mEditTextConfirmPassword'", EditText.class);
    target.mButtonSignature = Utils.findRequiredViewAsType(source, R.id.button_signature, "field 'mButtonSignature'", Button.class);
    target.mButtonChangePass = Utils.findRequiredViewAsType(source, R.id.changePass, "field 'mButtonChangePass'", Button.class);
    target.mButtonConfirm = Utils.findRequiredViewAsType(source, R.id.ok, "field 'mButtonConfirm'", Button.class);
    target.mProfileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'mProfileImage'", ImageView.class);
    target.mImageSignature = Utils.findRequiredViewAsType(source, R.id.image_signature, "field 'mImageSignature'", ImageView.class);
    target.mTextInvalidSignature = Utils.findRequiredViewAsType(source, R.id.text_invalid_signature, "field 'mTextInvalidSignature'", TextView.class);
    target.mLayoutDriver = Utils.findRequiredViewAsType(source, R.id.layout_driver, "field 'mLayoutDriver'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local and clears the field before nulling the views, so a repeated
    // call finds null and throws instead of running again.
    EditProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor assigns is nulled here, in the same order, so the activity keeps
    // no view references; a field added to the constructor must also be added to this list.
    target.mInputFake = null;
    target.mEditTextFake = null;
    target.mInputLogin = null;
    target.mEditTextLogin = null;
    target.mInputFirstName = null;
    target.mEditTextFirstName = null;
    target.mInputLastName = null;
    target.mEditTextLastName = null;
    target.mInputDriverLicense = null;
    target.mEditTextDriverLicense = null;
    target.mSpinnerState = null;
    target.mLineState = null;
    target.mLayoutTimeZone = null;
    target.mSpinnerTimeZone = null;
    target.mLineTimeZone = null;
    target.mSpinnerCountryCode = null;
    target.mLineCountryCode = null;
    target.mInputEmail = null;
    target.mEditTextEmail = null;
    target.mInputPhone = null;
    target.mEditTextPhone = null;
    target.mInputPassword = null;
    target.mEditTextPassword = null;
    target.mInputConfirmPassword = null;
    target.mEditTextConfirmPassword = null;
    target.mButtonSignature = null;
    target.mButtonChangePass = null;
    target.mButtonConfirm = null;
    target.mProfileImage = null;
    target.mImageSignature = null;
    target.mTextInvalidSignature = null;
    target.mLayoutDriver = null;
  }
}
