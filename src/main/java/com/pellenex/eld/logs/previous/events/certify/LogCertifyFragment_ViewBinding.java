/*
 * Finds the certification tab's four views by id in the inflated layout and assigns them to the
 * fragment's fields. unbind sets those fields to null so the fragment holds no views afterwards.
 */
package com.pellenex.eld.logs.previous.events.certify;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class LogCertifyFragment_ViewBinding implements Unbinder {
  private LogCertifyFragment target;

  @UiThread
  public LogCertifyFragment_ViewBinding(LogCertifyFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type. The layout must
    // therefore contain signature, button_signature, agree and not_ready.
    target.mUserSignature = Utils.findRequiredViewAsType(source, R.id.signature, "field 'mUserSignature'", ImageView.class);
    target.mChangeSignature = Utils.findRequiredViewAsType(source, R.id.button_signature, "field 'mChangeSignature'", Button.class);
    target.mAgree = Utils.findRequiredViewAsType(source, R.id.agree, "field 'mAgree'", Button.class);
    target.mNotReady = Utils.findRequiredViewAsType(source, R.id.not_ready, "field 'mNotReady'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogCertifyFragment target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserSignature = null;
    target.mChangeSignature = null;
    target.mAgree = null;
    target.mNotReady = null;
  }
}
