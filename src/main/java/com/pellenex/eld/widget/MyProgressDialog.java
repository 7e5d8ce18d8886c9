/*
 * Alert dialog that shows a frame-animated spinner on a transparent window instead of standard
 * dialog content. The constructors only pass their arguments through and keep the context. The
 * layout and animation are installed on every show.
 */
package com.pellenex.eld.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.pellenex.eld.R;

public class MyProgressDialog extends AlertDialog {

    Context context;

    public MyProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void show() {
        super.show();

        // Running after super.show() means this layout replaces the content AlertDialog installs
        // when it is first shown.
        setContentView(R.layout.include_progress);
        getWindow().getDecorView().setBackgroundResource(R.color.transparent);

        //------- Animate the progress spinner
        ImageView myImage = findViewById(R.id.icon);
        myImage.setBackgroundResource(R.drawable.spinner_animation);
        // The cast requires spinner_animation to be an animation-list drawable. start() begins
        // cycling frames, and nothing here stops it.
        AnimationDrawable frameAnimation = (AnimationDrawable) myImage.getBackground();
        frameAnimation.start();
    }
}
