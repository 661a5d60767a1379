/*
 * Name-change screen built on ConfirmEditorActivity. Its confirmComplete rejects an empty name, a
 * name holding any character that format strips, and a name already in MsgMainActivity.mUserList,
 * posting a message code for each case. The handler turns the error and duplicate codes into a
 * prompt dialog. An accepted name replaces curUserName through setCustomUser, a MASSAGE_MOD_USER
 * broadcast goes out and the screen closes.
 */
package cn.org.braretro.jhmassage.sunteam.massage.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.org.braretro.jhmassage.R;
import cn.org.braretro.jhmassage.sunteam.massage.CustomDefineUser;
import cn.org.braretro.jhmassage.sunteam.massage.MsgMainActivity;

import java.util.ArrayList;

/**
 * 修改用户名
 */
public class ModifyUserNameActivity extends ConfirmEditorActivity {
    private final int MSG_USERNAME_NULL = 0;
    private final int MSG_USERNAME_ERROR = 1;
    private final int MSG_USERNAME_DUPLICATE = 2;

    /**
     * Built with the no-argument constructor, the handler runs on the thread that creates the
     * activity, so a dialog appears only after confirmComplete has returned.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_USERNAME_NULL: {

                }
                break;

                case MSG_USERNAME_ERROR: {
                    showPromptDialog(R.string.massage_username_error);
                }
                break;

                case MSG_USERNAME_DUPLICATE: {
                    showPromptDialog(R.string.massage_username_duplicate);
                }
                break;
            }
        }

    };

    public void confirmComplete(String str) {
        int nStrOldLength = str.length();
        int nStrNewLength = 0;
        if (nStrOldLength == 0) {
            mHandler.sendEmptyMessage(MSG_USERNAME_NULL);
            return;
        } else {
            str = format(str);
            nStrNewLength = str.length();
            // A changed length means format removed something: "li#ming" has length 7 but "liming"
            // has 6, so the name is rejected.
            if (nStrNewLength != nStrOldLength) {
                mHandler.sendEmptyMessage(MSG_USERNAME_ERROR);
                return;
            }
        }

        ArrayList<String> userList = MsgMainActivity.mUserList;
        int nCount = userList.size();
        for (int i = 0; i < nCount; i++) {
            String userName = userList.get(i).toString();
            // The match is exact and case-sensitive, so "Tom" and "tom" count as different names.
            if (userName.equals(str)) {
                mHandler.sendEmptyMessage(MSG_USERNAME_DUPLICATE);
                return;
            }
        }

        CustomDefineUser.setCustomUser(CustomDefineUser.curUserName, str);
        sendBroadcast(new Intent(MsgMainActivity.MASSAGE_MOD_USER));
        finish();
    }

    private void showPromptDialog(int msgId) {
        new AlertDialog.Builder(this).setMessage(msgId).setPositiveButton("确定", null).show();
    }

    @Override
    public String format(String str) {
        return super.format(str);
    }
}
