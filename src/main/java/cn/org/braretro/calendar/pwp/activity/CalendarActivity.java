/*
 * Shows and speaks the date picked on a DatePicker, with its weekday. onCreate starts the speech
 * engine and sets the picker to today with this activity as listener. Each change then runs
 * onDateChanged, which formats the date in the China locale and sends the same text to the view
 * and to Tts.
 */
package cn.org.braretro.calendar.pwp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.org.braretro.starlibliveapp.R;
import cn.org.braretro.starlibliveapp.Tts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A calendar: the day the user picks is shown and spoken with its weekday.
 */
public class CalendarActivity extends Activity implements DatePicker.OnDateChangedListener {
    private TextView resultView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);
        Tts.initTTS(this);
        resultView = findViewById(R.id.result);
        // init sets the listener after setting the date, so it is not called here and the result
        // view stays empty until the first change.
        Calendar today = Calendar.getInstance();
        ((DatePicker) findViewById(R.id.date_picker)).init(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), this);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, as GregorianCalendar expects, so it passes through
        // unchanged. M and d print without leading zeros, and EEEE gives the full weekday name.
        String text = new SimpleDateFormat("yyyy年M月d日 EEEE", Locale.CHINA)
                .format(new GregorianCalendar(year, month, day).getTime());
        resultView.setText(text);
        Tts.startTTS(this, text);
    }
}
