package cn.org.braretro.starlibliveapp;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * A screen with a camera preview: the camera is open while the screen is in front, and shows its
 * preview on the layout's SurfaceView camera_preview once that surface exists.
 */
public abstract class CameraPreviewActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreviewActivity";
    protected Camera mCamera = null;

    /**
     * Sets the layout, which holds camera_preview, and starts the speech engine.
     */
    protected void setPreviewContentView(int layoutId) {
        setContentView(layoutId);
        Tts.initTTS(this);
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = Camera.open();
        mCamera.setDisplayOrientation(90);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay", e);
        }
        mCamera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
