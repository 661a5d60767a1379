/*
 * Drives the massage records app: the user list, a user's per-date record, the field editor, and
 * two rename screens, one worked by touch and one by keys. startNext follows each navigation by
 * taking the intent the shadow recorded, checking its target class and building that activity from
 * it, so extras pass through as on a device. Editors post their changes back, so tests idle the
 * main looper before reading the updated screen. Each test starts from a freshly built user list.
 */
package cn.org.braretro.jhmassage.sunteam.massage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.braretro.jhmassage.R;
import cn.org.braretro.jhmassage.sunteam.massage.activity.ModifyUserNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MassageTest {
    /**
     * Rebuilt before every test; row and openRename read its list.
     */
    private MsgMainActivity main;

    @Before
    public void openUserList() {
        main = Robolectric.buildActivity(MsgMainActivity.class).setup().get();
    }

    private String row(int position) {
        return (String) ((ListView) main.findViewById(R.id.userList)).getAdapter().getItem(position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails if the next started activity is not cls, so every step checks where navigation went.
     */
    private static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens an editor of the user's screen, types the values and submits them. */
    private static void edit(UserInfoActivity user, int field, int[] inputs, String... values) {
        // Clicking a field opens its editor. inputs and values pair by position, so values needs
        // at least inputs.length entries. The idle lets the result reach the user screen.
        user.findViewById(field).performClick();
        massageWorkActivity work = startNext(user, massageWorkActivity.class);
        for (int i = 0; i < inputs.length; i++) {
            ((EditText) work.findViewById(inputs[i])).setText(values[i]);
        }
        work.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsUsersAndOpensTodaysRecord() {
        // Rows are default names numbered from 1, so position 1 holds 用户2.
        assertEquals("用户1", row(0));
        ((ListView) main.findViewById(R.id.userList)).performItemClick(null, 1, 0);
        // A new record opens on today's date with 0.0 hours.
        UserInfoActivity user = startNext(main, UserInfoActivity.class);
        Calendar today = Calendar.getInstance();
        assertEquals("用户2", text(user, R.id.tv_username));
        assertEquals("日期：" + today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"
                + today.get(Calendar.DAY_OF_MONTH) + "日", text(user, R.id.tv_date));
        assertEquals("上钟时间：0.0小时", text(user, R.id.tv_fortime));
    }

    @Test
    public void dayEditsAreStoredAndShownPerDate() {
        // Row 0 is opened through setResultCode, which starts the user screen, as the next
        // startNext checks.
        main.setResultCode(0, 0, null);
        UserInfoActivity user = startNext(main, UserInfoActivity.class);
        // 30 hours is capped at 24.0.
        edit(user, R.id.tv_fortime, new int[]{R.id.ev_hours}, "30");
        assertEquals("上钟时间：24.0小时", text(user, R.id.tv_fortime));
        // Overtime is limited to 24 minus the main hours: 24 − 24 leaves 0.0 of the 3 asked for.
        edit(user, R.id.tv_overtime, new int[]{R.id.ev_hours}, "3");
        assertEquals("加钟时间：0.0小时", text(user, R.id.tv_overtime));
        // After the date changes to 8 March 2026, later edits are stored under that date.
        edit(user, R.id.tv_date, new int[]{R.id.ev_year, R.id.ev_month, R.id.ev_day}, "2026", "3", "8");
        assertEquals("日期：2026年3月8日", text(user, R.id.tv_date));
        edit(user, R.id.tv_fortime, new int[]{R.id.ev_hours}, "10");
        edit(user, R.id.tv_overtime, new int[]{R.id.ev_hours}, "20");
        edit(user, R.id.tv_money, new int[]{R.id.ev_money}, "300");
        assertEquals("上钟时间：10.0小时", text(user, R.id.tv_fortime));
        // Same cap: 10 main hours leave 24 − 10 = 14 of the 20 overtime hours asked for.
        assertEquals("加钟时间：14.0小时", text(user, R.id.tv_overtime));
        assertEquals("金额：300元", text(user, R.id.tv_money));
        user.findViewById(R.id.tv_fortime).performClick();
        // Reopening the editor fills in the stored value, 10.
        assertEquals("10", text(startNext(user, massageWorkActivity.class), R.id.ev_hours));

        edit(user, R.id.tv_date, new int[]{R.id.ev_day}, "9");
        // 9 March has its own empty record, and going back to the 8th shows the stored money
        // again.
        assertEquals("上钟时间：0.0小时", text(user, R.id.tv_fortime));
        edit(user, R.id.tv_date, new int[]{R.id.ev_day}, "8");
        assertEquals("金额：300元", text(user, R.id.tv_money));
    }

    @Test
    public void emptyFieldIsRefused() {
        main.setResultCode(0, 0, null);
        UserInfoActivity user = startNext(main, UserInfoActivity.class);
        user.findViewById(R.id.tv_money).performClick();
        massageWorkActivity work = startNext(user, massageWorkActivity.class);
        ((EditText) work.findViewById(R.id.ev_money)).setText("");
        work.findViewById(R.id.submit).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        // An empty amount raises a toast, and the editor stays open.
        assertTrue(!work.isFinishing());
    }

    /** Taps the edit icon of the row and opens the rename screen. */
    private userModifyActivity openRename(int position) {
        // getView builds a new row view. Its child 1 is the edit icon, whose click starts the
        // rename screen from the main activity.
        ListView list = main.findViewById(R.id.userList);
        ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(1).performClick();
        return startNext(main, userModifyActivity.class);
    }

    @Test
    public void renameRefusesBadNamesAndRefreshesTheList() {
        userModifyActivity modify = openRename(0);
        EditText name = modify.findViewById(R.id.ev_username);
        assertEquals("用户1", name.getText().toString());
        // Refusals are shown as alert dialog messages. On this screen, a name already in use (用户2)
        // gets the same invalid-name message as a name containing @.
        String[][] refused = {{"", "用户名不能为空"}, {"李@四", "无效的用户名"}, {"用户2", "无效的用户名"}};
        for (String[] bad : refused) {
            name.setText(bad[0]);
            modify.findViewById(R.id.submit).performClick();
            assertEquals(bad[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        name.setText("Sam");
        modify.findViewById(R.id.submit).performClick();
        // Idling delivers the refresh, so row 0 shows the new name.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(modify.isFinishing());
        assertEquals("Sam", row(0));

        modify = openRename(0);
        // Reopening shows the stored name, so renames last across openings; a Chinese name is then
        // accepted in turn.
        assertEquals("Sam", ((EditText) modify.findViewById(R.id.ev_username)).getText().toString());
        ((EditText) modify.findViewById(R.id.ev_username)).setText("王五");
        modify.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王五", row(0));
    }

    @Test
    public void reloadMessageRefreshesTheListAndItsEditButtons() {
        // The stored custom name is only picked up once message 1 reaches the list's handler,
        // which reloads the rows and the edit buttons built from them.
        CustomDefineUser.setCustomUser("用户3", "Sam");
        main.mHandler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sam", row(2));
        assertEquals("Sam", ((EditText) openRename(2).findViewById(R.id.ev_username)).getText().toString());
    }

    @Test
    public void renameCancelCloses() {
        // Built directly with the ID and USERNAME extras rather than from the list.
        Intent intent = new Intent().putExtra("ID", 0).putExtra("USERNAME", "用户1");
        userModifyActivity modify = Robolectric.buildActivity(userModifyActivity.class, intent).setup().get();
        modify.findViewById(R.id.cancel).performClick();
        assertTrue(modify.isFinishing());
    }

    private static void press(Activity activity, int keyCode) {
        // A down event then an up event, as a physical key press sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Selects the row with keys and presses the menu key, which opens the key-driven editor. */
    private ModifyUserNameActivity openKeyEditor(int position) {
        ((ListView) main.findViewById(R.id.userList)).setSelection(position);
        // The menu key acts on the selected row, so the list must be out of touch mode for
        // setSelection to hold.
        press(main, KeyEvent.KEYCODE_MENU);
        return startNext(main, ModifyUserNameActivity.class);
    }

    @Test
    public void keyEditorRenamesAndRefusesBadNames() {
        press(main, KeyEvent.KEYCODE_MENU);
        // In touch mode nothing is selected, so the menu key opens nothing.
        assertNull("no row is selected in touch mode", shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.userList).requestFocusFromTouch(); // leaves touch mode, as a key press does
        ModifyUserNameActivity editor = openKeyEditor(1);
        EditText name = editor.findViewById(R.id.et_editor);
        assertEquals("用户2", name.getText().toString());
        name.requestFocusFromTouch();
        // With focus in the field, BACK deletes the last character, 用户2 becoming 用户, instead of
        // closing the editor.
        press(editor, KeyEvent.KEYCODE_BACK);
        assertEquals("用户", name.getText().toString());

        // Unlike the touch screen, this editor gives a duplicate name its own already-exists
        // message.
        String[][] refused = {{"李@四", "无效的用户名"}, {"用户1", "用户名已存在"}};
        for (String[] bad : refused) {
            name.setText(bad[0]);
            editor.findViewById(R.id.bt_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(bad[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        name.setText("Sam");
        // ENTER moves focus to the confirm button, and DPAD_CENTER then presses it.
        press(editor, KeyEvent.KEYCODE_ENTER);
        assertTrue(editor.findViewById(R.id.bt_confirm).isFocused());
        press(editor, KeyEvent.KEYCODE_DPAD_CENTER);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertEquals("Sam", row(1));

        editor = openKeyEditor(1);
        editor.findViewById(R.id.bt_cancel).requestFocusFromTouch();
        // With focus on the cancel button, BACK closes the editor.
        press(editor, KeyEvent.KEYCODE_BACK);
        assertTrue(editor.isFinishing());
    }
}
