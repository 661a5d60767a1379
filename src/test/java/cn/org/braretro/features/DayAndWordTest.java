/*
 * Checks three screens built on the same layout ids: a calendar, per-date notes and a word
 * dictionary. Each reads R.id.input, acts on R.id.action and shows its answer in R.id.result. The
 * calendar and dictionary tests compare the shown result with Speech.last(), so the speech engine
 * is shut down before each test.
 */
package cn.org.braretro.features;

import static org.junit.Assert.assertEquals;

import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.braretro.calendar.pwp.activity.CalendarActivity;
import cn.org.braretro.datenote.NoteEditMainActivity;
import cn.org.braretro.dictionary.CbpDictionary;
import cn.org.braretro.starlibliveapp.R;
import cn.org.braretro.starlibliveapp.Speech;
import cn.org.braretro.starlibliveapp.Tts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DayAndWordTest {

    @Before
    public void freshEngine() {
        Tts.shutdownTTS();
    }

    /**
     * Reads the shared R.id.result view, whichever of the three screens is passed.
     */
    private static String result(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void calendarShowsAndSpeaksThePickedDay() {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        DatePicker picker = calendar.findViewById(R.id.date_picker);
        // Picking a date alone shows and speaks it, with no button press; 1 January 2020 was a
        // Wednesday.
        picker.updateDate(2020, Calendar.JANUARY, 1);
        assertEquals("2020年1月1日 星期三", result(calendar));
        assertEquals("2020年1月1日 星期三", Speech.last());
        // A second pick checks that the change listener keeps firing; 1 February 2021 was a
        // Monday.
        picker.updateDate(2021, Calendar.FEBRUARY, 1);
        assertEquals("2021年2月1日 星期一", Speech.last());
    }

    @Test
    public void notesAreKeptPerDateAcrossVisits() {
        NoteEditMainActivity notes = Robolectric.buildActivity(NoteEditMainActivity.class).setup().get();
        Calendar today = Calendar.getInstance();
        // The note screen opens on today's date, with no zero padding; the month gets 1 added
        // because Calendar months count from 0.
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"
                + today.get(Calendar.DAY_OF_MONTH) + "日", result(notes));
        EditText note = notes.findViewById(R.id.input);
        note.setText("买药");
        // Saves a note for today; switching to 8 March 2026 then empties the field, since that
        // date has no note yet.
        notes.findViewById(R.id.action).performClick();
        ((DatePicker) notes.findViewById(R.id.date_picker)).updateDate(2026, Calendar.MARCH, 8);
        assertEquals("", note.getText().toString());
        // Input of only spaces is refused with a toast instead of being saved.
        note.setText("   ");
        notes.findViewById(R.id.action).performClick();
        assertEquals("记事内容不能为空", ShadowToast.getTextOfLatestToast());
        note.setText("按摩店开会");
        notes.findViewById(R.id.action).performClick();

        // A new activity instance starts on today and shows today's note. Switching it to 8 March
        // loads that date's note, so notes are kept per date beyond a single activity.
        NoteEditMainActivity reopened = Robolectric.buildActivity(NoteEditMainActivity.class).setup().get();
        EditText reopenedNote = reopened.findViewById(R.id.input);
        assertEquals("买药", reopenedNote.getText().toString());
        ((DatePicker) reopened.findViewById(R.id.date_picker)).updateDate(2026, Calendar.MARCH, 8);
        assertEquals("按摩店开会", reopenedNote.getText().toString());
    }

    @Test
    public void dictionaryLooksUpWords() {
        CbpDictionary dictionary = Robolectric.buildActivity(CbpDictionary.class).setup().get();
        EditText word = dictionary.findViewById(R.id.input);
        // Each pair is the typed word and the expected result. The result keeps the word as typed,
        // as with Water, and a miss names the word.
        String[][] lookups = {{"apple", "apple：苹果"}, {"Water", "Water：水"}, {"zebra", "没有找到zebra"}};
        for (String[] lookup : lookups) {
            word.setText(lookup[0]);
            dictionary.findViewById(R.id.action).performClick();
            assertEquals(lookup[1], result(dictionary));
            assertEquals(lookup[1], Speech.last());
        }
        word.setText("");
        // Empty input only raises a toast; the result view is not checked.
        dictionary.findViewById(R.id.action).performClick();
        assertEquals("请输入单词", ShadowToast.getTextOfLatestToast());
    }
}
