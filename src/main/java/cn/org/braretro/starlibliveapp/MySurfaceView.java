/*
 * Shows a camera preview in this surface and runs a repeating capture, recognize and speak cycle.
 * A background polling thread calls the camera's takePicture whenever bRecog is set. The JPEG
 * callback rotates the frame, saves it to one of five rotating files under DCIM, and passes the
 * path to native recognition on a new thread; the result is spoken through Tts. surfaceCreated
 * opens the camera, and surfaceChanged must follow it to pick sizes, start the preview and arm the
 * first capture. Sizes are chosen against the point from setSurfaceViewPoint, so that point must
 * be set before the surface changes.
 */
package cn.org.braretro.starlibliveapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "money-jni-test";
    /**
     * Static, so every instance shares it and the latest constructor wins; surfaceCreated hands
     * this field, not its own parameter, to the camera.
     */
    private static SurfaceHolder holder;
    private Camera mCamera = null;
    private Context mContext = null;
    private Size previewSize;
    private int width;
    private int height;
    /**
     * Spoken labels indexed by the value moneyRecognitionProc returns, so a result of 0 speaks the
     * first entry.
     */
    String strArray[] = {"1角", "5角", "1元", "10元", "100元", "20元", "5元", "50元", "硬币"};
    /**
     * Suffix of the next capture file, cycling 0 to 4, so the same five files are overwritten in
     * turn.
     */
    int nPicCount = 0;
    final int recognitionTime = 4000;
    /**
     * Display size used as the target aspect ratio for preview and picture sizes.
     */
    private Point mPoint = null;
    Thread mThread = null;
    /**
     * bQuit ends the polling loop, bRecog asks it for one capture, and bPause, toggled by
     * pauseRecognition, keeps a finished recognition from re-arming.
     */
    boolean bQuit = false;
    boolean bRecog = false;
    boolean bPause = false;

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, "new View ...");
        this.mContext = context;
        bQuit = false;
        holder = this.getHolder();
        holder.addCallback(this);
        // Starts the polling thread early; it does nothing until takePicture sets bRecog.
        startCaptureThread();
    }

    public void setSurfaceViewPoint(Point pot) {
        mPoint = pot;
    }

    /**
     * Stops the loop and releases the camera, but unlike surfaceDestroyed leaves mThread set and
     * uninterrupted, so the loop exits only after its current sleep of up to 4000 ms.
     */
    public void Destroy() {
        bQuit = true;
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    //这个方法在surfaceView初始化的时候被调用
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated...");
        bQuit = false;
        // Opens the default camera only when none is held. Orientation 90 turns the preview to
        // portrait, which the JPEG callback matches by rotating saved frames.
        if (mCamera == null) {
            mCamera = Camera.open();
            try {
                mCamera.setDisplayOrientation(90);
                mCamera.setPreviewDisplay(MySurfaceView.holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged...");
        // Needs the camera opened by surfaceCreated. All parameters are applied in one
        // setParameters call before startPreview.
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        setBestPreviewSize(parameters);
        setBestPictureSize(parameters);
        mCamera.setParameters(parameters);
        mCamera.startPreview();
        mCamera.cancelAutoFocus();
        // Arms the first capture; the polling thread fires it on its next wake, at most 4000 ms
        // later.
        takePicture();
    }

    //这个方法在surfaceView被销毁的时候被调用，这里要记得将相机资源释放了
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed...");
        bQuit = true;
        // Interrupting wakes the loop from its sleep. Clearing mThread makes its identity check
        // fail, so it exits even after a new surfaceCreated resets bQuit.
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }

        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Picks the tallest supported picture size within 0.05 of the display aspect, else the tallest
     * overall. The size is applied only when it differs from the current picture size.
     */
    private void setBestPictureSize(Camera.Parameters parameters) {
        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
        Log.i(TAG,"supported picture sizes:");
        outputSizes(supportedSizes);
        Point currentDisplaySize = getRealDisplaySize();
        double currentRatio;
        // The ratio is always long side over short side. For example, a 1080x1920 point gives
        // 1920/1080 ≈ 1.778, which matches landscape camera sizes such as 1920x1080.
        if (currentDisplaySize.x >= currentDisplaySize.y) {
            currentRatio = (double) currentDisplaySize.x / currentDisplaySize.y;
        }
        else {
            currentRatio = (double) currentDisplaySize.y / currentDisplaySize.x;
        }
        Size size = getOptimalPreviewSize(supportedSizes, currentRatio);
        Camera.Size currentSize = parameters.getPictureSize();
        // A null size comes back only when nothing was found, and then the current picture size
        // stays.
        if (!currentSize.equals(size) && size != null) {
            Log.d(TAG,"set picture size :"+size.width+" + "+size.height);
            parameters.setPictureSize(size.width,size.height);
            Log.e(TAG,"size.width = "+size.width+"size.height = "+size.height);
        }
    }

    /**
     * Same selection as setBestPictureSize, applied to preview sizes and left unchanged when
     * nothing is found.
     */
    private void setBestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        Log.i(TAG,"supported preview sizes:");
        outputSizes(supportedSizes);
        Point currentDisplaySize = getRealDisplaySize();
        double currentRatio;
        if (currentDisplaySize.x >= currentDisplaySize.y) {
            currentRatio = (double) currentDisplaySize.x / currentDisplaySize.y;
        }
        else {
            currentRatio = (double) currentDisplaySize.y / currentDisplaySize.x;
        }
        Size size = getOptimalPreviewSize(supportedSizes, currentRatio);
        Camera.Size currentSize = parameters.getPreviewSize();
        if (!currentSize.equals(size) && size != null) {
            Log.d(TAG,"set preview size :"+size.width+" + "+size.height);
            parameters.setPreviewSize(size.width,size.height);
            Log.e(TAG,"size.width = "+size.width+"size.height = "+size.height);
        }
    }

    /**
     * Returns the point given to setSurfaceViewPoint, which is null until that call.
     */
    public Point getRealDisplaySize() {
        return mPoint;
    }

    private void outputSizes(List<Camera.Size> sizeList) {
        if (sizeList == null) {
            Log.i(TAG, "null");
        } else if (sizeList.size() <= 0) {
            Log.i(TAG, "empty");
        } else {
            for (Camera.Size size : sizeList) {
                Log.i(TAG,size.width + " " + size.height);
            }
        }
    }

    /**
     * Tries the tallest size within the aspect tolerance first, then the tallest of all. Returns
     * null only for a null or empty list, or when every height is 0.
     */
    public Camera.Size getOptimalPreviewSize(List<Size> sizes, double targetRatio){
        Size optimalSize = getPreviewSizeWithRatio(sizes,targetRatio);
        if(optimalSize == null){
            optimalSize = getPreviewSizeWithoutRatio(sizes);
        }
        return optimalSize ;
    }

    /**
     * Compares width over height, so the target must be a landscape ratio. With target 1.778,
     * 1920x1080 beats 1280x720, while 1440x1080 (1.333) is excluded. Ties on height keep the
     * earlier entry.
     */
    private Size getPreviewSizeWithRatio(List<Size> sizes, double targetRatio){
        final double ASPECT_TOLERANCE = 0.05;
        Size optimalSize = null;
        int  height = 0;
        if(sizes!= null){
            for(Size size:sizes){
                if(Math.abs(size.width/(double)size.height-targetRatio)<=ASPECT_TOLERANCE){
                    if(size.height>height){
                        height = size.height;
                        optimalSize = size;
                    }
                }
            }
        }
        return optimalSize;
    }

    /**
     * A size is taken only if its height is strictly greater, so zero heights are never picked and
     * ties keep the first.
     */
    private Size getPreviewSizeWithoutRatio(List<Size> sizes){
        Size optimalSize = null;
        int  height = 0;
        if(sizes!= null){
            for(Size size:sizes){
                if(size.height> height){
                    height = size.height;
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }

    /**
     * Among sizes within 0.1 of w/h, picks the height nearest h, else the nearest height overall.
     * For w=1920 and h=1080, both 1280x720 and 1600x900 match the ratio, and 1600x900 wins (180 <
     * 360).
     */
    public Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double)w / h;
        if (sizes == null) return null;
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    /**
     * A negative native result speaks a fixed no-money message. Any other result selects the label
     * from strArray.
     */
    public void moneyRecognition(String fileName) {
        int rtn = RecognitionProc.moneyRecognitionProc(fileName);
        Log.i(TAG,"rtn:   " + rtn);
        if (rtn >= 0) {
            Log.i(TAG,"strArray[i]:   " + strArray[rtn]);
            Tts.startTTS(mContext, "当前人民币为" + strArray[rtn]);
        } else {
            Tts.startTTS(mContext, "当前没有人民币");
        }
    }

    public void moneyRecognition() {
    }

    /**
     * True turns the flash off and false switches it to torch mode. Both are skipped on one device
     * model, matched exactly against Build.MODEL.
     */
    public void setTorch(boolean isTorchOff) {
        if (getDeviceId().compareTo("MI PAD") != 0) {
            if (!isTorchOff) {
                Parameters par = mCamera.getParameters();
                par.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(par);
            } else {
                Parameters para = mCamera.getParameters();
                para.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(para);
            }
        }
    }

    /**
     * Pausing drops any pending request. A recognition already running still finishes but does not
     * re-arm, because its thread checks bPause afterwards. Resuming speaks and re-arms.
     */
    public void pauseRecognition() {
        bPause = !bPause;
        if (bPause) {
            bRecog = false;
            Tts.startTTS(mContext, "暂停识别");
        } else {
            Tts.startTTS(mContext, "开始识别");
            takePicture();
        }
    }

    private String getDeviceId() {
        String model = Build.MODEL;
        String device = Build.DEVICE;
        Log.d(TAG, "model:   " + model);
        Log.d(TAG, "DEVICE:   " + device);
        return model;
    }

    /**
     * Does not photograph directly. It sets the request flag and makes sure the polling thread
     * runs, and the capture happens on that thread's next check.
     */
    public void takePicture(){
        bRecog = true;
        startCaptureThread();
    }

    public void startCaptureThread(){
        // Allows only one polling thread. While one exists, the call just relies on the flag set
        // by takePicture.
        if(mThread == null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A thread that surfaceDestroyed let go of stops too, even if a new surface
                    // has cleared bQuit since.
                    while ((!bQuit) && mThread == Thread.currentThread()) {
                        if (bRecog) {
                            // The flag is cleared before the call, so each request gives exactly
                            // one capture; the recognition thread re-arms later.
                            bRecog = false;
                            if (mCamera != null) {
                                mCamera.takePicture(null, null, mJpegPictureCallback);
                            }
                        }
                        try {
                            // The fixed 4000 ms period bounds how long a request waits. An
                            // interrupt only ends the sleep early, and then the loop condition is
                            // checked again.
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Lets a later startCaptureThread start a fresh thread after quitting, unless one
                    // has started already.
                    if (mThread == Thread.currentThread()) mThread = null;
                }
            });
            mThread.start();
        }
    }

    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        //...当照相键按下时的操作
        public void onShutter() {
            Log.i(TAG, "myShutterCallback:onShutter...");
        }
    };
    Camera.PictureCallback mRawCallback = new Camera.PictureCallback() {
        // ...当需要保存原始图像时
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(TAG, "myRawCallback:onPictureTaken...");
        }
    };
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        //对jpeg图像数据的回调
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(TAG, "mJpegPictureCallback:onPictureTaken...");
            Log.i(TAG, "myJpegCallback:onPictureTaken...");
            Bitmap bMap = null;
            Bitmap bMapRotate = null;
            String fileName = null;
            if (data != null) {
                bMap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Preview stays stopped while the frame is decoded, rotated and saved, and
                // restarts below.
                mCamera.stopPreview();
            }
            Log.i(TAG, "保存图片到sdcard...");
            if (null != bMap) {
                Matrix matrix = new Matrix();
                // 90 degrees matches the portrait display orientation set in surfaceCreated.
                matrix.postRotate(90);
                try {
                    bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
                }
                catch (OutOfMemoryError e) {
                    Log.i(TAG, "Matrix OutOfMemoryError ...");
                }
                // With nPicCount 4 this writes Magnifier4.jpg, then the count wraps to 0.
                fileName = Environment.getExternalStorageDirectory().toString()
                        + File.separator + "DCIM" + File.separator + "Magnifier"
                        + nPicCount + ".jpg";
                nPicCount++;
                nPicCount = nPicCount % 5;
                Log.i(TAG, "save picture...fileName= %s" + fileName);
                File f = new File(fileName);
                // mkdir creates only the last directory level, here DCIM.
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdir();
                }
                try (BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(f))) {
                    bMapRotate.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } catch (Exception error) {
                    // A failed write leaves fileName null for recognition and shows the error in a
                    // toast.
                    fileName = null;
                    Toast.makeText(mContext, "拍照失败！" + error.toString(),
                            Toast.LENGTH_LONG).show();
                }
            }
            mCamera.startPreview();// 拍完照后，重新开始预览

            // Copied into a final local so the Runnable below can capture it.
            final String savedFileName = fileName;
            // Runs native recognition and speech off the camera callback. Re-arming afterwards
            // keeps the capture, recognize, capture cycle going, unless recognition is paused.
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    moneyRecognition(savedFileName);
                    if (!bPause) {
                        takePicture();
                    }
                }
            });
            th.start();
        }
    };
}
