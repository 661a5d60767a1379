/*
 * Shows the app's main menu: a list whose tapped row opens one of the feature screens, a title-bar
 * button that opens the help screen, and the privacy screen on first run. onCreate reads a saved
 * counter, and when it is zero it hands its handler and itself to Money_Privacy before starting
 * that screen. Rows that need the camera or storage go through myRequetPermission and
 * cameraPermission. Each either returns true, so the screen opens at once, or asks the system and
 * returns false. In that case onRequestPermissionsResult picks up the chain by request code, asks
 * for the camera after storage where needed, and starts the screen once the last request is
 * granted.
 */
package cn.org.braretro.starlibliveapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import cn.evvetia.braretro.color.MyCamera;
import cn.evvetia.braretro.magnifiers.MagnifierActivity;
import cn.org.braretro.calendar.pwp.activity.CalendarActivity;
import cn.org.braretro.datenote.NoteEditMainActivity;
import cn.org.braretro.dictionary.CbpDictionary;
import cn.org.braretro.fourday_weather.annoy.fourday_weather.WeatherMainActivity;
import cn.org.braretro.ifacedetector.live.ifacedetector.CameraMainActivity;
import cn.org.braretro.jhmassage.sunteam.massage.MsgMainActivity;
import cn.org.braretro.ocr.tomenter.OcrMainActivity;

public class lifeActivity extends Activity {

    /**
     * Opened on the private "count" file in onCreate, so it stays null until the first onCreate
     * has run.
     */
    public static SharedPreferences preferences;
    /**
     * Read with a default of 0, so a missing entry counts as a first run; this class only reads it
     * and never writes it back.
     */
    public static int privacyCount;

    private ListView listView;

    /**
     * The handler reacts only to this code. The same number 11 is also used as a literal camera
     * request code for the face detector, but the two never meet, since one arrives as a message
     * and the other in onRequestPermissionsResult.
     */
    public static final int RUN_REQUEST_PRIVILEDGE = 11;
    /**
     * Set to the running instance in onCreate, so it points at the most recently created menu
     * screen.
     */
    public static Activity mMainActivity;


    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Asked for together by myRequetPermission. Index 0 is read storage, so for storage codes that
     * is the result the callback's first check reads.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};
    /**
     * Request codes come in pairs: the one-digit code tags a feature's storage request and the
     * two-digit code tags the camera request that follows, so the callback knows which step of
     * which feature has finished.
     */
    private static final int REQUEST_EXTERNAL_COLOR = 2;

    private static final int REQUEST_EXTERNAL_COLOR_CAMERA = 21;
    private static final int REQUEST_EXTERNAL_MAGNIFY_CAMERA = 31;

    private static final int REQUEST_EXTERNAL_MAGNIFY = 3;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;


    private static final int REQUEST_EXTERNAL_MONEY = 5;
    private static final int REQUEST_EXTERNAL_MONEY_CAMERA = 51;

    private static final int REQUEST_EXTERNAL_OCR = 6;
    private static final int REQUEST_EXTERNAL_MASSAGE = 7;

