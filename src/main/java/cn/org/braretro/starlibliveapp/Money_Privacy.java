/*
 * Privacy notice screen opened on first launch. Accepting stores an incremented
 * lifeActivity.privacyCount under "count" in lifeActivity.preferences, posts
 * RUN_REQUEST_PRIVILEDGE to the handler registered through setHandler, and closes; refusing only
 * closes. mHandler and mActivity are static, so they are shared by every instance and stay set
 * until replaced.
 */
package cn.org.braretro.starlibliveapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class Money_Privacy extends Activity {

    private TextView tv_privacy;
    private Button btn_receive,btn_refuse;
    private ScrollView scrollView;
    public static Activity mActivity;

    public static Handler mHandler;
    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    public static void setMainActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { //virtual function
        super.onCreate(savedInstanceState);
        // The title request comes before setContentView, where the window's features are fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//hide titlebar on top
        setContentView(R.layout.money_privacy);


//获取目标文字区域
        tv_privacy = findViewById(R.id.tv_privacy);
//（可选）设置软件可滚动的属性
        tv_privacy.setMovementMethod(ScrollingMovementMethod.getInstance());

        btn_receive = findViewById(R.id.btn_receive);
        btn_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存count的值
                SharedPreferences.Editor editor = lifeActivity.preferences.edit();//获取编辑器
                // The pre-increment stores the new value, so a count of 0 is saved as 1; commit
                // writes it synchronously.
                editor.putInt("count",++lifeActivity.privacyCount);
                editor.commit();//提交修改
                // The message is sent only if a handler has been registered.
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = lifeActivity.RUN_REQUEST_PRIVILEDGE;
                    mHandler.sendMessage(message);
                }
                finish();
            }
        });

        btn_refuse = findViewById(R.id.btn_refuse);
        btn_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing stores nothing and posts no message.
                finish();
            }
        });
    }
}
