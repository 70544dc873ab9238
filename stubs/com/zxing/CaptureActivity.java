package com.zxing;

import ak.im.LayoutRes2;
import ak.im.ui.activity.ActivitySupport;
import app.im.ResourceIds;
import event.ScanResultDismissEvent;
import im.utils.AkeyChatUtils;
import im.utils.Log;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Stands in for the QR scanner screen of an outside scanning module (com.zxing), written from the
 * app's callers (AkeyChatUtils: started with a purpose, tested with instanceof, its IBaseActivity
 * handed to handleQRCode). QR code scanner: shows the back camera, decodes preview frames with
 * ZXing on a worker thread and hands the first code read to the app's QR handling. Scanning pauses
 * while that result is handled and goes on when its dialog is dismissed (ScanResultDismissEvent).
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends ActivitySupport implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";

    private Camera camera;
    private SurfaceView preview;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private volatile boolean decoding;
    private volatile boolean paused;
    private ObjectAnimator scanLineAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_capture);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        preview = findViewById(ResourceIds.capture_preview);
        preview.getHolder().addCallback(this);
        View cropView = findViewById(ResourceIds.capture_crop_view);
        View scanLine = findViewById(ResourceIds.capture_scan_line);
        cropView.post(() -> {
            scanLineAnimator = ObjectAnimator.ofFloat(scanLine, "translationY", 0f, cropView.getHeight() - scanLine.getHeight());
            scanLineAnimator.setDuration(2000);
            scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanLineAnimator.setRepeatMode(ValueAnimator.REVERSE);
            scanLineAnimator.start();
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (preview.getHolder().getSurface() != null && preview.getHolder().getSurface().isValid()) {
            openCamera(preview.getHolder());
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quitSafely();
            decodeThread = null;
            decodeHandler = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (scanLineAnimator != null) {
            scanLineAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (decodeHandler != null) {
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                Log.w(TAG, "no back camera");
                return;
            }
            camera.setDisplayOrientation(90);
            Camera.Parameters params = camera.getParameters();
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.w(TAG, "camera not opened: " + e.getMessage());
            closeCamera();
        }
    }

    private void closeCamera() {
        Camera c = camera;
        camera = null;
        if (c != null) {
            c.setPreviewCallback(null);
            c.stopPreview();
            c.release();
        }
    }

    /** Frames are decoded one at a time; frames arriving meanwhile are dropped. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Handler handler = decodeHandler;
        if (paused || decoding || handler == null || cam == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        decoding = true;
        handler.post(() -> decode(data, size.width, size.height));
    }

    private void decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            paused = true;
            runOnUiThread(() -> onScanned(result.getText()));
        } catch (Exception notFound) {
            // No code in this frame.
        } finally {
            reader.reset();
            decoding = false;
        }
    }

    private void onScanned(String text) {
        Log.i(TAG, "scanned a code for purpose " + getIntent().getStringExtra("purpose"));
        AkeyChatUtils.handleQRCode(text, getIBaseActivity());
    }

    /** The dialog about the last result was closed: scan again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanResultDismissEvent event) {
        paused = false;
    }
}
