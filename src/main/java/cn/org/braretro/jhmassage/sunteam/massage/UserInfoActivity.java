/*
 * Shows one user's record for a chosen date and sends edits to massageWorkActivity. gUserId, the
 * date fields and gInfo are shared state. showRecord refreshes gInfo by scanning that user's
 * records in database 0 for the date, and startEditor passes all of them along with the tapped
 * field's index. The receiver is registered in onCreate and removed in onDestroy. It takes a new
 * date from "massage.action.data" and rereads the record on any of the four actions, so the screen
 * follows what the editor stores.
 */
package cn.org.braretro.jhmassage.sunteam.massage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.org.braretro.jhmassage.R;

import java.util.Calendar;

/**
 * One user's record of a date, today at first. Tapping the date, work hours, overtime hours or
 * money opens massageWorkActivity with that ID; its broadcasts bring the stored record back here.
 */
public class UserInfoActivity extends Activity {
    /**
     * Index into MsgMainActivity.mUserList, from the "ID" extra, or 0 when the extra is absent.
     */
    private int gUserId = 0;
    private int gyear, gmonth, gday;
    private userinfo gInfo = new userinfo();
    private TextView[] fields;

    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("massage.action.data".equals(intent.getAction())) {
                // A missing extra keeps the current value, so a data broadcast may change only
                // part of the date.
                gyear = intent.getIntExtra("YEAR", gyear);
                gmonth = intent.getIntExtra("MONTH", gmonth);
                gday = intent.getIntExtra("DAY", gday);
            }
            // Runs for every registered action, not only the date one.
            showRecord();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.massage_user_info);
        gUserId = getIntent().getIntExtra("ID", 0);
        ((TextView) findViewById(R.id.tv_username)).setText(MsgMainActivity.mUserList.get(gUserId).toString());

        Calendar today = Calendar.getInstance();
        gyear = today.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and adding 1 gives the one-based month that is compared
        // with stored records and sent to the editor.
        gmonth = today.get(Calendar.MONTH) + 1;
        gday = today.get(Calendar.DAY_OF_MONTH);

        fields = new TextView[]{(TextView) findViewById(R.id.tv_date), (TextView) findViewById(R.id.tv_fortime),
                (TextView) findViewById(R.id.tv_overtime), (TextView) findViewById(R.id.tv_money)};
        for (int i = 0; i < fields.length; i++) {
            // A final copy of i is needed for the anonymous listener. Indexes 0 to 3 become the
            // editor's ID for date, work hours, overtime hours and money.
            final int id = i;
            fields[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEditor(id);
                }
            });
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("massage.action.data");
        filter.addAction("massage.action.hours");
        filter.addAction("massage.action.overhours");
        filter.addAction("massage.action.money");
        registerReceiver(dataReceiver, filter);
        showRecord();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(dataReceiver);
        super.onDestroy();
    }

    /**
     * Reads the stored record of the shown date, or an empty one, and shows it.
     */
    private void showRecord() {
        // The database is opened and closed on every refresh, so no connection is held between
        // broadcasts.
        GetDbInfo mdb = new GetDbInfo(this, 0);
        gInfo = new userinfo();
        int maxId = mdb.getMaxId(gUserId);
        // Ids are scanned from 1 up to the largest, and the first record matching the date wins.
        // An id with no row reads as an all-zero record, which never matches.
        for (int i = 1; i <= maxId; i++) {
            userinfo info = mdb.find(gUserId, i);
            if (info.getYear() == gyear && info.getMonth() == gmonth && info.getDay() == gday) {
                gInfo = info;
                break;
            }
        }
        mdb.closeDb();
        fields[0].setText("日期：" + gyear + "年" + gmonth + "月" + gday + "日");
        fields[1].setText("上钟时间：" + gInfo.getforwork() + "小时");
        fields[2].setText("加钟时间：" + gInfo.getoverwork() + "小时");
        fields[3].setText("金额：" + gInfo.getMoney() + "元");
    }

    private void startEditor(int id) {
        Intent intent = new Intent(this, massageWorkActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("USERID", gUserId);
        intent.putExtra("YEAR", gyear);
        intent.putExtra("MONTH", gmonth);
        intent.putExtra("DAY", gday);
        // The current values go along so the editor can start from them. For a date with no record
        // they are zero.
        intent.putExtra("FORTIME", gInfo.getforwork());
        intent.putExtra("OVERTIME", gInfo.getoverwork());
        intent.putExtra("MONEY", gInfo.getMoney());
        startActivity(intent);
    }
}
