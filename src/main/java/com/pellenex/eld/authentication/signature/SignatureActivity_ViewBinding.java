/*
 * Connects SignatureActivity's view fields to the views in its layout by id, and disconnects them
 * later. The one-argument constructor searches the activity window's decor view. Each lookup
 * throws if a view is missing or has the wrong type, and names the field in its message. unbind
 * sets the fields back to null and can run only once.
 */
package com.pellenex.eld.authentication.signature;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.pellenex.eld.R;

public class SignatureActivity_ViewBinding implements Unbinder {
  private SignatureActivity target;

  @UiThread
  public SignatureActivity_ViewBinding(SignatureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignatureActivity_ViewBinding(SignatureActivity target, View source) {
    this.target = target;

    target.mImageSignature = Utils.findRequiredViewAsType(source, R.id.image_signature, "field 'mImageSignature'", ImageView.class);
    target.mSignaturePad = Utils.findRequiredViewAsType(source, R.id.signature_pad, "field 'mSignaturePad'", SignaturePad.class);
    target.mClearButton = Utils.findRequiredViewAsType(source, R.id.clear_button, "field 'mClearButton'", Button.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.save_button, "field 'mSaveButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignatureActivity target = this.target;
    // The first call clears the target reference, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageSignature = null;
    target.mSignaturePad = null;
    target.mClearButton = null;
    target.mSaveButton = null;
  }
}
