/*
 * Reports how many faces the camera's built-in detector sees in the live preview. The base class
 * opens the camera in onResume and starts the preview when the surface exists. This class
 * registers itself as face listener after that open and starts detection once the preview runs.
 * onFaceDetection keeps the last count and updates view and speech only when it changes.
 */
package cn.org.braretro.ifacedetector.live.ifacedetector;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.TextView;

import cn.org.braretro.starlibliveapp.CameraPreviewActivity;
import cn.org.braretro.starlibliveapp.R;
import cn.org.braretro.starlibliveapp.Tts;

/**
 * Live face detector: the camera's own face detection runs on the preview, and each change in the
 * number of faces is shown and spoken.
 */
public class CameraMainActivity extends CameraPreviewActivity implements Camera.FaceDetectionListener {
    private TextView resultView = null;
    /**
     * -1 can never equal an array length, so the first callback is reported even when it finds no
     * faces.
     */
    private int faceCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreviewContentView(R.layout.face_camera);
        resultView = findViewById(R.id.result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume has just opened a new mCamera, so the listener is set again on each
        // resume.
        mCamera.setFaceDetectionListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        if (mCamera != null) {
            // Detection is started only after super.surfaceCreated has started the preview.
            mCamera.startFaceDetection();
        }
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
