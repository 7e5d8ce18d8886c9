/*
 * Binds the title field, image view, progress bar and save button of DocumentDetailActivity, and
 * nulls them on unbind. The one-argument constructor searches the activity window's decor view.
 * Each lookup throws if the id is missing or the view has another type, so the layout must define
 * all four.
 */
package com.pellenex.eld.documents.detail;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class DocumentDetailActivity_ViewBinding implements Unbinder {
  private DocumentDetailActivity target;

  public DocumentDetailActivity_ViewBinding(DocumentDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DocumentDetailActivity_ViewBinding(DocumentDetailActivity target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", EditText.class);
    target.mAddDocument = Utils.findRequiredViewAsType(source, R.id.add_document, "field 'mAddDocument'", ImageView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
    target.mSave = Utils.findRequiredViewAsType(source, R.id.save, "field 'mSave'", Button.class);
  }

  @Override
  public void unbind() {
    DocumentDetailActivity target = this.target;
    // Unbind may run only once; clearing target first makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mAddDocument = null;
    target.mProgress = null;
    target.mSave = null;
  }
}
