/*
 * Drives the money-recognition screen MainActivity in a simulated runtime: each test starts it
 * with a faked preview surface, feeds it JPEG pictures or button clicks, and reads what it speaks.
 * Results are read through Speech.last, so the static speech engine is shut down before each
 * start, and closeScreen destroys the screen after each test. recognise builds one-colour JPEGs
 * and polls until the expected text is spoken.
 */
package cn.org.braretro.starlibliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity money;
    private MySurfaceView preview;

    @Before
    public void startWithSurface() {
        Tts.shutdownTTS();
        // count 1 starts the app as if past its first run.
        app.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        money = controller.get();
        preview = money.findViewById(R.id.preview);
        // Every callback registered on the fake holder is driven as if a 1080x1920 surface had
        // appeared.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, 1080, 1920);
        }
    }

    /** Ends the screen, and with it the preview's picture cycle, so that it speaks into no later test. */
    @After
    public void closeScreen() {
        controller.destroy();
    }

    private static byte[] jpegOf(int color) {
        // A 64x48 bitmap filled with one colour, compressed as JPEG at quality 95.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    /** Hands the picture to the camera callback and waits for the recognition to speak the text. */
    private void recognise(int color, String expected) throws InterruptedException {
        // Called before the picture is handed over.
        Tts.startTTS(app, "");
        preview.mJpegPictureCallback.onPictureTaken(jpegOf(color), null);
        // Polls up to 300 times at 10 ms, about three seconds, before the final assert.
        for (int i = 0; i < 300 && !expected.equals(Speech.last()); i++) {
            Thread.sleep(10);
        }
        assertEquals(expected, Speech.last());
    }

    @Test
    public void picturesAreSavedRecognisedAndSpoken() throws InterruptedException {
        File dir = money.getDir("cascade", Context.MODE_PRIVATE);
        // Recognition init must return 0, and the cascade folder must hold one file per entry in
        // cascade_back_name.
        assertEquals(0, RecognitionProc.moneyRecognitionInit(money.overWriteXMLFile()));
        assertEquals(money.cascade_back_name.length, dir.list().length);

        // A red picture must read as a 100 note, a green one as 50 and a grey one as no note.
        recognise(Color.rgb(200, 40, 50), "当前人民币为100元");
        // The first picture is also saved under external storage as DCIM/Magnifier0.jpg.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Magnifier0.jpg").isFile());
        recognise(Color.rgb(60, 140, 100), "当前人民币为50元");
        recognise(Color.rgb(100, 100, 100), "当前没有人民币");
    }

    @Test
    public void torchPauseAndSettings() throws InterruptedException {
        money.pauseButtonOnClick(null);
        assertEquals("暂停识别", Speech.last());
        // During eight seconds of pause the spoken text must not change.
        Thread.sleep(8000);
        assertEquals("no picture is taken while paused", "暂停识别", Speech.last());
        money.pauseButtonOnClick(null);
        assertEquals("开始识别", Speech.last());
        // The host's camera hands over an empty picture, which holds no note.
        for (int i = 0; i < 500 && "开始识别".equals(Speech.last()); i++) {
            Thread.sleep(10);
        }
        assertEquals("当前没有人民币", Speech.last());

        // The private camera field is read by reflection to check the flash mode directly.
        Camera camera = ReflectionHelpers.getField(preview, "mCamera");
        money.findViewById(R.id.btnFlash).performClick();
        assertEquals(app.getString(R.string.button_torch_on), Speech.last());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        money.findViewById(R.id.btnFlash).performClick();
        assertEquals(app.getString(R.string.button_torch_off), Speech.last());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        money.findViewById(R.id.btnSetting).performClick();
        // The settings button opens the help screen.
        assertEquals(helpActivity.class.getName(), shadowOf(money).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openCvLoadsOnResume() {
        // Setup runs onResume; the test passes only if no toast was shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
