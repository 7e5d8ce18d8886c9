/*
 * Fills AccessDongleActivity's button, image and spinner fields by looking up each view id and
 * type under a root view, and sets them to null on unbind. ButterKnife.bind in the activity's
 * onCreate is what causes these fields to be set before initUI uses them.
 */
package com.pellenex.eld.authentication.dongle.access;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellenex.eld.R;

public class AccessDongleActivity_ViewBinding implements Unbinder {

    private AccessDongleActivity target;

    public AccessDongleActivity_ViewBinding(AccessDongleActivity target) {
        // With only the activity given, the window's decor view is used as the root for every
        // lookup.
        this(target, target.getWindow().getDecorView());
    }

    public AccessDongleActivity_ViewBinding(AccessDongleActivity target, View source) {
        this.target = target;

        target.mButtonConnect = Utils.findRequiredViewAsType(source, R.id.connect, "field 'mButtonConnect'", Button.class);
        target.mButtonPair = Utils.findRequiredViewAsType(source, R.id.pair, "field 'mButtonPair'", Button.class);
        target.mImageTop = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageTop'", ImageView.class);
        target.mQrCode = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'mQrCode'", ImageView.class);
        target.mSpinnerDongle = Utils.findRequiredViewAsType(source, R.id.spinner_dongle, "field 'mSpinnerDongle'", Spinner.class);
    }

    @Override
    public void unbind() {
        AccessDongleActivity target = this.target;
        // target is cleared after the first unbind, so a second unbind throws instead of nulling
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mButtonConnect = null;
        target.mButtonPair = null;
        target.mImageTop = null;
        target.mQrCode = null;
        target.mSpinnerDongle = null;
    }
}
