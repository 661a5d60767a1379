/*
 * Edits one field of a user's daily work record: the date, regular hours, overtime hours or money,
 * picked by the ID extra. onCreate copies the extras into fields, chooses the layout for that mode
 * and formats the prefilled value into cNum. initView binds that mode's inputs and sets the submit
 * and cancel listeners. Submit rejects empty input with a toast, parses the value, broadcasts it
 * with a mode-specific action, then calls SettingUpDataDB to update or add the record for the
 * chosen date and finishes.
 */
package cn.org.braretro.jhmassage.sunteam.massage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.braretro.jhmassage.R;

import java.text.DecimalFormat;


public class massageWorkActivity extends Activity {

    /**
     * Mode selector read from the ID extra and compared with DATE_SET (0), FORWORK_SET (1),
     * OVERWORK_SET (2) and MONEY_SET (3).
     */
    private long gId = 0;
    private int gUserId = 0;
    private long DATE_SET = 0;
    private long FORWORK_SET = 1;
    private long OVERWORK_SET = 2;
    private long MONEY_SET = 3;
    private static final int USER_PATH = 0;
    // DB
    private int gyear_bk = 0;
    private int gmonth_bk = 0;
    private int gday_bk = 0;
    private int gyear = 0;
    private int gmonth = 0;
    private int gday = 0;
    private double gForTime = 0;
    private double gOverTime = 0;
    private int gMoney = 0;
    // backup
    private double gForTime_bk = 0;
    private double gOverTime_bk = 0;
    private int gMoney_bk = 0;
    private EditText ev_year = null;
    private TextView tv_title = null;
    private EditText ev_month = null;
    private EditText ev_day = null;
    private Button bt_submit = null;
    private Button bt_cancel = null;
    private EditText ev_hours = null;
    private EditText ev_money = null;
    private TextView tv_hour = null;
    /**
     * Holds the prefilled hours or money text from onCreate, and after submit the text the user
     * entered.
     */
    private String cNum = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Bundle bdData = getIntent().getExtras();

        // A missing ID extra gives 0 from getInt, which selects date mode.
        this.gId = bdData.getInt("ID");
        this.gUserId = bdData.getInt("USERID");

        this.gyear_bk = this.gyear = bdData.getInt("YEAR");
        this.gmonth_bk = this.gmonth = bdData.getInt("MONTH");
        this.gday_bk = this.gday = bdData.getInt("DAY");
        this.gForTime_bk = this.gForTime = bdData.getDouble("FORTIME");
        this.gOverTime_bk = this.gOverTime = bdData.getDouble("OVERTIME");
        this.gMoney_bk = this.gMoney = bdData.getInt("MONEY");

        if (gId == DATE_SET) {
            // 初始化界面
            setContentView(R.layout.massage_data_setting);

        } else if (gId == FORWORK_SET || gId == OVERWORK_SET) {
            setContentView(R.layout.massage_time_setting);
            double dNum;
            if (gId == FORWORK_SET)
                dNum = bdData.getDouble("FORTIME");
            else
                dNum = bdData.getDouble("OVERTIME");

            // Only the tenths digit decides the format: 7.5 gives 75 % 10 = 5 and is shown as
            // "7.5", 8.0 gives 80 % 10 = 0 and is shown as "8", and anything below 0.1 is shown as
            // "0".
            if (dNum < 0.1) {
                cNum = Integer.toString(0);
            } else {
                if ((int) (dNum * 10) % 10 != 0)
                    cNum = Double.toString(dNum);// 有小数点
                else {
                    cNum = Integer.toString((int) dNum); // 没有小数点
                }
            }
        } else if (gId == MONEY_SET) {
            setContentView(R.layout.massage_money_setting);
            cNum = Integer.toString(bdData.getInt("MONEY"));

        } else
            return;

