/*
 * Shows the primary user's signature image in a row. Binding loads the signature file with an
 * authenticated image request and then makes the image visible. The user is read once when the
 * holder is created, while the install token is read from preferences on every load.
 */
package com.pellenex.eld.inspection.inspectionMode.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.util.image.ImageUtils;
import com.pellenex.eld.webservice.user.User;

public class DriverSignatureHolder extends RecyclerView.ViewHolder {

    Context mContext;
    View mContainer;
    OnItemClickListener mListener;
    User mUser;
    ImageView mSignature;

    public DriverSignatureHolder(final Context context, View itemView, final OnItemClickListener listener) {
        super(itemView);

        mContext = context;
        mContainer = itemView;
        mListener = listener;
        // The user is captured only here, so a reused holder keeps showing the signature of
        // whoever was primary when it was built.
        mUser = User.getPrimaryUser();

        mSignature = (ImageView) itemView.findViewById(R.id.signature);
    }

    public void bindItem(final int position, final LineItem item) {
        loadSignature();
    }

    private void loadSignature() {
        String token = GeneralPrefManager.getDefault(mContext).getString("key_install_token").getOr("");

        // With no user or an invalid signature nothing is changed, so the image keeps whatever
        // visibility and content the layout or an earlier bind left. The request path is the
        // service base joined with the file path from the person record.
        if (mUser != null && mUser.getPerson().isValidSignature()) {
            String path = "https://ws.logbook-service.example/"+mUser.getPerson().getSignatureFileUrl();
            ImageUtils.loadAuthImage(mContext, token, path, mSignature, R.drawable.float_point);
            mSignature.setVisibility(View.VISIBLE);
        }
    }


}
