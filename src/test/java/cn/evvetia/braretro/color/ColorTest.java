/*
 * Robolectric tests of the colour camera. They cover naming the centre pixel of a preview frame,
 * choosing the nearest listed colour, and the privacy screen on first start. Each test first shuts
 * down the shared speech engine so no engine state carries over between tests. Frames are built at
 * the shadow camera's preview size and fed through invokePreviewCallback after a button click sets
 * the one-shot callback.
 */
package cn.evvetia.braretro.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.widget.TextView;

import cn.org.braretro.starlibliveapp.Speech;
import cn.org.braretro.starlibliveapp.Tts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ColorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshEngine() {
        Tts.shutdownTTS();
    }

    /** An NV21 frame of the camera's preview size, all of one colour given as Y, U and V. */
    private static byte[] frame(Camera camera, int y, int u, int v) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int pixels = size.width * size.height;
        // NV21 is a full luma plane followed by an interleaved chroma plane half its size, so the
        // frame takes width * height * 3 / 2 bytes.
        byte[] data = new byte[pixels * 3 / 2];
        Arrays.fill(data, 0, pixels, (byte) y);
        for (int i = pixels; i < data.length; i += 2) {
            // NV21 puts V before U in each pair, the order onPreviewFrame reads.
            data[i] = (byte) v;
            data[i + 1] = (byte) u;
        }
        return data;
    }

    @Test
    public void centreColourIsNamedAndSpoken() {
        // A count of 1 skips the privacy screen, which opens only when the count is 0.
        app.getSharedPreferences("color", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        MyCamera colors = Robolectric.buildActivity(MyCamera.class).setup().get();
        Camera camera = ReflectionHelpers.getField(colors, "mCamera");
        TextView result = colors.findViewById(R.id.result);
        // Y, U, V triples that decode to pure red and pure blue. For 76, 85, 255: u = -43 and v =
        // 127, so red = round(76 + 178.05) = 254, green = round(76 + 14.79 - 90.68) = 0 and blue =
        // clamp(-0.2) = 0. For 29, 255, 107: u = 127 and v = -21, so red = clamp(-0.44) = 0, green
        // = round(0.3) = 0 and blue = 254.
        int[][] yuv = {{76, 85, 255}, {29, 255, 107}};
        String[] names = {"红色", "蓝色"};
        for (int i = 0; i < yuv.length; i++) {
            // The click sets a one-shot callback, so it is repeated before each frame.
            colors.findViewById(R.id.action).performClick();
            shadowOf(camera).invokePreviewCallback(frame(camera, yuv[i][0], yuv[i][1], yuv[i][2]));
            assertEquals(names[i], result.getText().toString());
            assertEquals(names[i], Speech.last());
        }
    }

    @Test
    public void nearestListedColourWinsAndTheFirstOfEqualOnes() {
        MyCamera colors = Robolectric.buildActivity(MyCamera.class).setup().get();
        assertEquals("金色", colors.nearestColorName(250, 210, 10));
        // nearestColorName replaces its best only on a strictly smaller distance, so among equally
        // near entries the earliest in the list is returned.
        assertEquals("浅绿色", colors.nearestColorName(0, 255, 255));
    }

    @Test
    public void firstStartShowsPrivacyWhoseButtonsAgreeRefuseAndReturn() {
        // Robolectric gives each test fresh preferences, so the count starts at 0 and this first
        // start opens Color_Privacy.
        MyCamera colors = Robolectric.buildActivity(MyCamera.class).setup().get();
        assertEquals(Color_Privacy.class.getName(), shadowOf(colors).getNextStartedActivity().getComponent().getClassName());
        // The second start sees a count of 1, opens no privacy screen, and raises the count to 2.
        Robolectric.buildActivity(MyCamera.class).setup();
        assertEquals(2, app.getSharedPreferences("color", Context.MODE_PRIVATE).getInt("count", 0));

        Color_Privacy privacy = Robolectric.buildActivity(Color_Privacy.class).setup().get();
        privacy.agreeButtonOnClick(null);
        assertEquals(MyCamera.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        privacy.returnButtonOnClick(null);
        assertTrue(privacy.isFinishing());

        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A shadow task is installed so the test can check that refusing finishes and removes the
        // app's task.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(manager).setAppTasks(Arrays.asList(task));
        Robolectric.buildActivity(Color_Privacy.class).setup().get().disagreeButtonOnClick(null);
        assertTrue(shadowOf(task).isFinishedAndRemoved());
    }
}
