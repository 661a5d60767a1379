/*
 * Stand-alone rename screen that takes "ID" and "USERNAME" from the intent extras, shows the old
 * name in the field and keeps it in CustomDefineUser.curUserName. Submit runs confirmComplete,
 * which checks the text and shows an alert itself on failure. Only when it returns true is
 * MASSAGE_MOD_USER broadcast and the screen closed; cancel closes without saving. The checks match
 * ModifyUserNameActivity: empty, holding a stripped character, or already listed in
 * MsgMainActivity.mUserList.
 */
package cn.org.braretro.jhmassage.sunteam.massage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.org.braretro.jhmassage.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class userModifyActivity extends Activity {
    private int gID = 0;
    private String gUserName = "";
    public EditText et_username = null;
    public Button bt_submit = null, bt_cancel = null;

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.massage_user_modify);
        Bundle bd = getIntent().getExtras();
        gID = bd.getInt("ID");
        gUserName = bd.getString("USERNAME");
        CustomDefineUser.curUserName= gUserName;
        InitView();
    }

    /**
     * 初始化View
     */
    private void InitView() {
        et_username = findViewById(R.id.ev_username);
        bt_submit = findViewById(R.id.submit);
        bt_cancel = findViewById(R.id.cancel);
        if (et_username != null)
            et_username.setText(gUserName);
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newUserName = et_username.getText().toString();
                // On failure the screen stays open behind the alert, so the user can edit the name
                // again.
                if (confirmComplete(newUserName)) {
                    Intent intent = new Intent();
                    intent.setAction(MsgMainActivity.MASSAGE_MOD_USER);
                    sendBroadcast(intent);
                    finish();
                }
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 弹出提示信息对话框
     *
     * @param title
     * @param message
     */
    public void showAlertDialog(String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();
    }

    /**
     * 确认修改
     *
     * @param str
     */
    public boolean confirmComplete(String str) {
        int nStrOldLength = str.length();
        int nStrNewLength = 0;
        // An empty name is checked first, since format leaves it unchanged and it would pass the
        // length test.
        if (nStrOldLength == 0) {
            showAlertDialog("警告", "用户名不能为空");
            return false;
        } else {
            str = format(str);
            nStrNewLength = str.length();
            // Any stripped character shortens the string: "ab&c" becomes "abc", length 4 against
            // 3, so the name is refused.
            if (nStrNewLength != nStrOldLength) {
                showAlertDialog("警告", "无效的用户名");
                return false;
            }
        }

        ArrayList<String> userList = MsgMainActivity.mUserList;
        int nCount = userList.size();
        for (int i = 0; i < nCount; i++) {
            String userName = userList.get(i).toString();
            if (userName.equals(str)) {
                // A duplicate name gets the same "invalid" message as one with stripped
                // characters.
                showAlertDialog("警告", "无效的用户名");
                return false;
            }
        }


        // The old name stored in onCreate is replaced by the new one, before the caller broadcasts
        // the change.
        CustomDefineUser.setCustomUser(CustomDefineUser.curUserName, str);
        return true;
    }


    /**
     * 过滤特殊字符
     *
     * @param src
     * @return
     */
    public String format(String src) {
        // The '-' is literal because it comes last.
        String regEx = "[`~!@#$%^&*()《》+=|{}•｛｝￡€｜™〖〗':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(src);
        return mat.replaceAll("");
    }
}
