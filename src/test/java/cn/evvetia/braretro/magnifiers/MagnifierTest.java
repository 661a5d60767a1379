/*
 * Exercises the magnifier screen under Robolectric, checking what it speaks, shows and saves for
 * zoom, brightness, torch, capture, permission answers, first start and a camera disabled by
 * device policy. Robolectric never creates a real surface, so the surface helper calls the preview
 * holder's registered callbacks directly, and the activity only previews after surfaceCreated.
 * Tests read the private camera through the reflected field mCameraDevice and check speech through
 * Speech.last(). Because of that, the speech engine is shut down before every test, and
 * startMagnifier must finish configuring the camera before it creates the surface.
 */
package cn.evvetia.braretro.magnifiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import cn.org.braretro.starlibliveapp.Money_Privacy;
import cn.org.braretro.starlibliveapp.Speech;
import cn.org.braretro.starlibliveapp.Tts;
import cn.org.braretro.starlibliveapp.helpActivity;
import cn.org.braretro.starlibliveapp.lifeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MagnifierTest {
    /**
     * The Robolectric application shared by all tests here; permissions granted or denied on it
     * apply to every activity built afterwards.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantCameraAndStorage() {
        // Shuts the speech engine down first, whatever the previous test left running, so
        // Speech.last() assertions start from the same state.
        Tts.shutdownTTS();
        // Granting both permissions up front lets setup() open the camera without a permission
        // round trip; onlyTheCamerasAnswerDecidesThePreview overrides this with denyPermissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a camera with id 0 so the shadow camera layer has one to report when the
        // activity opens it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** A magnifier after its first start, with a zooming, torch-capable camera and its surface created. */
    private MagnifierActivity startMagnifier(int maxZoom) {
        // Count 1 in the magnifier's own preferences skips the help screen that a fresh start
        // opens (see firstStartOpensTheHelpMenu...), so getNextStartedActivity stays free for
        // later assertions such as the picture intent.
        app.getSharedPreferences("magnifier", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        MagnifierActivity magnifier = Robolectric.buildActivity(MagnifierActivity.class).setup().get();
        Camera camera = ReflectionHelpers.getField(magnifier, "mCameraDevice");
        Camera.Parameters parameters = camera.getParameters();
        // These keys are written straight into the shadow camera's parameters: max-zoom caps the
        // zoom steps and the torch entry in flash-mode-values gives the flash button a mode to
        // switch to.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", maxZoom);
        parameters.set("flash-mode", "off");
        parameters.set("flash-mode-values", "off,torch");
        camera.setParameters(parameters);
        // The surface is created last, after the parameters are in place, because that callback is
        // what starts the preview.
        surface(magnifier, true);
        return magnifier;
    }

    /**
     * Calls every callback registered on the fake holder with either surfaceCreated or
     * surfaceDestroyed, standing in for the window system.
     */
    private static void surface(MagnifierActivity magnifier, boolean created) {
        SurfaceView preview = magnifier.findViewById(R.id.preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            if (created) callback.surfaceCreated(preview.getHolder());
            else callback.surfaceDestroyed(preview.getHolder());
        }
    }

    @Test
    public void zoomSpeaksEachStepAndItsLimits() {
        // With max-zoom 40, each press doubles the zoom: 2, 4, 8, 16, 32. The sixth press reports
        // 32 as the maximum, not 40, so the screen's own ceiling of 32 applies whenever the camera
        // allows more. Zoom out halves 32 to 16, restore returns to 1, and zooming out at 1
        // reports the minimum.
        MagnifierActivity magnifier = startMagnifier(40);
        for (int zoom = 2; zoom <= 32; zoom *= 2) {
            magnifier.zoomInButtonOnClick(null);
            assertEquals(zoom + "倍", Speech.last());
        }
        magnifier.zoomInButtonOnClick(null);
        assertEquals("已放大至最大32倍", Speech.last());
        magnifier.zoomOutButtonOnClick(null);
        assertEquals("16倍", Speech.last());
        magnifier.zoomRestoreButtonOnClick(null);
        assertEquals("重置至1倍", Speech.last());
        magnifier.zoomOutButtonOnClick(null);
        assertEquals("已缩小到最小1倍", Speech.last());
    }

    @Test
    public void zoomStopsAtTheCamerasOwnMaximum() {
        // With max-zoom 10, the presses give 2, 4, 8. The next doubling would be 16, so it clamps
        // to the camera's 10 and speaks that value. One more press reports 10 as the maximum.
        MagnifierActivity magnifier = startMagnifier(10);
        for (int zoom = 2; zoom <= 8; zoom *= 2) {
            magnifier.zoomInButtonOnClick(null);
        }
        magnifier.zoomInButtonOnClick(null);
        assertEquals("10倍", Speech.last());
        magnifier.zoomInButtonOnClick(null);
        assertEquals("已放大至最大10倍", Speech.last());
        Camera camera = ReflectionHelpers.getField(magnifier, "mCameraDevice");
        // Checks the value written to the camera, not just the spoken text.
        assertEquals(10, camera.getParameters().getZoom());
    }

    @Test
    public void onlyTheCamerasAnswerDecidesThePreview() {
        // Index 0 of both is the camera and index 1 is storage; the result arrays pair with them
        // by position, and both calls use request code 2.
        app.getSharedPreferences("magnifier", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MagnifierActivity magnifier = Robolectric.buildActivity(MagnifierActivity.class).setup().get();
        // Only storage is reported denied here, and the camera still opens once the surface
        // exists.
        magnifier.onRequestPermissionsResult(2, new String[]{both[1]}, new int[]{PackageManager.PERMISSION_DENIED});
        surface(magnifier, true);
        assertNotNull(ReflectionHelpers.getField(magnifier, "mCameraDevice"));

        shadowOf(app).denyPermissions(both);
        magnifier = Robolectric.buildActivity(MagnifierActivity.class).setup().get();
        // Here the camera entry says denied while storage says granted, and no camera is opened,
        // so the camera's own answer alone decides.
        magnifier.onRequestPermissionsResult(2, both, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        surface(magnifier, true);
        assertNull(ReflectionHelpers.getField(magnifier, "mCameraDevice"));
    }

    @Test
    public void previewWaitsForTheNewSurfaceAfterTheBackground() {
        app.getSharedPreferences("magnifier", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        ActivityController<MagnifierActivity> controller = Robolectric.buildActivity(MagnifierActivity.class).setup();
        MagnifierActivity magnifier = controller.get();
        surface(magnifier, true);
        // Pause then destroy the surface, as when the app goes to the background.
        controller.pause();
        surface(magnifier, false);
        controller.resume();
        // The camera is read after resume, so this is the one the resumed activity holds.
        Camera camera = ReflectionHelpers.getField(magnifier, "mCameraDevice");
        // Resume alone must not start the preview, since the old surface is gone; only the new
        // surfaceCreated on the next line does.
        assertFalse(shadowOf(camera).isPreviewing());
        surface(magnifier, true);
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void brightnessStepsStopAtTheirLimits() {
        // System brightness 150 on the 0–255 scale; each step adds 50, so the first press gives
        // 200, shown in the window as 200/255.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 150);
        MagnifierActivity magnifier = startMagnifier(40);
        magnifier.lightAddButtonOnClick(null);
        assertEquals("亮度已增加", Speech.last());
        // screenBrightness is a float fraction, hence the 0.001 tolerance.
        assertEquals(200 / 255f, magnifier.getWindow().getAttributes().screenBrightness, 0.001);
        magnifier.lightAddButtonOnClick(null);
        // The third press would reach 300, so it is reported as reaching the maximum, and a fourth
        // press only reports it is already there.
        magnifier.lightAddButtonOnClick(null);
        assertEquals("亮度已增加至最大", Speech.last());
        magnifier.lightAddButtonOnClick(null);
        assertEquals("亮度已最大", Speech.last());
        // Five steps down reach the minimum, and one more reports it is already there.
        for (int i = 0; i < 5; i++) {
            magnifier.lightSubButtonOnClick(null);
        }
        assertEquals("亮度已减少至最小", Speech.last());
        magnifier.lightSubButtonOnClick(null);
        assertEquals("亮度已最小", Speech.last());
    }

    @Test
    public void flashButtonTogglesTheTorch() {
        MagnifierActivity magnifier = startMagnifier(40);
        Camera camera = ReflectionHelpers.getField(magnifier, "mCameraDevice");
        // The toggle is checked both in speech and in the flash mode read back from the camera
        // parameters.
        magnifier.flashButtonOnClick(null);
        assertEquals("闪光灯已开启", Speech.last());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        magnifier.flashButtonOnClick(null);
        assertEquals("闪光灯已关闭", Speech.last());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void pictureIsSavedAndShownZoomable() {
        MagnifierActivity magnifier = startMagnifier(40);
        // A 40 wide by 30 high yellow page encoded as JPEG and handed to the picture callback, as
        // a real capture would deliver it, with a null camera.
        Bitmap page = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.YELLOW);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        magnifier.mJpegPictureCallback.onPictureTaken(jpeg.toByteArray(), null);

        Intent show = shadowOf(magnifier).getNextStartedActivity();
        String fileName = show.getStringExtra("fileName");
        // The saved file lands directly in DCIM on external storage, and its path travels in the
        // fileName extra.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM").getPath(), new File(fileName).getParent());
        Bitmap saved = BitmapFactory.decodeFile(fileName);
        // Width and height come back swapped, 30 by 40, so the saved picture is turned a quarter
        // turn from the captured one.
        assertEquals(30, saved.getWidth());
        assertEquals(40, saved.getHeight());

        // The zoom screen is built from the very intent the magnifier started, so it reads the
        // same fileName; one zoom-in press scales the image to 2.
        PicZoomActivity zoom = Robolectric.buildActivity(PicZoomActivity.class, show).setup().get();
        ImageView picture = zoom.findViewById(R.id.picture);
        assertNotNull(picture.getDrawable());
        zoom.zoomInButtonOnClick(null);
        assertEquals(2f, picture.getScaleX(), 0);
    }

    @Test
    public void firstStartOpensTheHelpMenuAndLeavesThePrivacyConsentAlone() {
        // The count preferences file, not the magnifier's own, holds the privacy consent; setting
        // it to 1 marks consent as given.
        SharedPreferences privacy = app.getSharedPreferences("count", Context.MODE_PRIVATE);
        privacy.edit().putInt("count", 1).commit();
        MagnifierActivity magnifier = Robolectric.buildActivity(MagnifierActivity.class).setup().get();
        // With no magnifier preferences yet, the first build opens the help screen and the second
        // build opens nothing.
        assertEquals(helpActivity.class.getName(), shadowOf(magnifier).getNextStartedActivity().getComponent().getClassName());
        magnifier = Robolectric.buildActivity(MagnifierActivity.class).setup().get();
        assertNull(shadowOf(magnifier).getNextStartedActivity());

        // Consent is reset to 0 and the magnifier started again; the menu still opening the
        // privacy screen shows the magnifier left that value at 0.
        privacy.edit().putInt("count", 0).commit();
        Robolectric.buildActivity(MagnifierActivity.class).setup();
        lifeActivity menu = Robolectric.buildActivity(lifeActivity.class).setup().get();
        assertEquals(Money_Privacy.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disabledCameraShowsTheMessageAndCloses() {
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, MagnifierActivity.class);
        // Making the activity an active admin is what lets setCameraDisabled take effect on the
        // shadow policy manager.
        shadowOf(policy).setActiveAdmin(admin);
        policy.setCameraDisabled(admin, true);
        MagnifierActivity magnifier = Robolectric.buildActivity(MagnifierActivity.class).setup().get();
        assertEquals(app.getString(R.string.camera_disabled), ShadowToast.getTextOfLatestToast());
        // The disabled camera makes setup show the camera_disabled toast and finish the activity.
        assertTrue(magnifier.isFinishing());
    }
}
