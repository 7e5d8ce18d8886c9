/*
 * Binds ContactActivity's subject and message fields to their views and clears them again on
 * unbind. The one-argument constructor searches the activity window's decor view, and
 * findRequiredViewAsType throws when an id is absent or the view has another type.
 */
package com.pellenex.eld.contact;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class ContactActivity_ViewBinding implements Unbinder {
  private ContactActivity target;

  public ContactActivity_ViewBinding(ContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ContactActivity_ViewBinding(ContactActivity target, View source) {
    this.target = target;

    target.mSubject = Utils.findRequiredViewAsType(source, R.id.subject, "field 'mSubject'", EditText.class);
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessage'", EditText.class);
  }

  @Override
  public void unbind() {
    ContactActivity target = this.target;
    // Unbind may run only once; target is nulled so a second call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubject = null;
    target.mMessage = null;
  }
}
