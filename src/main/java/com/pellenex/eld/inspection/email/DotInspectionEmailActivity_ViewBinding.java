/*
 * Generated ButterKnife binding that assigns the activity's four EditText fields from the layout
 * by id and nulls them again on unbind.
 */
package com.pellenex.eld.inspection.email;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class DotInspectionEmailActivity_ViewBinding implements Unbinder {
  private DotInspectionEmailActivity target;

  public DotInspectionEmailActivity_ViewBinding(DotInspectionEmailActivity target) {
    // Without an explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public DotInspectionEmailActivity_ViewBinding(DotInspectionEmailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not an EditText; the quoted
    // field name goes into that error message.
    target.mEmailTo = Utils.findRequiredViewAsType(source, R.id.email_to, "field 'mEmailTo'", EditText.class);
    target.mEmailCc = Utils.findRequiredViewAsType(source, R.id.email_cc, "field 'mEmailCc'", EditText.class);
    target.mEmailFrom = Utils.findRequiredViewAsType(source, R.id.email_from, "field 'mEmailFrom'", EditText.class);
    target.mComment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'mComment'", EditText.class);
  }

  @Override
  public void unbind() {
    DotInspectionEmailActivity target = this.target;
    // Unbinding is one-shot: target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailTo = null;
    target.mEmailCc = null;
    target.mEmailFrom = null;
    target.mComment = null;
  }
}
