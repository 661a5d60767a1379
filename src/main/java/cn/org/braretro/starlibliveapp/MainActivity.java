/*
 * Main camera screen for recognizing money. Loading the class loads native-lib. onCreate counts
 * launches in the "count" preferences, opens Money_Privacy on the first launch, starts
 * text-to-speech, wires the torch and settings buttons and hands the display size to the
 * MySurfaceView preview. A background thread then copies each bundled XML model from raw resources
 * into the private "cascade" directory and passes that directory's path to
 * RecognitionProc.moneyRecognitionInit. Each onResume loads OpenCV from the bundled libraries, and
 * onDestroy shuts speech down and releases the preview.
 */
package cn.org.braretro.starlibliveapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class MainActivity extends AppCompatActivity {
    private static String TAG = "money-jni-test";

    static {
        // The static block runs once when the class is loaded, before any instance exists, so the
        // native method stringFromJNI can be bound.
        System.loadLibrary("native-lib"); //加载库文件
    }

    private MySurfaceView surfaceView = null;
    private Button flashButton = null;
    private Button settingButton = null;
    private final int READ_CAMERA_CODE = 10;
    private final int READ_STROAGE_CODE = 11;
    private boolean torchOn = false;
    private Point point = null;
    SharedPreferences preferences;


    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            // SUCCESS needs no action; any other status is left to the base class handling.
            switch (status) {
                case SUCCESS:
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) { //virtual function
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_main);

        //判断app第一次启动的处理代码
        preferences = getSharedPreferences("count", MODE_PRIVATE);
        // The stored value is 0 only before the first launch, because each onCreate writes it back
        // incremented: the first launch reads 0, shows the privacy screen and stores 1, and the
        // next reads 1 and stores 2.
        int count = preferences.getInt("count", 0);
        if (count == 0) {//第一次打开App
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, Money_Privacy.class);
            startActivity(intent);
        }
        //保存count的值
        SharedPreferences.Editor editor = preferences.edit();//获取编辑器
        editor.putInt("count", ++count);
        editor.commit();//提交修改

        // Speech must be ready before the torch button speaks its state.
        Tts.initTTS(this);

        //闪光灯
        flashButton = findViewById(R.id.btnFlash);
        settingButton = findViewById(R.id.btnSetting); //设置
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setTorch receives the state from before the toggle, and torchOn is flipped
                // afterwards.
                if (!torchOn) {
                    surfaceView.setTorch(torchOn);
                    torchOn = true;
                    Tts.startTTS(MainActivity.this, getString(R.string.button_torch_on)); //闪光灯on
                } else {
                    surfaceView.setTorch(torchOn);
                    torchOn = false;
                    Tts.startTTS(MainActivity.this, getString(R.string.button_torch_off)); //闪光灯off
                }
            }
        });
        //设置页面
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, helpActivity.class);
                startActivity(intent);
            }
        });

        // surfaceView is assigned only after the torch listener is built; this works because the
        // listener reads the field when clicked.
        surfaceView = findViewById(R.id.preview); //opencv初始化
        if (point == null) {
            point = new Point();
        }

        Display display = getWindowManager().getDefaultDisplay();
        // getSize fills the reused point with the display width and height in pixels, which the
        // preview receives next.
        display.getSize(point);
        surfaceView.setSurfaceViewPoint(point);

        //人民币检测库函数初始化
        {
            // The model files are copied and the native side initialized off the main thread, so
            // onCreate returns without waiting for them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "@@@@@@@@@@@@@@@moneyInit@@@@@@@@@@@@@@@@");
                    moneyInit();
                    Log.i(TAG, "@@@@@@@@@@@@@@@moneyInit end @@@@@@@@@@@@@@@@");
                }
            }).start();
        }

    }


    public void reStartApp() {
        // The launch intent of this same package restarts the app at its entry screen; CLEAR_TOP
        // removes activities above an existing instance, and the "REBOOT" extra marks the restart.
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(
                        getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("REBOOT", "reboot");
        startActivity(intent);
    }

    public native String stringFromJNI();

    @Override
    public void onResume() {//virtual function
        Log.i(TAG, "onResume");
        super.onResume();
        // initDebug loads OpenCV from the libraries packed in the app, and on failure only a toast
        // is shown; on success the callback is invoked directly with SUCCESS. This runs on every
        // resume, and loading a library that is already loaded has no further effect.
        if (!OpenCVLoader.initDebug()) {
            Toast.makeText(this, "加载opencv_java.so库失败", Toast.LENGTH_LONG).show();
        } else {/*直接通过so文件绑定链接库*/
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
            System.loadLibrary("opencv_java4");
        }//else
    }

    @Override
    public void onDestroy() {//virtual function
        Log.i(TAG, "onDestroy");
        Tts.shutdownTTS();
        super.onDestroy();
        surfaceView.Destroy();
    }

    public void moneyInit() {
        RecognitionProc.moneyRecognitionInit(overWriteXMLFile());
    }

    private byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int ch;
        // One byte is read per call until read returns -1 at end of stream; the caller keeps
        // ownership of is, which is not closed here.
        while ((ch = is.read()) != -1) {
            bo.write(ch);
        }
        byte data[] = bo.toByteArray();
        bo.close();
        return data;

    }

    public void pauseButtonOnClick(View v) {
        surfaceView.pauseRecognition();
    }

    public void settingButtonOnClick(View v) {
        Intent intent = new Intent(MainActivity.this, helpActivity.class);
        startActivity(intent);
    }


    /**
     * The result is true whether or not the file exists; the method only logs the file's state.
     */
    public boolean fileOpen(String filename) {
        File testFile = new File(filename);
        if (!testFile.exists()) {
            Log.i(TAG, "file is null");
        } else {
            Log.i(TAG, "file is exists");
            Log.i(TAG, "file name:" + testFile.getName());
            Log.i(TAG, "file AbsolutePath:" + testFile.getAbsolutePath());
            Log.i(TAG, "file Path:" + testFile.getPath());
            Log.i(TAG, "file canRead:" + testFile.canRead());
            Log.i(TAG, "file canWrite:" + testFile.canWrite());
        }
        return true;
    }

    /**
     * Only cascade_coin is copied, and the path returned is that of the cascade directory, not the
     * file; it stays null if any step throws.
     */
    public String getAbsoluteXMLPath() {
        String filexmlpath = null;
        try {

            InputStream is = getResources().openRawResource(R.raw.cascade_coin);
            File file = this.getDir("cascade", MODE_PRIVATE);
            Log.i(TAG, file.getAbsolutePath());
            File mCascadeFile = new File(file, "cascade_coin.xml");
            FileOutputStream os = new FileOutputStream(mCascadeFile);
            byte[] buffer = new byte[4096];
            int bytesReads;
            while ((bytesReads = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesReads);
            }
            // load cascade file from application resources
            is.close();
            os.close();

            Log.i(TAG, mCascadeFile.getAbsolutePath());
            filexmlpath = file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Error loading cascade", e);
        }
        return filexmlpath;
    }

    /**
     * Parallel to rawId: the resource at each index is written under the name at the same index,
     * so both arrays must keep the same length and order.
     */
    String[] cascade_back_name = {
            "cascade_01.xml",
            "cascade_05.xml",
            "cascade_1.xml",
            "cascade_10.xml",
            "cascade_100.xml",
            "cascade_20.xml",
            "cascade_5.xml",
            "cascade_50.xml",
            "cascade_coin.xml",
            "cascade_note.xml",
            "money_svm_classifier.xml"
    };
    int[] rawId = {
            R.raw.cascade_01,
            R.raw.cascade_05,
            R.raw.cascade_1,
            R.raw.cascade_10,
            R.raw.cascade_100,
            R.raw.cascade_20,
            R.raw.cascade_5,
            R.raw.cascade_50,
            R.raw.cascade_coin,
            R.raw.cascade_note,
            R.raw.money_svm_classifier
    };

    /**
     * Each resource is copied in 4096-byte chunks over any existing file of that name; a failure
     * is logged and the loop moves on to the next file. The result is the cascade directory path
     * once any copy succeeds, and null if every copy fails.
     */
    public String overWriteXMLFile() {
        Log.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!overWriteXMLFile!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        String filexmlpath = null;
        for (int xmlIndex = 0; xmlIndex < rawId.length; xmlIndex++) {
            try {
                InputStream is = getResources().openRawResource(rawId[xmlIndex]);
                File file = this.getDir("cascade", MODE_PRIVATE);
                Log.i(TAG, file.getAbsolutePath());
                File mCascadeFile = new File(file, cascade_back_name[xmlIndex]);
                FileOutputStream os = new FileOutputStream(mCascadeFile);
                byte[] buffer = new byte[4096];
                int bytesReads;
                while ((bytesReads = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesReads);
                }
                // load cascade file from application resources
                is.close();
                os.close();

                Log.i(TAG, mCascadeFile.getAbsolutePath());
                filexmlpath = file.getAbsolutePath();
            } catch (Exception e) {
                Log.e(TAG, "Error loading cascade", e);
            }
        }
        Log.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!overWriteXMLFile str = %d" + filexmlpath + " length= %D" + (filexmlpath == null ? 0 : filexmlpath.length()));
        return filexmlpath;
    }

}
