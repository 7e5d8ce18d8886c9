/*
 * Binds the signature row of the register list in one of two modes chosen at construction. In user
 * mode it shows the primary user's signature, fetched with the install token and cached by URL in
 * a static map shared by all holders. In mechanic mode it reads an unknown mechanic's signature
 * from a file whose path is kept in preferences. Taps on the image or the button go to
 * OnSignatureListener, and in user mode a tap also evicts the cached bitmap so the next bind
 * downloads the signature again. In mechanic mode a successful load is also encoded and stored on
 * the inspection, which must then be a ReviewInspection.
 */
package com.pellenex.eld.dvir.register.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.ImageUtil;
import com.pellenex.eld.util.image.ImageUtils;
import com.pellenex.eld.webservice.dvir.register.BaseInspection;
import com.pellenex.eld.webservice.dvir.register.ReviewInspection;
import com.pellenex.eld.webservice.user.User;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SignatureHolder extends RecyclerView.ViewHolder {

    Context mContext;
    View mContainer;
    ImageView mImageViewSignature;
    Button mButtonSignature;
    OnSignatureListener mListener;
    BaseInspection mInspection;
    /**
     * Static cache from full signature URL to decoded bitmap, shared by every SignatureHolder for
     * the life of the process. loadSignature adds an entry on a successful download, and the click
     * handlers remove it.
     */
    public static Map<String, Bitmap> mMapImage = new HashMap<>();

    /**
     * Fixed per holder: true selects the mechanic flow for both clicks and loading, false the
     * primary-user flow.
     */
    boolean mIsUnknownMechanic;

    public SignatureHolder(Context context, View itemView, boolean isUnknownMechanic, OnSignatureListener listener) {
        super(itemView);
        mContext = context;
        mContainer = itemView;
        mListener = listener;

        mIsUnknownMechanic = isUnknownMechanic;
        
        mImageViewSignature = itemView.findViewById(R.id.signature);
        mButtonSignature = itemView.findViewById(R.id.button_signature);
    }

    public void bindItem(int position, LineItem baseLineItem, BaseInspection inspection, User user) {
        mInspection = inspection;

        // The cache key built in these handlers must match the one in loadSignature: the same
        // prefix plus the person's signature file URL.
        mButtonSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsUnknownMechanic) {
                    mListener.onAddMechanicSignature();
                } else {
                    mListener.onAddSignature();
                    // Eviction runs after the listener is notified, so the replaced signature is
                    // not served from the cache on the next bind. A null user or an invalid
                    // signature skips eviction.
                    if (user != null && user.getPerson().isValidSignature()) {
                        String imagemSinatureUrl = "https://ws.eld-service.example/" + user.getPerson().getSignatureFileUrl();
                        if (mMapImage.containsKey(imagemSinatureUrl)) {
                            mMapImage.remove(imagemSinatureUrl);
                        }
                    }
                }
            }
        });

        // Same behaviour as the button, so either control starts adding or changing a signature.
        mImageViewSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsUnknownMechanic) {
                    mListener.onAddMechanicSignature();
                } else {
                    mListener.onAddSignature();
                    //remove imagem do mapa se esta na ista
                    if (user != null && user.getPerson().isValidSignature()) {
                        String imagemSinatureUrl = "https://ws.eld-service.example/" + user.getPerson().getSignatureFileUrl();
                        if (mMapImage.containsKey(imagemSinatureUrl)) {
                            mMapImage.remove(imagemSinatureUrl);
                        }
                    }
                }
            }
        });

        if (!mIsUnknownMechanic) {
            loadSignature();
        } else {
            GeneralPrefManager manager = GeneralPrefManager.getDefault(mContext);
            // An unset preference becomes an empty path, which is treated below like a file that
            // does not exist.
            String filename = manager.getString("key_unknown_mechanic_signature_file").getOr("");
            File file = new File(filename);

            // With no usable file the image is hidden and the button offers to add a mechanic
            // signature; otherwise the image is shown and the button offers to change it.
            if (filename.isEmpty() || !file.exists()) {
                mImageViewSignature.setVisibility(View.GONE);
                mButtonSignature.setText(R.string.add_mechanic_signature);
            } else {
                mImageViewSignature.setVisibility(View.VISIBLE);
                mButtonSignature.setText(R.string.change_mechanic_signature);

                Picasso picasso = ImageUtil.buildPicasso(mContext);
                //loadMechanicSignature
                RequestCreator crator = picasso.load(file);
                // On success the loaded drawable is cast to BitmapDrawable. Its bitmap is
                // converted by ImageUtils.bitmapToByteArray and stored on the inspection, which is
                // cast to ReviewInspection. onError does nothing.
                crator.into(mImageViewSignature, new Callback() {
                    @Override
                    public void onSuccess() {
                        Bitmap bitmap = ((BitmapDrawable) mImageViewSignature.getDrawable()).getBitmap();
                        String byteArraySignature = ImageUtils.bitmapToByteArray(bitmap);
                        ((ReviewInspection) mInspection).setFieldUnknowMechanicSignature(byteArraySignature);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }

    }

    /**
     * Shows the primary user's signature when the person has a valid one. A cached bitmap is set
     * directly; otherwise the image is downloaded with the install token and a placeholder
     * drawable, then cached on success. With no user or no valid signature, the image is hidden
     * and the button offers to add one.
     */
    private void loadSignature() {
        GeneralPrefManager manager = GeneralPrefManager.getDefault(mContext);
        String token = manager.getString("key_install_token").getOr("");
        User user = User.getPrimaryUser();

        if (user != null && user.getPerson().isValidSignature()) {
            final String imagemSinatureUrl = "https://ws.eld-service.example/" + user.getPerson().getSignatureFileUrl();

            if (mMapImage.containsKey(imagemSinatureUrl)) {
                mImageViewSignature.setImageBitmap(mMapImage.get(imagemSinatureUrl));
            } else {
                ImageUtils.loadAuthImage(mContext, token, imagemSinatureUrl, mImageViewSignature, R.drawable.float_point, new Callback() {
                    @Override
                    public void onSuccess() {
                        Bitmap bitmap = ((BitmapDrawable) mImageViewSignature.getDrawable()).getBitmap();
                        mMapImage.put(imagemSinatureUrl, bitmap);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

            // Visibility and button text are set right away, before an uncached download has
            // finished.
            mImageViewSignature.setVisibility(View.VISIBLE);
            mButtonSignature.setText(R.string.change_signature);
        } else {
            mImageViewSignature.setVisibility(View.GONE);
            mButtonSignature.setText(R.string.add_signature);
        }
    }

    /**
     * Callbacks that start signature capture; which one fires depends on the holder's mechanic
     * flag.
     */
    public interface OnSignatureListener {
        void onAddSignature();

        void onAddMechanicSignature();
    }
}
