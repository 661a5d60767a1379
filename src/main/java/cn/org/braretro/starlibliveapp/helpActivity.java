/*
 * Shows a help list of icon and title rows and opens a different screen when a row is tapped.
 * onCreate fills list through getDatalist, wraps it in helpAdapter and attaches it to the
 * ListView. The click listener maps list position to an activity: 0 opens Money_Privacy, 1 opens
 * ColorQuestionActivity and 2 opens Money_aboutUs. The order of titles in getDatalist must
 * therefore match those cases, or a row would open the wrong screen.
 */
package cn.org.braretro.starlibliveapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvetia.braretro.color.ColorQuestionActivity;

import java.util.ArrayList;
import java.util.List;

public class helpActivity extends Activity {
    List<helpItem>list = null;
    private ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        listView = findViewById(R.id.helplist);
        getDatalist();
        helpAdapter adapter = new helpAdapter(list,this);
        listView.setAdapter(adapter);
        //处理点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions outside 0 to 2 do nothing.
                switch (position)
                {
                    case 0:
                        startActivity(new Intent(helpActivity.this,Money_Privacy.class));
                        break;
                    case 1:
                        startActivity(new Intent(helpActivity.this,ColorQuestionActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(helpActivity.this,Money_aboutUs.class));
                        break;

                }
            }
        });
    }

    private void getDatalist()
    {
        // titles and icons are parallel arrays of the same length.
        String [] titles = {"隐私协议","问题反馈","关于我们"};
        int []icons= {R.drawable.area3x,R.drawable.question3x,R.drawable.aboutus3x};

        // The list is created only once, and each call appends three more items instead of
        // replacing them.
        if (list == null)
        {
            list = new ArrayList<helpItem>();
        }
        for (int i = 0; i < titles.length; i++)
        {
            helpItem item = new helpItem();
            item.resource = icons[i];
            item.text = titles[i];
            list.add(item);
        }
    }
}
