/*
 * Shows a full-screen back-camera preview as a magnifier, with buttons for zoom, screen
 * brightness, torch, photo and settings, and spoken feedback through Tts. Permissions are checked
 * in onCreate, and permissionState decides whether the camera may be opened. The camera is opened
 * either in surfaceCreated or in onResume, and then shared through mCameraDevice and mParameters.
 * startPreview runs only once both a camera and a ready surface exist. An accelerometer listener
 * runs autofocus when the phone comes to rest after moving. A photo is rotated, saved as a JPEG
 * and handed to PicZoomActivity.
 */
package cn.evvetia.braretro.magnifiers;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.org.braretro.starlibliveapp.Tts;
import cn.org.braretro.starlibliveapp.helpActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 扩视功能页面
 */
public class MagnifierActivity extends Activity {
    private static final String TAG = MagnifierActivity.class.getName();
    SharedPreferences preferences;
    private static final int MY_PERMISSIONS_REQUEST_CALL_STORAGE = 0X01;
    private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 0X02;
    /**
     * Bounds on the camera's zoom index used by the zoom buttons; the index itself is spoken as
     * the "倍" value.
     */
    private static final int ZOOM_MAX = 32;
    private static final int ZOOM_MIN = 1;
    private boolean mIsPreviewStarted = false;
    private boolean mIsSurfaceViewReady = false;
    /**
     * Written nowhere else in this class.
     */
    private int mOrientation = -1; // -1: uninitialized
    /**
     * Null until the camera's parameters are first read in initCameraParameters or
     * setMagnifierFocus; the zoom and flash code reads and changes this copy, then pushes it to
     * the camera.
     */
    private Camera.Parameters mParameters = null;
    private SurfaceHolder mPreviewHolder = null;
    private SurfaceView surfaceView = null;
    /**
     * Brightness is tracked on the 0–255 scale of the system setting; each button press moves it
     * by this step.
     */
    private final int BRIGHTNESS_VALUE_STEP = 50;
    private final int BRIGHTNESS_VALUE_MAX = 255;
    private final int BRIGHTNESS_VALUE_MIN = 5;
    private float mPixelDensity;
    private ImageView zoomFlash = null;
    private Context mContext;
    /**
     * Holds the current brightness on the 0–255 scale, seeded from the system setting at the end
     * of onCreate.
     */
    private int nCurBrightnessValue = 0;

    private Camera mCameraDevice = null;

    public static class CameraHardwareException extends Exception {
        public CameraHardwareException(Throwable th) {

        }
    }

