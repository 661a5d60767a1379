/*
 * Checks the main menu's routing in a simulated Android runtime: tapping a row or a button must
 * start the right screen, sometimes only after permission answers are fed back by hand. startMenu
 * seeds the "count" preference before the menu is built, and nextStarted pulls started screens off
 * the activity's queue, skipping permission dialogs. Further tests cover the privacy screen, help,
 * feedback by mail, the speech engine's language and the about screen's version text.
 */
package cn.org.braretro.starlibliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import cn.evvetia.braretro.color.ColorQuestionActivity;
import cn.evvetia.braretro.color.MyCamera;
import cn.evvetia.braretro.magnifiers.MagnifierActivity;
import cn.org.braretro.calendar.pwp.activity.CalendarActivity;
import cn.org.braretro.datenote.NoteEditMainActivity;
import cn.org.braretro.dictionary.CbpDictionary;
import cn.org.braretro.fourday_weather.annoy.fourday_weather.WeatherMainActivity;
import cn.org.braretro.ifacedetector.live.ifacedetector.CameraMainActivity;
import cn.org.braretro.jhmassage.sunteam.massage.MsgMainActivity;
import cn.org.braretro.ocr.tomenter.OcrMainActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The one application every test shares, used to read and write preferences, strings,
     * permissions and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private lifeActivity startMenu(int privacyCount) {
        // commit writes synchronously, so the menu built on the next line already sees the value;
        // 0 stands for a first run, which opens Money_Privacy, and 1 for a run that has passed it.
        app.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", privacyCount).commit();
        return Robolectric.buildActivity(lifeActivity.class).setup().get();
    }

    /** The next screen of the app started, past the system's permission dialogs. */
    private static String nextStarted(Activity activity) {
        // Each getNextStartedActivity call removes one intent from the queue, so a screen can be
        // asserted only once and a later call sees only newer starts.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void tapRow(Activity activity, int id, int position) {
        ListView list = activity.findViewById(id);
        // No row view is passed, and the position doubles as the item id.
        list.performItemClick(null, position, position);
    }

    @Test
    public void rowsWithoutPermissionsOpenTheirFeature() {
        lifeActivity menu = startMenu(1);
        // Null marks rows 1, 4 and 5, which need permissions and are tested below.
        Class<?>[] features = {CalendarActivity.class, null, NoteEditMainActivity.class,
                WeatherMainActivity.class, null, null, CbpDictionary.class};
        for (int row = 0; row < features.length; row++) {
            if (features[row] == null) continue;
            tapRow(menu, R.id.main_layout_id, row);
            assertEquals(features[row].getName(), nextStarted(menu));
        }
        // The menu button is looked up through the window, not through the activity's own
        // findViewById.
        menu.getWindow().findViewById(R.id.menu).performClick();
        assertEquals(helpActivity.class.getName(), nextStarted(menu));
    }

    @Test
    public void storageRowOpensAfterThePermissionAnswer() {
        lifeActivity menu = startMenu(1);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        tapRow(menu, R.id.main_layout_id, 5);
        // Nothing may open before the storage answer arrives.
        assertNull(nextStarted(menu));
        // Request code 7 belongs to row 5; a granted answer must start MsgMainActivity.
        menu.onRequestPermissionsResult(7, storage, granted);
        assertEquals(MsgMainActivity.class.getName(), nextStarted(menu));
    }

    @Test
    public void cameraRowsAskStorageThenCameraThenOpen() {
        lifeActivity menu = startMenu(1);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        tapRow(menu, R.id.main_layout_id, 1);
        // Row 1 asks for the camera directly, with code 11, and no storage step comes first.
        assertEquals(11, shadowOf(menu).getLastRequestedPermission().requestCode);
        assertNull(nextStarted(menu));
        menu.onRequestPermissionsResult(11, new String[]{Manifest.permission.CAMERA}, granted);
        assertEquals(CameraMainActivity.class.getName(), nextStarted(menu));
        // Parallel tables: row 4 first asks storage with code 6, a grant leads to a camera request
        // with code 61, and granting that opens OcrMainActivity; rows 7, 8 and 9 follow the same
        // pattern.
        int[] rows = {4, 7, 8, 9};
        int[] storageCodes = {6, 2, 3, 5};
        int[] cameraCodes = {61, 21, 31, 51};
        Class<?>[] features = {OcrMainActivity.class, MyCamera.class, MagnifierActivity.class, MainActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tapRow(menu, R.id.main_layout_id, rows[i]);
            assertNull(nextStarted(menu));
            menu.onRequestPermissionsResult(storageCodes[i], new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, granted);
            assertEquals(cameraCodes[i], shadowOf(menu).getLastRequestedPermission().requestCode);
            assertNull(nextStarted(menu));
            menu.onRequestPermissionsResult(cameraCodes[i], new String[]{Manifest.permission.CAMERA}, granted);
            assertEquals(features[i].getName(), nextStarted(menu));
        }
        // Once both permissions are held, the same rows must open at once, with no request in
        // between.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        for (int i = 0; i < rows.length; i++) {
            tapRow(menu, R.id.main_layout_id, rows[i]);
            assertEquals(features[i].getName(), nextStarted(menu));
        }
        tapRow(menu, R.id.main_layout_id, 1);
        assertEquals(CameraMainActivity.class.getName(), nextStarted(menu));
    }

    @Test
    public void refusedPermissionOpensNothing() {
        lifeActivity menu = startMenu(1);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Row 9 asks for storage with code 5 and is denied.
        tapRow(menu, R.id.main_layout_id, 9);
        menu.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, denied);
        // The last request is still 5, so after the refusal no camera request (code 51) followed.
        assertEquals(5, shadowOf(menu).getLastRequestedPermission().requestCode);
        assertNull(nextStarted(menu));
        tapRow(menu, R.id.main_layout_id, 1);
        menu.onRequestPermissionsResult(11, new String[]{Manifest.permission.CAMERA}, denied);
        assertNull(nextStarted(menu));
    }

    @Test
    public void firstRunPrivacyAgreeStoresTheCountAndNotifiesTheMenu() {
        lifeActivity menu = startMenu(0);
        // With count 0 the menu opens the privacy screen by itself.
        assertEquals(Money_Privacy.class.getName(), nextStarted(menu));
        // The started intent is not launched automatically, so the privacy screen is built
        // separately.
        Money_Privacy privacy = Robolectric.buildActivity(Money_Privacy.class).setup().get();
        privacy.findViewById(R.id.btn_receive).performClick();
        assertEquals(1, app.getSharedPreferences("count", Context.MODE_PRIVATE).getInt("count", 0));
        // Agreeing must also post RUN_REQUEST_PRIVILEDGE to the handler of the menu that is
        // already open.
        assertTrue(menu.mHandler.hasMessages(lifeActivity.RUN_REQUEST_PRIVILEDGE));
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void privacyRefuseOnlyCloses() {
        startMenu(0);
        Money_Privacy privacy = Robolectric.buildActivity(Money_Privacy.class).setup().get();
        privacy.findViewById(R.id.btn_refuse).performClick();
        // Refusing leaves the count at 0, so the next start shows the privacy screen again.
        assertEquals(0, app.getSharedPreferences("count", Context.MODE_PRIVATE).getInt("count", 0));
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void helpRowsOpenPrivacyFeedbackAndAbout() {
        helpActivity help = Robolectric.buildActivity(helpActivity.class).setup().get();
        // Help rows 0, 1 and 2 open these screens in order.
        Class<?>[] screens = {Money_Privacy.class, ColorQuestionActivity.class, Money_aboutUs.class};
        for (int row = 0; row < screens.length; row++) {
            tapRow(help, R.id.helplist, row);
            assertEquals(screens[row].getName(), nextStarted(help));
        }
    }

    @Test
    public void feedbackGoesOutAsMail() {
        ColorQuestionActivity question = Robolectric.buildActivity(ColorQuestionActivity.class).setup().get();
        ((EditText) question.findViewById(R.id.qustion_text)).setText("放大镜打不开");
        // The feedback text goes into the mail body and the app's question_back string becomes the
        // subject.
        question.findViewById(R.id.request_btn).performClick();
        Intent mail = shadowOf(question).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("放大镜打不开", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.question_back), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void feedbackWithoutNetworkWarnsInstead() {
        // Clearing the active network makes the feedback button take its offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ColorQuestionActivity question = Robolectric.buildActivity(ColorQuestionActivity.class).setup().get();
        question.findViewById(R.id.request_btn).performClick();
        assertNull(shadowOf(question).getNextStartedActivity());
        // The warning is spoken, not mailed: check_network must be the engine's last spoken text.
        assertEquals(app.getString(R.string.check_network),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void speechEngineTurnsToChineseWhenReady() {
        // The engine is static; shutting it down first makes initTTS create a fresh instance,
        // which is then the last one made.
        Tts.shutdownTTS();
        Tts.initTTS(app);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Fakes the engine reporting ready, which must switch the language to Locale.CHINA.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.CHINA, engine.getCurrentLanguage());
    }

    @Test
    public void aboutShowsTheVersionName() {
        Money_aboutUs about = Robolectric.buildActivity(Money_aboutUs.class).setup().get();
        String text = ((android.widget.TextView) about.findViewById(R.id.interval)).getText().toString();
        // The version name 1.0 must sit between the aboutusFront and aboutusBack strings.
        assertEquals(app.getString(R.string.aboutusFront) + "1.0" + app.getString(R.string.aboutusBack), text);
    }
}
