/*
 * Drives the scanner end to end: MainActivity's page bridge starts QRCodeActivity, the camera
 * permission is granted, and built preview frames go through the shadow camera's preview callback.
 */
package com.elnolin.app.elnolin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class QRCodeActivityTest extends ActivityTesting {

    /** A preview frame (NV21) of the camera's preview size; it shows a QR code of text, or nothing when text is null */
    static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full Y plane plus half as many chroma bytes; e.g. 640x480 gives 640*480*3/2 =
        // 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All 255 makes the Y plane white, and only the Y plane is darkened below, which is all
        // the decoder reads.
        java.util.Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // The code is scaled to the full preview size; each dark module sets that pixel's Y
            // byte to 0.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
            for (int y = 0; y < size.height; y++)
                for (int x = 0; x < size.width; x++)
                    if (code.get(x, y)) frame[y * size.width + x] = 0;
        }
        return frame;
    }

    @Test
    public void scannedShopPageOpensInTheShop() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ((MainActivity.JsInteration) shadowOf(webView(main)).getJavascriptInterface("elnolin")).qrcode();
        shadowOf(Looper.getMainLooper()).idle();
        // Granted before the scanner starts, so its onResume opens the camera instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeActivity scanner = next(main, QRCodeActivity.class);
        // The private camera field is read so frames reach the same Camera the activity opened.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");

        // A blank frame decodes to nothing, so the scanner stays open.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertFalse(scanner.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame(camera, "http://app.shopsite.example/shop?hash=5"));
        assertTrue(scanner.isFinishing());
        assertEquals(HOME + "shop?hash=5", shadowOf(webView(main)).getLastLoadedUrl());
    }
}
