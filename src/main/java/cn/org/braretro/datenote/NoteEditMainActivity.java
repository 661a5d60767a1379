/*
 * Keeps one free-text note per calendar day in the "datenote" SharedPreferences file. dateKey is
 * the shared state: onDateChanged sets it and loads that day's note into the editor, and the save
 * button writes the editor text under it. onCreate calls onDateChanged itself once after init, so
 * today's note shows from the start.
 */
package cn.org.braretro.datenote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.braretro.starlibliveapp.R;

import java.util.Calendar;

/**
 * The note of a day, today at first: kept per date on the phone and shown again when the day is
 * picked.
 */
public class NoteEditMainActivity extends Activity implements DatePicker.OnDateChangedListener {
    private SharedPreferences notes;
    private EditText noteText = null;
    private TextView dateView = null;
    /**
     * Year, one-based month and day joined by hyphens, with no zero padding.
     */
    private String dateKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_note);
        notes = getSharedPreferences("datenote", MODE_PRIVATE);
        noteText = findViewById(R.id.input);
        dateView = findViewById(R.id.result);
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH), day = today.get(Calendar.DAY_OF_MONTH);
        ((DatePicker) findViewById(R.id.date_picker)).init(year, month, day, this);
        // onDateChanged never reads its view argument, so null is accepted here.
        onDateChanged(null, year, month, day);
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = noteText.getText().toString();
                // Blank or all-space text is refused, so a saved note can't be cleared this way.
                // Text that passes is saved with its spaces kept.
                if (note.trim().isEmpty()) {
                    Toast.makeText(NoteEditMainActivity.this, "记事内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // commit writes before returning, and it replaces any earlier note of that day.
                notes.edit().putString(dateKey, note).commit();
                Toast.makeText(NoteEditMainActivity.this, "已保存", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // month + 1 gives the one-based month shown to the user. The key uses the same numbers, so
        // changing this form would leave notes saved under the old form unfound.
        dateKey = year + "-" + (month + 1) + "-" + day;
        dateView.setText(year + "年" + (month + 1) + "月" + day + "日");
        // A day with no note loads "" and clears the editor, so unsaved text is lost when the date
        // changes.
        noteText.setText(notes.getString(dateKey, ""));
    }
}
