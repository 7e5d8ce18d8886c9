/*
 * Connects ConversationActivity's annotated fields to the views in its layout. The one-argument
 * constructor searches the window's decor view. Each lookup fails at once if an id is missing or
 * has the wrong type. unbind nulls the fields so the activity no longer holds its views.
 */
package com.pellenex.eld.chat.conversation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class ConversationActivity_ViewBinding implements Unbinder {
  private ConversationActivity target;

  public ConversationActivity_ViewBinding(ConversationActivity target) {
    // Searches the activity's whole window, which works because setContentView has already run
    // when ButterKnife.bind is called.
    this(target, target.getWindow().getDecorView());
  }

  public ConversationActivity_ViewBinding(ConversationActivity target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mButtonSend = Utils.findRequiredViewAsType(source, R.id.send, "field 'mButtonSend'", Button.class);
    target.mEditTextMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'mEditTextMessage'", EditText.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgress'", ProgressBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ConversationActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mButtonSend = null;
    target.mEditTextMessage = null;
    target.mProgress = null;
    target.mRecyclerView = null;
  }
}