    public static class CameraDisabledException extends Exception {
    }
    /**
     * Uses reflection to find a method declared directly on cls, so a missing API level gives
     * false instead of an error.
     */
    private static boolean hasMethod(Class<?> cls, String method, Class<?>[] parameterTypes) {
        try {
            cls.getDeclaredMethod(method, parameterTypes);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
    /**
     * With a null admin argument, getCameraDisabled checks whether any device admin has turned the
     * camera off. The reflective check runs first, so the call is made only where the method
     * exists.
     */
    private void throwIfCameraDisabled(Activity act) throws CameraDisabledException {
        if (hasMethod(DevicePolicyManager.class, "getCameraDisabled", new Class[]{ComponentName.class}) &&
                ((DevicePolicyManager) act.getSystemService(Context.DEVICE_POLICY_SERVICE)).getCameraDisabled(null)) {
            throw new CameraDisabledException();
        }
    }

    /**
     * msg is a string resource id; the activity finishes right after the toast is queued.
     */
    public static void showErrorAndFinish(Activity act, int msg) {
        Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
        act.finish();
    }

    /**
     * Maps the display's rotation constant to degrees, for example ROTATION_90 to 90; any other
     * value stays 0.
     */
    public static int getPreviewDegree(Activity activity) {
        // 获得手机的方向
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }
        return degree;
    }

    /**
     * Drives the preview from the surface's life cycle; startPreview refuses to run until
     * surfaceCreated has set mIsSurfaceViewReady.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        //auto focus
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // After every surface size change, one focus pass is run. Only a successful focus
            // re-reads and re-applies the parameters and then cancels the focus lock.
            if (mCameraDevice != null) {
                mCameraDevice.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            initCameraParameters();
                            camera.cancelAutoFocus();
                        }
                    }
                });

            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated");
            // Must be set before startPreview below, which returns early while this flag is false.
            mIsSurfaceViewReady = true;
            if (mCameraDevice == null) {
                // Opens the camera here only when permissionState is 2 (granted). Otherwise it
                // returns and the preview stays off.
                if (permissionState != 2) {
                    return;
                }
                mCameraDevice = Camera.open();
            }
            try {
                // Attaches the new surface; startPreview attaches mPreviewHolder again, which is
                // this same holder of the SurfaceView.
                mCameraDevice.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            startPreview();
            // Clears any focus lock left from the focus pass that startPreview's setMagnifierFocus
            // prepares.
            mCameraDevice.cancelAutoFocus();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Release the camera and clear the field, so later callbacks and onPause see null and
            // skip it. The preview waits for the next surfaceCreated.
            mIsSurfaceViewReady = false;
            mIsPreviewStarted = false;
            if (mCameraDevice != null) {
                mCameraDevice.release();
                mCameraDevice = null;
            }
        }
    };

    /**
     * Re-reads the parameters from the camera, picks preview and picture sizes to match the
     * screen's aspect ratio, sets auto focus and applies them all in one setParameters call.
     */
    private void initCameraParameters() {
        if (null != mCameraDevice) {
            mParameters = mCameraDevice.getParameters();
            setBestPreviewSize();
            setBestPictureSize();
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCameraDevice.setParameters(mParameters);
        }
    }

    /**
     * A policy-disabled camera is reported before any open attempt. Camera.open failures arrive as
     * RuntimeException and are rewrapped so onResume can show its own message. Without granted
     * permission, this does nothing and leaves the camera null.
     */
    private void openCamera() throws CameraHardwareException, CameraDisabledException {
        throwIfCameraDisabled(this);
        try {
            if (mCameraDevice == null) {
                if (permissionState == 2) {
                    mCameraDevice = Camera.open();
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "fail to connect Camera", e);
            throw new CameraHardwareException(e);
        }
    }

    /**
     * Logs every size as "width height", or "null"/"empty", for diagnosis only.
     */
    private void outputSizes(List<Camera.Size> list) {
        if (list == null) {
            Log.i(TAG, "null");
            return;
        }
        if (list.size() <= 0) {
            Log.i(TAG, "empty");
            return;
        }
        Iterator<Camera.Size> iterator = list.iterator();
        while (iterator.hasNext()) {
            Camera.Size size = iterator.next();
            Log.i(TAG, size.width + " " + size.height);
        }

    }

    private void outputValues(List list) {
        if (list == null) {
            Log.i(TAG, "null");
            return;
        }
        if (list.size() <= 0) {
            Log.i(TAG, "empty");
            return;
        }
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            Log.i(TAG, object + "");
        }
    }

    /**
     * Among sizes whose width/height is within 0.27 of targetRatio, keeps the tallest. For a 1.778
     * target, 1920x1080 and 1280x720 both qualify and 1920x1080 wins, while 640x480 (1.333) is
     * skipped. On equal heights the first one in the list stays. The result is null if none
     * qualify or the list is null.
     */
    private Camera.Size getPreviewSizeWithRatio(List<Camera.Size> list, double targetRatio) {
        Camera.Size bestSize = null;
        if (list != null) {
            int maxHeight = 0;
            Iterator<Camera.Size> iterator = list.iterator();
            while (iterator.hasNext()) {
                Camera.Size size = iterator.next();
                if (Math.abs((double) size.width / size.height - targetRatio) <= 0.27) {
                    if (size.height > maxHeight) {
                        maxHeight = size.height;
                        bestSize = size;
                    }
                }
            }
        }
        return bestSize;
    }

    /**
     * Fallback when no size is near the ratio: keeps the first size with the greatest width, or
     * null for a null or empty list.
     */
    private Camera.Size getPreviewSizeWithoutRatio(List<Camera.Size> list) {
        Camera.Size widestSize = null;
        if (list != null) {
            int maxWidth = 0;
            Iterator<Camera.Size> iterator = list.iterator();
            while (iterator.hasNext()) {
                Camera.Size size = iterator.next();
                if (size.width > maxWidth) {
                    maxWidth = size.width;
                    widestSize = size;
                }
            }
        }
        return widestSize;
    }

    private void setBestPreviewSize() {
        List<Camera.Size> previewSizes = mParameters.getSupportedPreviewSizes();
        Log.i(TAG, "supported preview sizes:");
        outputSizes(previewSizes);

        // The ratio is always the long side over the short side, so portrait and landscape give
        // the same value; a 1080x2340 screen gives about 2.167.
        Point point = getRealDisplaySize();
        double screenAspectRatio = 0.0d;
        if (point.x >= point.y) {
            screenAspectRatio = (double) point.x / point.y;
        } else {
            screenAspectRatio = (double) point.y / point.x;
        }
        Camera.Size previewSize = getOptimalPreviewSize(previewSizes, screenAspectRatio);
        Camera.Size currentSize = mParameters.getPreviewSize();

        // The parameters are changed only when the chosen size differs from the current one; the
        // caller applies them with setParameters.
        if (!currentSize.equals(previewSize)) {
            if (previewSize != null) {
                Log.d(TAG, "set preview size :" + previewSize.width + " + " + previewSize.height);
                mParameters.setPreviewSize(previewSize.width, previewSize.height);
                Log.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ size.width = " + previewSize.width + "size.height = " + previewSize.height);
            }
        }
    }

    /**
     * 设置最佳的图片分辨率
     */
    private void setBestPictureSize() {
        // Same selection as the preview size, using the screen's ratio and the same ratio matcher,
        // but over the supported picture sizes, so saved photos share the preview's shape.
        List<Camera.Size> pictureSizes = mParameters.getSupportedPictureSizes();
        Log.i(TAG, "supported picture sizes:");
        outputSizes(pictureSizes);

        //屏幕分辨率
        Point point = getRealDisplaySize();
        double screenAspectRatio = 0.0d;
        Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! point.x = "+point.x+"point.y = "+point.y );
        if (point.x >= point.y) {
            screenAspectRatio = (double) point.x / point.y;
        } else {
            screenAspectRatio = (double) point.y / point.x;
        }
        //按屏幕宽高比选取最合适的尺寸
        Camera.Size pictureSize = getOptimalPreviewSize(pictureSizes, screenAspectRatio);
        Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!size.width = " + pictureSize.width + "size.height = " + pictureSize.height);
        //当前图片尺寸
        Camera.Size currentSize = mParameters.getPictureSize();

        // Only mParameters is changed here; initCameraParameters pushes it to the camera
        // afterwards.
        if (!currentSize.equals(pictureSize)) {
            if (pictureSize != null) {
                Log.d(TAG, "set picture size :" + pictureSize.width + " + " + pictureSize.height);
                mParameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
        }
        Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!size.width = " + pictureSize.width + "size.height = " + pictureSize.height);
        Camera.Size newSize = mParameters.getPictureSize();
        Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!newSize.width = " + newSize.width + "newSize.height = " + newSize.height);

    }

    /**
     * Logs the supported focus modes and writes auto focus into mParameters; it takes effect only
     * once setParameters is called, as setMagnifierFocus does.
     */
    private void setFocusMode() {
        List list = mParameters.getSupportedFocusModes();
        Log.i(TAG, "supported focus mode:");
        outputValues(list);

        isSupported(Camera.Parameters.FOCUS_MODE_AUTO, list);
        mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Re-reads the parameters first, so the focus change is applied on top of the camera's present
     * settings and mParameters matches them afterwards.
     */
    private void setMagnifierFocus() {
        mParameters = mCameraDevice.getParameters();
        setFocusMode();
        mCameraDevice.setParameters(mParameters);
    }

    /**
     * Cleared while a captured JPEG is being saved, so the camera button does nothing in that
     * time.
     */
    private boolean isPreviewing = true; // judge whether it is previewing now
    private boolean isTaking = false;

    //分别创建3个回调函数，当拍的动作发生时会回调, ShutterCallback是发生拍照动作时的回调
    public void doTakePicture() {
        // isTaking blocks a second takePicture until the JPEG callback clears it; a second press
        // in that window only shows a toast. No raw callback is passed.
        if (isPreviewing && (mCameraDevice != null)) {
            if (isTaking == false) {
                isTaking = true;
                mCameraDevice.takePicture(mShutterCallback, null,
                        mJpegPictureCallback);
            } else {
                Toast.makeText(MagnifierActivity.this, "拍照重入", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            Log.i(TAG, "myShutterCallback:onShutter...");
        }
    };

    Camera.PictureCallback mRawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(TAG, "myRawCallback:onPictureTaken...");
        }
    };

    /**
     * Runs once per capture. It decodes the JPEG, turns it 90 degrees, stops the preview and saves
     * the image. It then restarts the preview and clears both flags, whether or not saving worked.
     */
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(TAG, "myJpegCallback:onPictureTaken...");
            Bitmap bitmap = null;
            if (null != data) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);//data是字节数据，将其解析成位图
                bitmap = rotateImage(bitmap, 90.0f);
                mCameraDevice.stopPreview();
                isPreviewing = false;
            }
            if (null != bitmap) {
                // The name is DCIM/Magnifier followed by the current milliseconds and .jpg, so the
                // file lies directly in DCIM and each shot gets a new name.
                String strFileName = Environment.getExternalStorageDirectory().toString()
                        + File.separator + "DCIM" + File.separator + "Magnifier" + System.currentTimeMillis() + ".jpg";
                File file = new File(strFileName);
                // mkdir creates only the last missing folder, DCIM here.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdir();
                }
                try (BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file))) {
                    // Re-encodes the rotated bitmap at quality 100. After a successful write, the
                    // viewer is opened on the new file; any failure on the way is shown as a toast
                    // with the exception text.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    Toast.makeText(MagnifierActivity.this, "拍照成功，照片保存在" + strFileName + "文件之中！", Toast.LENGTH_LONG).show();
                    Intent intent = getCropImageIntent(strFileName);
                    startActivity(intent);
                } catch (Exception error) {
                    Toast.makeText(MagnifierActivity.this, "拍照失败！" + error.toString(), Toast.LENGTH_LONG).show();
                }
            }
            // Restarts the preview stopped above, so the magnifier goes on even when no bitmap was
            // decoded.
            mCameraDevice.startPreview();
            isPreviewing = true;
            isTaking = false;
        }
    };

    /**
     * Rotates about the origin through a Matrix and creates a new filtered bitmap of the turned
     * size; a 4000x3000 input gives a 3000x4000 result for 90 degrees.
     */
    public Bitmap rotateImage(final Bitmap bitmap, final float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * The saved file's full path goes to PicZoomActivity under the extra key "fileName".
     */
    public Intent getCropImageIntent(String fileName) {
        Intent intent = new Intent(this, PicZoomActivity.class);
        intent.putExtra("fileName", fileName);
        return intent;
    }

    private void setZoom() {
        if (mParameters.isZoomSupported()) {
            int currentZoom = mParameters.getZoom();
            int maxZoomLevel = mParameters.getMaxZoom();
            Log.i(TAG, "zoom :" + currentZoom + " max zoom: " + maxZoomLevel);

            int zoom = 10;
            if (maxZoomLevel < 10) {
                zoom = maxZoomLevel;
            }
            Log.d(TAG, "set zoom :" + zoom);
            mParameters.setZoom(zoom);
        }
    }

    /**
     * Returns early until the camera's parameters have first been read. Each press doubles the
     * zoom index and applies it at once, then speaks the new value.
     */
    private void ZoomIn() {
        if (mParameters == null) {
            return;
        }

        if (mParameters.isZoomSupported()) {
            int currentZoom = mParameters.getZoom();
            int maxZoomLevel = mParameters.getMaxZoom();
            Log.i(TAG, "mParameters.getMaxZoom():" + maxZoomLevel);
            // A zero index is treated as 1, so the first press from 0 gives 2 rather than staying
            // at 0.
            if (currentZoom <= 0) currentZoom = ZOOM_MIN;
            // The top step is ZOOM_MAX, or the camera's own maximum where that is lower.
            int maxZoom = Math.min(ZOOM_MAX, maxZoomLevel);
            if (currentZoom >= maxZoom) {
                Tts.startTTS(mContext, "已放大至最大" + maxZoom + "倍");
            } else {

                // Doubles the current value, for example 8 to 16, up to the top step.
                int zoom = Math.min(currentZoom * 2, maxZoom);
                mParameters.setZoom(zoom);
                mCameraDevice.setParameters(mParameters);
                Tts.startTTS(mContext, zoom + "倍");
            }
        }
    }

    /**
     * Halves the zoom index with integer division, for example 5 to 2 and 3 to 1. Once the index
     * is 1 or lower, the press only announces the minimum.
     */
    private void ZoomOut() {
        if (mParameters == null) return;
        if (mParameters.isZoomSupported()) {
            int currentZoom = mParameters.getZoom();
            if (currentZoom <= ZOOM_MIN) {
                Tts.startTTS(mContext, "已缩小到最小" + ZOOM_MIN + "倍");
            } else {
                int zoom = currentZoom / 2;
                mParameters.setZoom(zoom);
                mCameraDevice.setParameters(mParameters);
                Tts.startTTS(mContext, zoom + "倍");
            }
        }
    }

    /**
     * Resets the zoom index to ZOOM_MIN (1) in one step and applies it at once.
     */
    private void ZoomRestore() {
        if (mParameters == null) return;
        if (mParameters.isZoomSupported()) {
            int zoom = ZOOM_MIN;
            mParameters.setZoom(zoom);
            mCameraDevice.setParameters(mParameters);
            Tts.startTTS(mContext, "重置至" + zoom + "倍");
        }
    }

    /**
     * Sets the system brightness mode to manual, then reads the system brightness on the 0–255
     * scale. If the read throws, 255 is assumed.
     */
    private int getScreenBrightness() {
        setScreenMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        int value = 255;
        try {
            value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
        }
        return value;
    }


    /**
     * Writing system settings can throw; the exception is printed and the mode stays as it was.
     */
    private void setScreenMode(int value) {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only this window's brightness, not the system setting. Negative values become 10 and
     * values above 255 become 255. The result is scaled to 0–1; for example, 204 gives 0.8.
     */
    private void setScreenBrightness(int value) {
        Window window = this.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();

        if (value < 0) {
            value = 10;
        } else if (value > 255) {
            value = 255;
        }

        windowParams.screenBrightness = value / 255f;
        window.setAttributes(windowParams);
    }

    /**
     * Raises the value by one step and applies it. For example, 230 becomes 280 and is applied as
     * 255 by setScreenBrightness, then stored as 255 with the "increased to maximum" message. At
     * 255 already, only the maximum message is spoken.
     */
    private void addBrightness() {
        if (nCurBrightnessValue >= BRIGHTNESS_VALUE_MAX) {
            nCurBrightnessValue = BRIGHTNESS_VALUE_MAX;
            Tts.startTTS(mContext, "亮度已最大");
        } else {
            nCurBrightnessValue += BRIGHTNESS_VALUE_STEP;
            setScreenBrightness(nCurBrightnessValue);
            if (nCurBrightnessValue >= BRIGHTNESS_VALUE_MAX) {
                nCurBrightnessValue = BRIGHTNESS_VALUE_MAX;
                Tts.startTTS(mContext, "亮度已增加至最大");
            } else {
                Tts.startTTS(mContext, "亮度已增加");
            }
        }
        Log.i(TAG, "nCurBrightnessValue= " + nCurBrightnessValue);
    }

    /**
     * Lowers the value by one step and applies it, for example 120 to 70. A result at or below 5
     * is stored as 5 with the "reduced to minimum" message. At 5 already, only the minimum message
     * is spoken.
     */
    private void subBrightness() {
        if (nCurBrightnessValue <= BRIGHTNESS_VALUE_MIN) {
            nCurBrightnessValue = BRIGHTNESS_VALUE_MIN;
            Tts.startTTS(mContext, "亮度已最小");
        } else {
            nCurBrightnessValue -= BRIGHTNESS_VALUE_STEP;
            setScreenBrightness(nCurBrightnessValue);
            if (nCurBrightnessValue <= BRIGHTNESS_VALUE_MIN) {
                nCurBrightnessValue = BRIGHTNESS_VALUE_MIN;
                Tts.startTTS(mContext, "亮度已减少至最小");
            } else {
                Tts.startTTS(mContext, "亮度已减小");
            }
        }
        Log.i(TAG, "nCurBrightnessValue= " + nCurBrightnessValue);
    }

    /**
     * The three guards make this callable from both onResume and surfaceCreated: it acts only once
     * both a camera and a surface exist, and only once per started preview.
     */
    private void startPreview() {
        if (mCameraDevice == null) return;
        if (!mIsSurfaceViewReady) return;
        if (mIsPreviewStarted) return;

        int nDegrees = getDisplayRotation();
        getDisplayOrientation(nDegrees);
        // 预览画面固定旋转90度，以竖屏显示
        mCameraDevice.setDisplayOrientation(90);

        try {
            mCameraDevice.setPreviewDisplay(mPreviewHolder);
        } catch (Throwable e) {
            Log.e(TAG, "Exception in setPreviewDisplay()", e);
        }

        // Sizes and focus must be set before startPreview; on failure the activity shows an error
        // and finishes, and mIsPreviewStarted stays false.
        initCameraParameters();
        try {
            mCameraDevice.startPreview();
        } catch (Exception e) {
            showErrorAndFinish(this, R.string.cannot_connect_camera);
            return;
        }

        mIsPreviewStarted = true;

            // Focus is set only after the preview is running, and the parameters it re-reads then
            // become the shared mParameters.
            setMagnifierFocus();

    }

    /**
     * True only when both torch and off are listed as supported flash modes.
     */
    private boolean checkFlashModeSupported() {
        List list = mParameters.getSupportedFlashModes();
        Log.i(TAG, "supported flash modes:");
        outputValues(list);
        return isSupported(Camera.Parameters.FLASH_MODE_TORCH, list) && isSupported(Camera.Parameters.FLASH_MODE_OFF, list);
    }

    /**
     * Toggles between off and torch based on the mode in mParameters. Any other mode, including ""
     * when no parameters have been read, changes nothing and speaks nothing. The parameters are
     * pushed only while a camera is open.
     */
    private void switchFlashMode() {

        if (Camera.Parameters.FLASH_MODE_OFF.equals(getCurrentFlashMode())) {
            setFlashStatus(true);
            Tts.startTTS(mContext, "闪光灯已开启");
            zoomFlash.setContentDescription("闪光灯已开启");
        } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(getCurrentFlashMode())) {
            setFlashStatus(false);
            Tts.startTTS(mContext, "闪光灯已关闭");
            zoomFlash.setContentDescription("闪光灯已关闭");
        }
        if (mCameraDevice == null) {
            return;
        } else {
            mCameraDevice.setParameters(mParameters);
        }
    }

    public String getCurrentFlashMode() {
        return mParameters == null ? "" : mParameters.getFlashMode();
    }

    /**
     * Writes the target mode into mParameters only if the camera lists it as supported; the caller
     * applies it.
     */
    private void setFlashStatus(boolean flashStatus) {

        if (mParameters == null) return;


        List list = mParameters.getSupportedFlashModes();
        String targetFlash = flashStatus ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (isSupported(targetFlash, list))
            mParameters.setFlashMode(targetFlash);
    }

    private int dpToPixel(int dp) {
        return Math.round(mPixelDensity * dp);
    }

    /**
     * Combines the first camera's mounting angle with the given display degrees; a mounting of 90
     * and degrees 270 gives (90 − 270 + 360) % 360 = 180.
     */
    public int getDisplayOrientation(int degrees) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Every one of the four rotation constants gives 270; only an unknown value would give 0.
     */
    public int getDisplayRotation() {
        final int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int nRtn = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                nRtn = 270;
                break;
        }
        Log.e(TAG,"######################################getDisplayRotation() nRtn = "+nRtn);
        return nRtn;
    }

    /**
     * Expects at least one size, because the log line reads optimalSize's fields.
     */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double targetRatio) {
        // Uses the ratio match first and falls back to the widest size only when no size lies
        // within 0.27 of the ratio.
        Camera.Size optimalSize = getPreviewSizeWithRatio(sizes, targetRatio);
        if (optimalSize == null) {
            optimalSize = getPreviewSizeWithoutRatio(sizes);
        }
        Log.e(TAG,"###################################### optimalSize.width = "+optimalSize.width+"optimalSize.height = "+optimalSize.height);
        return optimalSize;
    }

    /**
     * Matches with the list's equals, so a null list always gives false.
     */
    public boolean isSupported(String value, List supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }

    /**
     * Fills the point with the default display's size as getSize reports it; callers use only its
     * aspect ratio.
     */
    public Point getRealDisplaySize() {
        Point point = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(point);
        Log.i(TAG, "getRealDisplaySize: " + point.x + " " + point.y);
        return point;
    }

    /**
     * Permissions are checked before super.onCreate. When the camera is already granted,
     * permissionState becomes 2 here, so the later surfaceCreated and onResume can open the
     * camera. Otherwise the request result arrives later through onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            checkPermission();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);

        // 获取全局变量
        mContext = getApplicationContext();
        Tts.initTTS(mContext);
        setContentView(R.layout.activity_magnifier);
        preferences = getSharedPreferences("magnifier", MODE_PRIVATE);
        // The settings page opens only on the first launch (count 0). The counter goes up on every
        // launch, in a file of its own: "count" holds the menu's privacy consent.
        int count = preferences.getInt("count", 0);
        if (count == 0) {
            Intent intent = new Intent();
            intent.setClass(this, helpActivity.class);
            startActivity(intent);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("count", ++count);
        editor.commit();
        surfaceView = findViewById(R.id.preview);
        mPreviewHolder = surfaceView.getHolder();
        // The callback added here is what drives camera opening and the preview once the
        // SurfaceView's surface exists.
        mPreviewHolder.addCallback(surfaceCallback);

        zoomFlash = findViewById(R.id.zoomFlash);

        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // 注册加速度传感器监听
        sm.registerListener(myAccelerometerListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        handleDifferentDevice();

        // 初始化亮度值
        nCurBrightnessValue = getScreenBrightness();
    }

    /**
     * Stores the screen density and asks the root layout to be drawn behind the navigation bar.
     */
    private void handleDifferentDevice() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mPixelDensity = dm.density;
        findViewById(R.id.content_all).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Launches this package's own launch activity again with CLEAR_TOP and a "REBOOT" extra, so a
     * fresh activity runs its permission check with the new grant.
     */
    public void reStartApp() {
        //重启应用
        Intent intent = getBaseContext().getPackageManager().
                getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("REBOOT", "reboot");
        startActivity(intent);
    }

    /**
     * Answers the request made in checkPermission. For each denied entry, a toast is shown only
     * when the system says a rationale should be shown. A granted entry at index 0 restarts the
     * app; that entry is the camera when the camera was requested, otherwise storage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_CAMERA:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        // Only the camera's answer sets permissionState: storage is needed only to
                        // save photos.
                        if (Manifest.permission.CAMERA.equals(permissions[i])) permissionState = 1;
                        if (showRequestPermission) {
                            Toast.makeText(this, permissions[i] + "权限未申请！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, permissions[i] + "权限已申请！", Toast.LENGTH_SHORT).show();
                        if (Manifest.permission.CAMERA.equals(permissions[i])) permissionState = 2;
                        if (i == 0){
                            reStartApp();
                        }
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private final int READ_CODE = 0x0a;
    // 0: 未检查，1: 权限被拒绝，2: 权限已授予
    private int permissionState = 0;

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == READ_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "已获得摄像头授权！", Toast.LENGTH_SHORT).show();
                reStartApp();
            } else {
                Toast.makeText(this, "未获得摄像头授权，扩视功能无法使用，请打开摄像头权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }


    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    List<String> mPermissionList = new ArrayList<String>();

    /**
     * Runs only on Android 6.0 and later, where runtime permissions exist. The list field is
     * cleared first, so a repeated call does not keep old entries.
     */
    private void checkPermission() throws InterruptedException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mPermissionList.clear();
                for (int i = 0; i < permissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        mPermissionList.add(permissions[i]);
                    }
                }
                // Only permissions not yet granted are requested, all under one request code. A
                // granted camera opens whatever storage's answer is.
                if (!mPermissionList.contains(Manifest.permission.CAMERA)) {//摄像头已授权
                    permissionState = 2;
                }
                if (!mPermissionList.isEmpty()) {//请求权限方法
                    String[] needPermissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
                    ActivityCompat.requestPermissions(this, needPermissions, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int mX = 0, mY = 0, mZ = 0;
    private SensorManager sm = null;
    int oldSecond = 0;
    int STATUS_NONE = 0;
    int STATUS_MOVE = 1;
    int STATUS_STATIC = 2;
    int status = STATUS_NONE;
    long lastStaticStamp = 0;
    boolean canFocusIn = false;

    /**
     * Watches the accelerometer to tell movement from rest, and triggers one autofocus each time
     * the phone settles after moving.
     */
    final SensorEventListener myAccelerometerListener = new SensorEventListener() {

        //复写 onSensorChanged
        public void onSensorChanged(SensorEvent sensorEvent) {

            //传感器信息改变时执行该方法
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Axis values are truncated to whole m/s², so changes below 1 on every axis count
                // as no change.
                float[] values = sensorEvent.values;
                //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
                int _x = (int) values[0];
                int _y = (int) values[1];
                int _z = (int) values[2];
                //Calendar.getInstance() 接口返回一个Calendar实例，配置为当前的日历值
                Calendar c = Calendar.getInstance();
                //毫秒形式的当前时间戳
                long nowStamp = c.getTimeInMillis();
                int second = c.get(Calendar.SECOND);
                if (second - oldSecond > 1) {
                    oldSecond = second;

                }
                // The first event only records a baseline and marks the state static. Later events
                // compare against the previous reading.
                if (status != STATUS_NONE) {
                    int px = Math.abs(mX - _x);
                    int py = Math.abs(mY - _y);
                    int pz = Math.abs(mZ - _z);
                    // A jump of 1 on two axes gives √2 ≈ 1.414, above 1.4, so it counts as
                    // movement; a change of 1 on a single axis gives 1.0 and counts as rest.
                    double oc = Math.sqrt(px * px + py * py + pz * pz);
                    if (oc > 1.4) {
                        status = STATUS_MOVE;
                    } else {
                        // Only a move-to-rest transition arms canFocusIn, and it is used at once,
                        // so autofocus runs once per settle, not on every quiet reading.
                        if (status == STATUS_MOVE) {
                            lastStaticStamp = nowStamp;
                            canFocusIn = true;
                        }
                        if (canFocusIn) {
                            canFocusIn = false;
                            myAutoFocus();
                        }
                        status = STATUS_STATIC;
                    }
                } else {
                    lastStaticStamp = nowStamp;
                    status = STATUS_STATIC;
                }
                // Stored after the comparison, so each event is measured against the one just
                // before it.
                mX = _x;
                mY = _y;
                mZ = _z;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            //当传感器精度改变时执行该方法
            Log.i(TAG, "onAccuracyChanged   accuracy=" + accuracy);
        }
    };

    /**
     * Cancels any running focus and starts a new autofocus pass whose result is ignored. Without
     * an open camera it does nothing.
     */
    private void myAutoFocus() {
        if (mCameraDevice == null) {
            return;
        } else {
            mCameraDevice.cancelAutoFocus();
            Camera.Parameters parameters = mCameraDevice.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCameraDevice.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    return;
                }
            });
        }
    }

    /**
     * Stops the sensor, stops a running preview, releases the camera and clears keep-screen-on.
     * The field is cleared so onResume or surfaceCreated will open a new camera.
     */
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");

        sm.unregisterListener(myAccelerometerListener);  //取消传感器监听
        // Without a camera there is nothing more to release.
        if (mCameraDevice == null) return;

        if (mIsPreviewStarted) {
            mCameraDevice.stopPreview();
            mIsPreviewStarted = false;
        }
        mCameraDevice.release();
        mCameraDevice = null;
        mPreviewHolder.setKeepScreenOn(false);
    }

    /**
     * On the first resume the surface is not yet created, so startPreview returns early and
     * surfaceCreated starts the preview later. After a pause with the surface kept, this call
     * restarts it. Camera errors end the activity with a matching message.
     */
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        try {
            openCamera();
            startPreview();
            if (null != sm){
                //注册监听
                sm.registerListener(myAccelerometerListener,
                        sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL
                );
            }
            mPreviewHolder.setKeepScreenOn(true);
        } catch (CameraHardwareException e) {
            showErrorAndFinish(this, R.string.cannot_connect_camera);
            return;
        } catch (CameraDisabledException e2) {
            showErrorAndFinish(this, R.string.camera_disabled);
        }
    }

    /**
     * Each handler takes a View so it can serve as a click handler, and passes straight to the
     * matching action.
     */
    public void flashButtonOnClick(View v) {
        switchFlashMode();
    }

    public void lightAddButtonOnClick(View v) {
        addBrightness();
    }

    public void lightSubButtonOnClick(View v) {
        subBrightness();
    }

    /**
     * Opens helpActivity, the same page shown on first launch.
     */
    public void settingButtonOnClick(View v) {

        Intent intent = new Intent();
        intent.setClass(this, helpActivity.class);
        startActivity(intent);

    }

    public void cameraButtonOnClick(View v) {
        doTakePicture();

    }

    public void zoomInButtonOnClick(View v) {

        ZoomIn();
    }

    public void zoomOutButtonOnClick(View v) {

        ZoomOut();
    }

    public void zoomRestoreButtonOnClick(View v) {

        ZoomRestore();
    }
}
