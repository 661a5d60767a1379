package cn.org.braretro.starlibliveapp;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The ten feature rows of the main menu, in the order startActivitiesByPosition opens them.
 */
public class MainLayoutListAdapter extends ArrayAdapter<String> {

    public MainLayoutListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, new String[]{"日历", "人脸识别", "日期记事",
                "天气预报", "文字识别", "按摩记录", "词典", "颜色识别", "放大镜", "人民币识别"});
    }
}
