/*
 * Assigns the camera_view SurfaceView from the layout to QRCodeActivity.mySurfaceView and throws
 * if the view is absent. unbind clears both the field and the stored target.
 */
package com.pellenex.eld.qrcode;

import android.view.SurfaceView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class QRCodeActivity_ViewBinding implements Unbinder {
  private QRCodeActivity target;

  public QRCodeActivity_ViewBinding(QRCodeActivity target) {
    // This constructor looks up views from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public QRCodeActivity_ViewBinding(QRCodeActivity target, View source) {
    this.target = target;
    target.mySurfaceView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mySurfaceView'", SurfaceView.class);
  }

  @Override
  public void unbind() {
    QRCodeActivity target = this.target;
    // A second unbind throws because the target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mySurfaceView = null;
  }
}