        // An ID outside 0 to 3 returns before this line, so no layout is set and no buttons are
        // wired.
        initView();
    }

    // init views
    private void initView() {
        if (gId == DATE_SET) {
            ev_year = findViewById(R.id.ev_year);
            ev_month = findViewById(R.id.ev_month);
            ev_day = findViewById(R.id.ev_day);
            ev_year.setText(Integer.toString(gyear));
            ev_month.setText(Integer.toString(gmonth));
            ev_day.setText(Integer.toString(gday));
        } else if (gId == FORWORK_SET || gId == OVERWORK_SET) {
            ev_hours = findViewById(R.id.ev_hours);
            ev_hours.setText(cNum);
            tv_hour = findViewById(R.id.tv_hours);
            tv_hour.setText("小时");
        } else if (gId == MONEY_SET) {
            ev_money = findViewById(R.id.ev_money);
            ev_money.setText(cNum);
        }

        // Every layout must provide submit and cancel, because their listeners are set without a
        // null check.
        tv_title = findViewById(R.id.data_tips);

        bt_submit = findViewById(R.id.submit);
        bt_cancel = findViewById(R.id.cancel);

        // submit button
        bt_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = null;
                // Each branch returns with a toast on empty input and leaves the activity open;
                // otherwise it parses, broadcasts and falls through to the database write.
                if (gId == DATE_SET) {
                    if (ev_year.getText().toString().length() <= 0) {
                        Toast
                                .makeText(massageWorkActivity.this, "请输入年份",
                                        Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (ev_month.getText().toString().length() <= 0) {
                        Toast
                                .makeText(massageWorkActivity.this, "请输入月份",
                                        Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (ev_day.getText().toString().length() <= 0) {
                        Toast
                                .makeText(massageWorkActivity.this, "请输入日期",
                                        Toast.LENGTH_LONG).show();
                        return;
                    }

                    gyear = Integer.valueOf(ev_year.getText().toString());
                    gmonth = Integer.valueOf(ev_month.getText().toString());
                    gday = Integer.valueOf(ev_day.getText().toString());

                    // Receivers get the date as three int extras, read from the fields just
                    // parsed.
                    it = new Intent("massage.action.data");
                    it.putExtra("YEAR", gyear);
                    it.putExtra("MONTH", gmonth);
                    it.putExtra("DAY", gday);
                    sendBroadcast(it);

                } else if (gId == FORWORK_SET || gId == OVERWORK_SET) {
                    cNum = ev_hours.getText().toString();

                    if (cNum.length() <= 0) {
                        Toast.makeText(massageWorkActivity.this, "请输入时间",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    Log.e("FORWORK_SET", cNum);
                    if (gId == FORWORK_SET) {
                        gForTime = Double.parseDouble(cNum);
                        Log.e("FORWORK_SET", cNum);
                        it = new Intent("massage.action.hours");
                        // The extra carries the entered string, not the parsed double, and is sent
                        // before SettingUpDataDB applies the 24-hour cap.
                        it.putExtra("HOURS", cNum);
                    } else if (gId == OVERWORK_SET) {
                        gOverTime = Double.parseDouble(cNum);
                        it = new Intent("massage.action.overhours");
                        it.putExtra("OVERHOURS", cNum);
                    }

                    if (it != null)
                        sendBroadcast(it);

                } else if (gId == MONEY_SET) {
                    cNum = ev_money.getText().toString();

                    if (cNum.length() <= 0) {
                        Toast.makeText(massageWorkActivity.this, "请输入金额",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    gMoney = Integer.parseInt(cNum);
                    it = new Intent("massage.action.money");
                    it.putExtra("MONEY", cNum);
                    sendBroadcast(it);
                }

                // Runs in every mode, date mode included, and comes before finish so the write
                // completes before the activity closes.
                SettingUpDataDB();
                // clean up
                finish();
            }
        });

        // cancel button
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // clean up
                finish();
            }
        });
    }

    /**
     * Writes the edited field into the record for gyear, gmonth and gday: it finds an existing
     * record with that date and updates it, or else adds a new one with the next id.
     */
    private void SettingUpDataDB() {
        userinfo Info = new userinfo();
        GetDbInfo mdb = new GetDbInfo(this, USER_PATH);
        // Record ids for this user are taken to run from 1 to this maximum; 0 means no records
        // yet.
        int maxidInfo = mdb.getMaxId(gUserId);
        int isFlag = 0;
        // A day has 24 hours at most, on a new record too; an existing one caps the sum below.
        gForTime = Math.min(gForTime, 24);
        gOverTime = Math.min(gOverTime, 24);
        // query
        if (maxidInfo > 0) {
            // 查询数据是否存在
            for (int i = 1; i <= maxidInfo; i++) {
                Info = mdb.find(gUserId, i);
                if (Info.getYear() == gyear && Info.getMonth() == gmonth
                        && Info.getDay() == gday) {
                    isFlag = 1;
                    break;
                } else
                    isFlag = 0;
            }

            // 存在
            if (1 == isFlag) {
                if (gId == FORWORK_SET) {
                    // Regular and overtime hours together are capped at 24: with 9.75 overtime
                    // stored and 20 entered, the result is 24 − 9.75 = 14.25, which "##.#" formats
                    // to "14.2" (half-even rounding) and parses back to 14.2.
                    if (gForTime + Info.getoverwork() > 24)
                    {
                        gForTime = 24 - Info.getoverwork();
                        DecimalFormat df = new DecimalFormat("##.#");
                        gForTime = Double.parseDouble(df.format(gForTime));
                    }
                    Info.setforwork(gForTime);
                } else if (gId == OVERWORK_SET) {
                    if (gOverTime + Info.getforwork() > 24)
                    {
                        gOverTime = 24 - Info.getforwork();
                        DecimalFormat df = new DecimalFormat("##.#");
                        gOverTime = Double.parseDouble(df.format(gOverTime));
                    }
                    Info.setoverwork(gOverTime);
                } else if (gId == MONEY_SET) {
                    Info.setMoney(gMoney);
                }

                // In date mode none of the branches above changes a field, so the record is
                // written back as it was.
                mdb.update(Info, gUserId);
            } else {
                Info.setid(maxidInfo + 1);
                Info.setDay(gday);
                Info.setMonth(gmonth);
                Info.setYear(gyear);
                // A new record keeps only the field being edited and sets the other two to zero;
                // date mode therefore adds a record with zero hours and zero money for that date.
                if (gId != FORWORK_SET)
                    gForTime = 0.0;
                if (gId != OVERWORK_SET)
                    gOverTime = 0.0;
                if (gId != MONEY_SET)
                    gMoney = 0;

                Info.setMoney(gMoney);
                Info.setforwork(gForTime);
                Info.setoverwork(gOverTime);

                mdb.add(Info, gUserId);
            }
        } // maxid >0
        else {
            // The first record for this user gets id 1.
            Info.setid(maxidInfo + 1);
            Info.setDay(gday);
            Info.setMonth(gmonth);
            Info.setYear(gyear);
            if (gId != FORWORK_SET)
                gForTime = 0.0;
            if (gId != OVERWORK_SET)
                gOverTime = 0.0;
            if (gId != MONEY_SET)
                gMoney = 0;
            Info.setMoney(gMoney);
            Info.setforwork(gForTime);
            Info.setoverwork(gOverTime);

            mdb.add(Info, gUserId);
        }

        // The helper is closed on both paths, after its add or update.
        mdb.closeDb();
    }

}
