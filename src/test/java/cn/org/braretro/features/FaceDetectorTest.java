/*
 * Checks that the face detection screen speaks the face count only when it changes, and releases
 * its camera on pause. The surface is created by calling the preview holder's callbacks directly,
 * which starts the preview, and detection results are then fed to the listener read from the
 * shadow camera's private mFaceListener field.
 */
package cn.org.braretro.features;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.org.braretro.ifacedetector.live.ifacedetector.CameraMainActivity;
import cn.org.braretro.starlibliveapp.R;
import cn.org.braretro.starlibliveapp.Speech;
import cn.org.braretro.starlibliveapp.Tts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {

    @Test
    public void eachChangeInTheFaceCountIsSpokenOnce() {
        Tts.shutdownTTS();
        ActivityController<CameraMainActivity> controller = Robolectric.buildActivity(CameraMainActivity.class).setup();
        CameraMainActivity detector = controller.get();
        Camera camera = ReflectionHelpers.getField(detector, "mCamera");
        SurfaceView preview = detector.findViewById(R.id.camera_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertEquals(true, shadowOf(camera).isPreviewing());
        Camera.FaceDetectionListener listener = ReflectionHelpers.getField(camera, "mFaceListener");

        // The count 2 repeats, so the second report is expected to say nothing; after that, 1 and
        // 0 each produce their own sentence.
        int[] counts = {2, 2, 1, 0};
        String[] spoken = {"检测到2张人脸", "", "检测到1张人脸", "没有检测到人脸"};
        for (int i = 0; i < counts.length; i++) {
            // Speaking an empty string before each report leaves Speech.last() empty unless the
            // listener speaks, which is how no speech shows as "".
            Tts.startTTS(detector, "");
            // The array holds only null entries; the test relies on its length alone.
            listener.onFaceDetection(new Camera.Face[counts[i]], camera);
            assertEquals(spoken[i], Speech.last());
        }
        controller.pause();
        // Pausing the activity releases the camera.
        assertEquals(true, shadowOf(camera).isReleased());
    }
}
