package cn.org.braretro.starlibliveapp;

import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches lifeActivity as Android would and prints what the screen
 * shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        lifeActivity activity = Robolectric.buildActivity(lifeActivity.class).setup().get();
        Button menu = (Button) activity.getWindow().findViewById(R.id.menu);
        System.out.println("[" + menu.getText() + "]");
        ListView list = activity.findViewById(R.id.main_layout_id);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(i + " " + list.getAdapter().getItem(i));
        }
    }
}