    /**
     * Built during field initialisation on the main thread, so its messages run on the main
     * thread.
     */
    public Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == RUN_REQUEST_PRIVILEDGE){
                try {
                    // Only pauses the handler's thread for 300 ms and does nothing else; while it
                    // sleeps, that thread handles nothing.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.stablife_activity_main);
        // Puts menu_title into the custom title bar. The menu button lives in that layout, which
        // is why it is looked up through the window below and may be null.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.menu_title);

        mMainActivity = this;

        preferences = getSharedPreferences("count",MODE_PRIVATE);
        privacyCount = preferences.getInt("count",0);

        if(privacyCount == 0){//首次运行程序, 弹出隐私政策对话框

            Intent intent = new Intent();
            intent.setClass(lifeActivity.this, Money_Privacy.class);
            // Both are handed over before the screen starts, so they are already in place when
            // Money_Privacy runs.
            Money_Privacy.setHandler(mHandler);
            Money_Privacy.setMainActivity(this);
            this.startActivity(intent);
        }
        Button btn = getWindow().findViewById(R.id.menu);
        if(btn != null){
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(lifeActivity.this, helpActivity.class);
                    startActivity(intent);
                }
            });
        }
        listView = findViewById(R.id.main_layout_id);
        // Row positions in the adapter must match the cases in startActivitiesByPosition;
        // reordering one without the other opens the wrong screen.
        listView.setAdapter(new MainLayoutListAdapter(lifeActivity.this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                startActivitiesByPosition(position);
            }
        });
    }

    /**
     * Shorthand used by the row and permission-callback launches; it overloads the platform's
     * startActivity(Intent) by argument type.
     */
    void startActivity(Class<?> cls){

        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }
    /**
     * Asked for by cameraPermission. CAMERA is first, so for camera codes its result is the one
     * the callback's first check reads.
     */
    private static String[] PERMISSIONS_CAMERA = {

            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
    };

    /**
     * Checks only the camera grant, but when that grant is missing it also asks for the storage
     * permissions. The function argument becomes the request code, which the callback uses to
     * choose the screen.
     */
    private boolean cameraPermission(int function){

        int permission = ActivityCompat.checkSelfPermission(lifeActivity.this,
                Manifest.permission.CAMERA);

        if(permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    lifeActivity.this,
                    PERMISSIONS_CAMERA,
                    function
            );
            // False tells the caller not to launch now; the launch happens in
            // onRequestPermissionsResult once the user answers.
            return false;
        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The codes here must match those passed to myRequetPermission and cameraPermission: 11 is
        // the face detector's camera request and 61 the OCR's follow-up camera request. The first permission asked, storage's or the
        // camera's, must be granted, or nothing opens.
        if(grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
            return;
        }
        if(requestCode == REQUEST_EXTERNAL_OCR){

            if(grantResults != null && grantResults.length > 0){
                // Storage was just granted. Passing 61 means that if the camera still has to be
                // asked for, its answer comes back in the 61 branch below.
                if(cameraPermission(61)){
                    startActivity(OcrMainActivity.class);
                }

            }
        }else if(requestCode == REQUEST_EXTERNAL_MASSAGE){

            if(grantResults != null && grantResults.length > 0){
                // Messages need storage only, so a grant opens the screen directly.
                startActivity(MsgMainActivity.class);

            }
        }

        // Storage came first for these features, so camera is checked next. If camera still has to
        // be asked for, the launch waits for the camera request's callback below.
        if(requestCode == REQUEST_EXTERNAL_COLOR){
            if(grantResults != null && grantResults.length > 0){
                if(cameraPermission(REQUEST_EXTERNAL_COLOR_CAMERA)){
                    startActivity(MyCamera.class);
                }
            }
        }else if(requestCode == REQUEST_EXTERNAL_MAGNIFY){

            if(grantResults != null && grantResults.length > 0){
                if(cameraPermission(REQUEST_EXTERNAL_MAGNIFY_CAMERA)){
                    startActivity(MagnifierActivity.class);
                }
            }
        }else if(requestCode == REQUEST_EXTERNAL_MONEY){

            if(grantResults != null && grantResults.length > 0){
                if(cameraPermission(REQUEST_EXTERNAL_MONEY_CAMERA)){
                    startActivity(MainActivity.class);
                }
            }
        }else if(requestCode == 11){
            // Reached from row 1's camera request; the CAMERA grant was already checked at the
            // top.
            if(grantResults != null && grantResults.length > 0){
                startActivity(CameraMainActivity.class);
            }
        }else if(requestCode == REQUEST_EXTERNAL_COLOR_CAMERA){
            if(grantResults != null && grantResults.length > 0){
                startActivity(MyCamera.class);
            }
        }else if(requestCode == REQUEST_EXTERNAL_MAGNIFY_CAMERA){
            if(grantResults != null && grantResults.length > 0){
                startActivity(MagnifierActivity.class);
            }
        }else if(requestCode == REQUEST_EXTERNAL_MONEY_CAMERA){
            if(grantResults != null && grantResults.length > 0){
                startActivity(MainActivity.class);
            }
        }else if(requestCode == 61){
            if(grantResults != null && grantResults.length > 0){
                startActivity(OcrMainActivity.class);
            }
        }
    }

    /**
     * The position is the tapped row index. Rows 1, 4, 5 and 7 to 9 need permissions first, and any
     * position above 9 does nothing.
     */
    void startActivitiesByPosition(int position){

        // Example: row 4 with storage and camera both granted opens OCR at once. With storage
        // granted and camera not, cameraPermission(61) asks, and the 61 branch of the callback
        // opens it after a grant.
        switch (position){
            case 0:
                startActivity(CalendarActivity.class);
                break;
            case 1:
                // The face detector needs only the camera, so code 11 sends the answer straight to
                // the 11 branch.
                if(cameraPermission(11)){
                    startActivity(CameraMainActivity.class);
                }
                break;
            case 2:
                startActivity(NoteEditMainActivity.class);
                break;
            case 3:
                startActivity(WeatherMainActivity.class);
                break;
            case 4:
                if(myRequetPermission(REQUEST_EXTERNAL_OCR)){
                    if(cameraPermission(61)){
                        startActivity(OcrMainActivity.class);
                    }
                }
                break;
            case 5:
                if(myRequetPermission(REQUEST_EXTERNAL_MASSAGE)){
                    startActivity(MsgMainActivity.class);
                }
                break;
            case 6:
                startActivity(CbpDictionary.class);
                break;
            // Storage is checked before camera. Tapping this row with neither granted first asks
            // with REQUEST_EXTERNAL_COLOR; the camera request follows in the callback.
            case 7:
                if(myRequetPermission(REQUEST_EXTERNAL_COLOR)){
                    if(cameraPermission(REQUEST_EXTERNAL_COLOR_CAMERA)){
                        startActivity(MyCamera.class);
                    }
                }
                break;
            case 8:

                if(myRequetPermission(REQUEST_EXTERNAL_MAGNIFY)){
                    if(cameraPermission(REQUEST_EXTERNAL_MAGNIFY_CAMERA)){
                        startActivity(MagnifierActivity.class);
                    }
                }
                break;
            case 9:

                // Same storage-then-camera order as rows 7 and 8, using codes 5 and 51.
                if(myRequetPermission(REQUEST_EXTERNAL_MONEY)){
                    if(cameraPermission(REQUEST_EXTERNAL_MONEY_CAMERA)){
                        startActivity(MainActivity.class);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when storage access counts as present, and false after asking the system with
     * function as the request code for the callback.
     */
    private boolean myRequetPermission(int function) {

        // Storage Permissions
        int permission = ActivityCompat.checkSelfPermission(lifeActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(lifeActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission3 = ActivityCompat.checkSelfPermission(lifeActivity.this,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);

        // The request goes out only when all three are missing; if any single one is granted, the
        // method returns true without asking. For example, read granted and write denied gives
        // true.
        if (permission != PackageManager.PERMISSION_GRANTED &&
                permission2 != PackageManager.PERMISSION_GRANTED &&
                permission3 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    lifeActivity.this,PERMISSIONS_STORAGE,function);
            return false;
        }
        return true;
    }

}
