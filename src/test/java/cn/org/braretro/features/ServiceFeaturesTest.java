/*
 * Runs the weather and text-recognition screens against separate Java processes started from
 * source files under stubs/. startService waits for the process's first output line before a
 * screen is built, and @After destroys it. awaitResult pumps the main looper until the background
 * answer lands in the result view, and also checks that the answer was spoken. Each test ends by
 * killing its process and checking the screen's connection-failure message.
 */
package cn.org.braretro.features;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.braretro.fourday_weather.annoy.fourday_weather.WeatherMainActivity;
import cn.org.braretro.ocr.tomenter.OcrMainActivity;
import cn.org.braretro.starlibliveapp.R;
import cn.org.braretro.starlibliveapp.Speech;
import cn.org.braretro.starlibliveapp.Tts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.LocalDate;

/**
 * Weather and text recognition against their stand-ins in stubs/, started as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceFeaturesTest {
    /**
     * Null until startService runs, which is why stopService checks it first.
     */
    private Process service;

    @Before
    public void freshEngine() {
        Tts.shutdownTTS();
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    private void startService(String source) throws IOException {
        // Runs the same JVM as the tests, in single-source-file mode, so no compile step is
        // needed. stderr is merged into stdout so the line read below also catches a startup
        // error.
        service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/" + source)
                .redirectErrorStream(true).start();
        // Blocks until the first output line so that no request reaches the port before the
        // service is up. If the process dies instead, readLine returns null and the test carries
        // on.
        new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
    }

    private void stopServiceNow() throws InterruptedException {
        service.destroy();
        // Waiting for exit ensures the next request fails to connect, rather than racing the
        // shutdown.
        service.waitFor();
    }

    /** Waits for the answer that the screen's background request posts back, then returns it. */
    private static String awaitResult(Activity activity) throws InterruptedException {
        TextView result = activity.findViewById(R.id.result);
        // Cleared first so that an earlier answer is not taken for the new one.
        result.setText("");
        // Polls for up to 1000 × 20 ms = 20 s, idling the main looper each time so posted results
        // are applied. On timeout the text stays empty and the assertion below compares an empty
        // string.
        for (int i = 0; i < 1000 && result.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(result.getText().toString(), Speech.last());
        return result.getText().toString();
    }

    private static String askWeather(WeatherMainActivity weather, String city) throws InterruptedException {
        ((EditText) weather.findViewById(R.id.input)).setText(city);
        weather.findViewById(R.id.action).performClick();
        return awaitResult(weather);
    }

    @Test
    public void weatherShowsFourDaysAndItsMessages() throws Exception {
        startService("WeatherService.java");
        WeatherMainActivity weather = Robolectric.buildActivity(WeatherMainActivity.class).setup().get();
        LocalDate today = LocalDate.now();
        // Expected text: a heading line, then one line per day from today, with dates in
        // LocalDate's yyyy-MM-dd form.
        assertEquals("北京未来四天天气：\n" + today + " 晴 -6到3度\n" + today.plusDays(1) + " 多云 -5到4度\n"
                + today.plusDays(2) + " 小雪 -8到-1度\n" + today.plusDays(3) + " 晴 -9到1度", askWeather(weather, "北京"));
        // For a second city, only the shape is checked: heading plus four days gives 5 lines.
        assertEquals(5, askWeather(weather, "上海").split("\n").length);
        assertEquals("没有找到城市火星", askWeather(weather, "火星"));

        ((EditText) weather.findViewById(R.id.input)).setText(" ");
        // Input of only a space is refused with a toast, before any request.
        weather.findViewById(R.id.action).performClick();
        assertEquals("请输入城市", ShadowToast.getTextOfLatestToast());

        stopServiceNow();
        assertEquals("无法连接天气服务", askWeather(weather, "北京"));
    }

    @Test
    public void picturesTextIsRecognisedShownAndSpoken() throws Exception {
        startService("OcrService.java");
        OcrMainActivity ocr = Robolectric.buildActivity(OcrMainActivity.class).setup().get();
        Camera camera = ReflectionHelpers.getField(ocr, "mCamera");
        Camera.PictureCallback callback = ReflectionHelpers.getField(ocr, "mJpegPictureCallback");

        // The resource image reads HELLO WORLD, and the callback is given the real camera taken
        // from the activity.
        callback.onPictureTaken(Files.readAllBytes(new File("src/test/resources/words.jpg").toPath()), camera);
        assertEquals("HELLO WORLD", awaitResult(ocr));

        Bitmap blank = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        blank.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        callback.onPictureTaken(jpeg.toByteArray(), camera);
        // A plain white picture yields the no-text message rather than an empty result.
        assertEquals("没有识别到文字", awaitResult(ocr));

        stopServiceNow();
        callback.onPictureTaken(jpeg.toByteArray(), camera);
        assertEquals("无法连接文字识别服务", awaitResult(ocr));
    }
}
