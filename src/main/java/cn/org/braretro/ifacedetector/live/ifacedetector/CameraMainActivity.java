package cn.org.braretro.ifacedetector.live.ifacedetector;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import cn.org.braretro.starlibliveapp.R;
import cn.org.braretro.starlibliveapp.Tts;

import java.io.IOException;

/**
 * Live face detector: the camera's own face detection runs on the preview, and each change in the
 * number of faces is shown and spoken.
 */
public class CameraMainActivity extends Activity implements SurfaceHolder.Callback, Camera.FaceDetectionListener {
    private static final String TAG = "CameraMainActivity";
    private Camera mCamera = null;
    private TextView resultView = null;
    private int faceCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_camera);
        Tts.initTTS(this);
        resultView = (TextView) findViewById(R.id.result);
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = Camera.open();
        mCamera.setDisplayOrientation(90);
        mCamera.setFaceDetectionListener(this);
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
        mCamera.startFaceDetection();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        if (faces.length == faceCount) return;
        faceCount = faces.length;
        String text = faceCount == 0 ? "没有检测到人脸" : "检测到" + faceCount + "张人脸";
        resultView.setText(text);
        Tts.startTTS(this, text);
    }
}
