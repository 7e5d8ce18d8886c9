/*
 * Gathers static bitmap, file-path and image-loader helpers. configBitmapFactory decodes a file in
 * two passes: a bounds-only pass feeds calculateInSampleSize, then bitmapRotation decodes at that
 * sample size and rotates by EXIF orientation. resizeAndCutBitmap and getBitmapCanvasCircle
 * produce square and circular derivatives of an existing bitmap. getPath and getRealPathFromURI
 * turn media content URIs into file paths. The two Picasso builders each cache one instance in a
 * static field, so the first call's arguments decide the instance every later call gets.
 */
package com.pellenex.eld.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.pellenex.eld.base.BaseInteractorImpl;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import timber.log.Timber;

public class ImageUtil {

    /**
     * The folder is created with any missing parents under external storage. The File is returned
     * even when it does not exist or creation failed, since errors are only logged.
     */
    public static File createFolder(String folder){
        File f = new File(Environment.getExternalStorageDirectory() + "/" + folder);
        try {
            if (!f.exists()) f.mkdirs();
        } catch (Exception e) {
            Timber.e("Erro ao criar pasta " + e.getMessage());
        }
        return f;
    }

    /**
     * Reads the MediaStore DATA column of the first row, and returns null only when the query
     * gives no cursor.
     */
    public static String getPath(Uri uri, Context context) {
        // try to retrieve the image from the media store first
        // this will only work for images selected from gallery
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null){
            try {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Crops a centered square whose side is the shorter edge, then scales it without filtering.
     * For a 400x300 source, col0 = 200 - 150 = 50, so a 300x300 square is taken from x=50. The
     * original is recycled, so callers must not use bitmapOrg afterwards.
     */
    public static Bitmap resizeAndCutBitmap(Bitmap bitmapOrg, int newWidth, int newHeight) {
        Bitmap rzdBitmap;
        if ((bitmapOrg.getWidth()) >= (bitmapOrg.getHeight())) {
            int col0 = (bitmapOrg.getWidth() / 2) - (bitmapOrg.getHeight() / 2);
            rzdBitmap = Bitmap.createBitmap(bitmapOrg, col0, 0, bitmapOrg.getHeight(), bitmapOrg.getHeight());
        } else {
            int row0 = (bitmapOrg.getHeight() / 2) - (bitmapOrg.getWidth() / 2);
            rzdBitmap = Bitmap.createBitmap(bitmapOrg, 0, row0, bitmapOrg.getWidth(), bitmapOrg.getWidth());
        }
        bitmapOrg.recycle();
        rzdBitmap = Bitmap.createScaledBitmap(rzdBitmap, newWidth, newHeight, false);
        return rzdBitmap;
    }

    /**
     * Returns 1 when the image already fits; otherwise it doubles the factor while both halved
     * dimensions divided by it still exceed the request, so the result is a power of two. For
     * 4000x3000 and a 500x500 request, halves are 2000x1500: 1 to 2, then 2 to 4, and 500 > 500
     * fails, so 4 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * inJustDecodeBounds must be true for the first decode, so that only outWidth and outHeight
     * are filled. It is cleared before bitmapRotation does the real decode with the computed
     * sample size. RGB_565 uses two bytes per pixel, with no alpha.
     */
    public static Bitmap configBitmapFactory(String pathImage, int reqWidth, int reqHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inScaled = false;
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathImage, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options,  reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return bitmapRotation(pathImage, options);
    }

    /**
     * EXIF orientations other than the three rotations, such as mirrored ones, leave the angle at
     * 0. Any exception, including the one thrown when decoding yields no bitmap, makes the method
     * return null.
     */
    public static Bitmap bitmapRotation(String pathImage, BitmapFactory.Options options){
        try{
            int rotationGraus = 0;
            Bitmap bitmap = BitmapFactory.decodeFile(pathImage, options);
            ExifInterface exif = new ExifInterface(pathImage);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotationGraus = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationGraus = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationGraus = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationGraus = 270;
                    break;
                default:
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.preRotate(rotationGraus);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        }catch(Exception ex){
            return null;
        }
    }

    /**
     * The thumbnail is center-cropped to width x height and used as a clamped shader, and an oval
     * filling the whole rect is drawn onto a transparent ARGB_8888 bitmap. Pixels outside the oval
     * stay transparent, and unequal sizes give an ellipse.
     */
    public static Bitmap getBitmapCanvasCircle(Bitmap bitmap, int width, int height) {

        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        Bitmap circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        BitmapShader shader = new BitmapShader (thumbnail,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setShader(shader);
        Rect rect = new Rect(0,0, width, height);
        RectF rectF = new RectF();
        rectF.set(rect);
        canvas.drawOval(rectF, paint);
        return circleBitmap;
    }

    public static String getRealPathFromURI(Context context, Uri contentUri)
            throws UnsupportedEncodingException {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = ((Activity) context).managedQuery(contentUri, proj, null,
                null, null);
        String result = cursor == null ? contentUri.toString() : null;

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }

        if (result.startsWith("file://"))
            result = result.substring(7);

        String decodedPath = URLDecoder.decode(result, "UTF-8");
        return decodedPath;
    }

    private static Picasso picassoAuth;

    /**
     * Once built, the cached instance is returned whatever appId, appKey or authCode are passed
     * later. Every request it makes gets a Basic Authorization header from appId and appKey plus a
     * token-x header carrying authCode. Debug indicators and logging are enabled on it.
     */
    public static Picasso buildPicassoAuthDownloader(Context context, final String appId, final String appKey, final String authCode) {

        if (picassoAuth != null) {
            return picassoAuth;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        String credential = Credentials.basic(appId, appKey);
                        return chain.proceed(chain.request().newBuilder()
                                .url(BaseInteractorImpl.serverUrl(chain.request().url()))
                                .header("Authorization", credential)
                                .header("token-x", authCode)
                                .build());
                    }
                })
                .build();
        picassoAuth = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(client))
                .indicatorsEnabled(true)
                .loggingEnabled(true)
                .build();
        return picassoAuth;
    }

    private static Picasso picasso;
    /**
     * The unauthenticated instance is cached separately from picassoAuth, so the two never share a
     * downloader.
     */
    public static Picasso buildPicasso(Context context){

        if (picasso != null){
            return picasso;
        }

        picasso = new Picasso.Builder(context).build();
        return picasso;
    }

}
