/*
 * Connects TripDetailsActivity's view fields to the inflated layout for the activity's
 * ButterKnife.bind call, and clears them again on unbind. The one-argument constructor searches
 * from the window's decor view, so it must run after setContentView, as onCreate does. Each field
 * is looked up by id with Utils.findRequiredViewAsType, which fails when a view is missing or of
 * another type, and the string names the field in that failure. unbind drops the target first, so
 * a second call throws IllegalStateException; it then nulls every field so the activity no longer
 * refers to the views.
 */
package com.pellenex.eld.authentication.trip;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class TripDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is what marks the bindings as cleared.
   */
  private TripDetailsActivity target;

  public TripDetailsActivity_ViewBinding(TripDetailsActivity target) {
    // The decor view is the root of the whole window, so ids anywhere in the activity's content
    // are found.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root searched for every id. All twenty fields must be found or construction
   * stops at the first missing one.
   */
  public TripDetailsActivity_ViewBinding(TripDetailsActivity target, View source) {
    this.target = target;

    // The OK button shares the activity as click listener with add and remove, and onClick tells
    // them apart by these ids.
    target.mButtonOk = Utils.findRequiredViewAsType(source, R.id.ok, "field 'mButtonOk'", Button.class);
    target.mButtonAddTrailer = Utils.findRequiredViewAsType(source, R.id.add_trailer, "field 'mButtonAddTrailer'", Button.class);
    target.mEditTextOdometer = Utils.findRequiredViewAsType(source, R.id.odometer, "field 'mEditTextOdometer'", EditText.class);
    target.mInputOdometer = Utils.findRequiredViewAsType(source, R.id.inputOdometer, "field 'mInputOdometer'", TextInputLayout.class);
    target.mEditTextCMV = Utils.findRequiredViewAsType(source, R.id.cmv, "field 'mEditTextCMV'", EditText.class);
    target.mInputCMV = Utils.findRequiredViewAsType(source, R.id.inputCMV, "field 'mInputCMV'", TextInputLayout.class);
    target.mEditTextShipping = Utils.findRequiredViewAsType(source, R.id.shipping, "field 'mEditTextShipping'", EditText.class);
    target.mInputShipping = Utils.findRequiredViewAsType(source, R.id.inputShipping, "field 'mInputShipping'", TextInputLayout.class);
    target.mLayoutTrailer1 = Utils.findRequiredViewAsType(source, R.id.layout_trailer1, "field 'mLayoutTrailer1'", LinearLayout.class);
    // The trailer EditText ids trailer1..3 are the ones the activity's text watcher switches on to
    // pick an mList slot.
    target.mEditTextTrailer1 = Utils.findRequiredViewAsType(source, R.id.trailer1, "field 'mEditTextTrailer1'", EditText.class);
    target.mInputTrailer1 = Utils.findRequiredViewAsType(source, R.id.inputTrailer1, "field 'mInputTrailer1'", TextInputLayout.class);
    target.mLayoutTrailer2 = Utils.findRequiredViewAsType(source, R.id.layout_trailer2, "field 'mLayoutTrailer2'", LinearLayout.class);
    target.mEditTextTrailer2 = Utils.findRequiredViewAsType(source, R.id.trailer2, "field 'mEditTextTrailer2'", EditText.class);
    target.mInputTrailer2 = Utils.findRequiredViewAsType(source, R.id.inputTrailer2, "field 'mInputTrailer2'", TextInputLayout.class);
    target.mLayoutTrailer3 = Utils.findRequiredViewAsType(source, R.id.layout_trailer3, "field 'mLayoutTrailer3'", LinearLayout.class);
    target.mEditTextTrailer3 = Utils.findRequiredViewAsType(source, R.id.trailer3, "field 'mEditTextTrailer3'", EditText.class);
    target.mInputTrailer3 = Utils.findRequiredViewAsType(source, R.id.inputTrailer3, "field 'mInputTrailer3'", TextInputLayout.class);
    // The remove controls are ImageViews, not Buttons, and the activity still receives their
    // clicks through setupButtons.
    target.mButtonRemoveTrailer1 = Utils.findRequiredViewAsType(source, R.id.removeTrailer1, "field 'mButtonRemoveTrailer1'", ImageView.class);
    target.mButtonRemoveTrailer2 = Utils.findRequiredViewAsType(source, R.id.removeTrailer2, "field 'mButtonRemoveTrailer2'", ImageView.class);
    target.mButtonRemoveTrailer3 = Utils.findRequiredViewAsType(source, R.id.removeTrailer3, "field 'mButtonRemoveTrailer3'", ImageView.class);
  }

  @Override
  public void unbind() {
    TripDetailsActivity target = this.target;
    // This guard makes unbind single-use: the target is read once, and a second call finds null
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field lets the views be released with the activity; any later use of these
    // fields throws NullPointerException.
    target.mButtonOk = null;
    target.mButtonAddTrailer = null;
    target.mEditTextOdometer = null;
    target.mInputOdometer = null;
    target.mEditTextCMV = null;
    target.mInputCMV = null;
    target.mEditTextShipping = null;
    target.mInputShipping = null;
    target.mLayoutTrailer1 = null;
    target.mEditTextTrailer1 = null;
    target.mInputTrailer1 = null;
    target.mLayoutTrailer2 = null;
    target.mEditTextTrailer2 = null;
    target.mInputTrailer2 = null;
    target.mLayoutTrailer3 = null;
    target.mEditTextTrailer3 = null;
    target.mInputTrailer3 = null;
    target.mButtonRemoveTrailer1 = null;
    target.mButtonRemoveTrailer2 = null;
    target.mButtonRemoveTrailer3 = null;
  }
}
