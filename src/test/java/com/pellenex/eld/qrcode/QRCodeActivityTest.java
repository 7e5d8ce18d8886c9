/*
 * Runs the QR scanner screen against a shadowed camera. The OpenedCamera shadow records the camera
 * the activity opens so the test can inject a preview frame. The test drives the surface
 * callbacks, then builds an NV21 frame whose luminance plane draws a QR code and waits until the
 * activity finishes with the decoded text as its result. A second test checks that, without camera
 * permission, no surface callbacks are registered and no camera is opened. setUp registers one
 * back-facing camera and clears the recorded camera before each test.
 */
package com.pellenex.eld.qrcode;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellenex.eld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QRCodeActivityTest.OpenedCamera.class)
public class QRCodeActivityTest {

    /** Keeps the camera the app opens, so the test can feed it preview frames. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * The camera returned by the latest open call, or null when none was opened since setUp.
         */
        static Camera last;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to the stock shadow so preview and release keep working, and keeps the
            // result for the test.
            return last = ShadowCamera.open(cameraId);
        }
    }

    @Before
    public void setUp() {
        // Static, so it is cleared here; otherwise the permission test could see a camera opened
        // in another test.
        OpenedCamera.last = null;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as the back camera so the activity has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void scannedDongleCodeIsReturnedAsName() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QRCodeActivity> controller = Robolectric.buildActivity(QRCodeActivity.class).setup();
        QRCodeActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.camera_view);
        // Calls surfaceCreated on a copy of the callback list, so the loop stays valid if a
        // callback adds or removes callbacks while it runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        Camera camera = OpenedCamera.last;
        assertTrue(shadowOf(camera).isPreviewing());

        // an NV21 preview frame showing the code: luminance plane, then neutral chroma
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the full preview size, so each matrix cell maps to exactly one
        // frame pixel.
        BitMatrix code = new QRCodeWriter().encode("ELD-4F21", BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 takes width × height luminance bytes plus half that again for chroma; a 640×480
        // preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral chroma value; the luminance bytes are overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luminance 0 and light ones 255, so the decoder sees full
                // contrast.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Polls up to 100 times at 20 ms, about 2 seconds, idling the main looper each time so
        // that work posted there can finish the activity.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ELD-4F21", shadowOf(activity).getResultIntent().getStringExtra("name"));
        // Pausing the activity must release the camera.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void withoutCameraPermissionNoCameraIsOpened() {
        // With the permission denied the activity must stay open, register no surface callbacks
        // and never open a camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        SurfaceView surface = activity.findViewById(R.id.camera_view);
        assertTrue(shadowOf(surface).getFakeSurfaceHolder().getCallbacks().isEmpty());
        assertNull(OpenedCamera.last);
        assertFalse(activity.isFinishing());
    }
}
