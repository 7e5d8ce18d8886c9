package com.pellenex.eld.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.pellenex.eld.BuildConfig;
import com.pellenex.eld.util.ImageUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import timber.log.Timber;

/**
 * Bitmap and Base64 conversions, image files, and loading images that need the server's
 * authorization headers.
 */
public class ImageUtils {

    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    private static Picasso authPicasso(Context context, String token) {
        return ImageUtil.buildPicassoAuthDownloader(context, BuildConfig.API_APP_UUID, CLIENT_SECRET, token);
    }

    public static void loadAuthImage(Context context, String token, String url, ImageView imageView, int placeholderRes) {
        loadAuthImage(context, token, url, imageView, placeholderRes, null);
    }

    public static void loadAuthImage(Context context, String token, String url, ImageView imageView, int placeholderRes, Callback callback) {
        authPicasso(context, token).load(url).placeholder(placeholderRes).into(imageView, callback);
    }

    /** Drops the cached copy of url so the next load downloads it again. */
    public static void invalidateAuthImage(Context context, String token, String url) {
        authPicasso(context, token).invalidate(url);
    }

    /** The bitmap as PNG, Base64-encoded on one line (the form the server takes images in). */
    public static String bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Decodes a Base64 image; null when the text is not a decodable image. */
    public static Bitmap byteArrayToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Decodes the image at uri, subsampled so it is not much larger than width x height. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = ImageUtil.calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Timber.e(e, "Could not read image " + uri);
            return null;
        }
    }

    /**
     * Writes the bitmap to folder (under external storage) as name plus the format's extension,
     * e.g. "sign.png".
     */
    public static File saveBitmap(Bitmap bitmap, String folder, String name, Bitmap.CompressFormat format) {
        File file = new File(ImageUtil.createFolder(folder), name + "." + format.name().toLowerCase());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (Exception e) {
            Timber.e(e, "Could not save " + file);
            file.delete();
            return null;
        }
        return file;
    }
}
