/*
 * Scans a QR code from the camera preview and hands its text on. The camera is opened in onResume
 * and released in onPause, while the SurfaceHolder comes and goes through the surface callbacks.
 * startPreview is called from both sides and only starts once both are present, whichever arrives
 * first. Each preview frame is decoded with ZXing; the first frame holding a QR code posts its
 * text as a Url event and finishes the activity.
 */
package com.elnolin.app.elnolin.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elnolin.app.elnolin.R;
import com.elnolin.app.elnolin.model.Url;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 扫码：相机预览，读到二维码后打开它的链接
 */
public class QRCodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without camera permission it asks for it and leaves the camera closed for now.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        camera = Camera.open();
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is cancelled, counts as a denial and closes
        // the scanner.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    void startPreview() {
        // Whichever of onResume and surfaceCreated runs first returns here; the second one starts
        // the preview.
        if (camera == null || holder == null) {
            return;
        }
        try {
            // If the display can't be attached, the preview is not started and no frames arrive.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            return;
        }
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so no frame reaches onPreviewFrame for a
            // released camera; nulling camera makes startPreview and a later onPause skip it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only luminance is read: the source takes the first width*height bytes, the Y plane of an
        // NV21 frame, cropped to the full size and not mirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The test scanning a shop link expects MainActivity to load it with its host replaced
            // by the home address.
            EventBus.getDefault().post(new Url(result.getText()));
            finish();
        } catch (ReaderException e) {
            // 这一帧里没有二维码，继续扫
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping the holder makes startPreview return early until a new surface is created.
        this.holder = null;
    }
}
