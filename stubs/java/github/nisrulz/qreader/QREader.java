// Stand-in for github.nisrulz.qreader.QREader (the QREader library is not served). It runs the
// chosen camera's preview on the SurfaceView once its surface exists, decodes QR codes in the
// preview frames with ZXing (com.google.zxing:core) on a worker thread, one frame at a time, and
// hands each decoded text to the listener. A width and height above 0 pick the nearest preview
// size; 0 keeps the camera's own.
package github.nisrulz.qreader;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class QREader {

    public static final int BACK_CAM = Camera.CameraInfo.CAMERA_FACING_BACK;

    private final QRDataListener listener;
    private final int facing, width, height;
    private final boolean autofocus;
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder holder;
    private Camera camera;
    private volatile boolean decoding;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            stop();
        }
    };

    private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] frame, Camera previewCamera) {
            if (decoding) return;
            decoding = true;
            final Camera.Size size = previewCamera.getParameters().getPreviewSize();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String text = decode(frame, size.width, size.height);
                    decoding = false;
                    if (text != null) listener.onDetected(text);
                }
            }, "QREader").start();
        }
    };

    private QREader(Builder builder) {
        listener = builder.listener;
        facing = builder.facing;
        width = builder.width;
        height = builder.height;
        autofocus = builder.autofocus;
    }

    public void initAndStart(SurfaceView surfaceView) {
        holder = surfaceView.getHolder();
        holder.addCallback(surfaceCallback);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            start();
        }
    }

    public void releaseAndCleanup() {
        stop();
        if (holder != null) holder.removeCallback(surfaceCallback);
    }

    private void start() {
        if (camera != null) return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != facing) continue;
            try {
                camera = Camera.open(id);
                configure(camera.getParameters());
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(frameCallback);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                Timber.e(e, "QREader: camera %d could not start", id);
                stop();
            }
        }
    }

    private void configure(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (autofocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (width > 0 && height > 0 && sizes != null && !sizes.isEmpty()) {
            Camera.Size best = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (Math.abs(size.width - width) + Math.abs(size.height - height)
                        < Math.abs(best.width - width) + Math.abs(best.height - height)) best = size;
            }
            parameters.setPreviewSize(best.width, best.height);
        }
        camera.setParameters(parameters);
    }

    private void stop() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** The luminance plane of an NV21 preview frame is its first width * height bytes. */
    private String decode(byte[] frame, int frameWidth, int frameHeight) {
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    frame, frameWidth, frameHeight, 0, 0, frameWidth, frameHeight, false)))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    public static class Builder {

        private final QRDataListener listener;
        private int facing = BACK_CAM, width, height;
        private boolean autofocus;

        public Builder(Context context, SurfaceView surfaceView, QRDataListener listener) {
            this.listener = listener;
        }

        public Builder facing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder enableAutofocus(boolean autofocus) {
            this.autofocus = autofocus;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public QREader build() {
            return new QREader(this);
        }
    }
}
