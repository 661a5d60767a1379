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

/**
 * Help menu with three rows, each opening its own screen.
 */
public class helpActivity extends Activity {
    List<helpItem>list = null;
    private ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        listView = (ListView)findViewById(R.id.helplist);
        getDatalist();
        helpAdapter adapter = new helpAdapter(list,this);
        listView.setAdapter(adapter);
        //处理点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions must follow the order built in getDatalist: 0 privacy, 1 feedback, 2
                // about us.
                switch (position)
                {
                    case 0:
                        Intent mIntent = new Intent(helpActivity.this,Money_Privacy.class);
                        startActivity(mIntent);
                        break;
                    case 1:
                        Intent mIntent1 = new Intent(helpActivity.this,ColorQuestionActivity.class);
                        startActivity(mIntent1);
                        break;
                    case 2:
                        Intent mIntent2 = new Intent(helpActivity.this,Money_aboutUs.class);
                        startActivity(mIntent2);
                        break;

                }
            }
        });
    }

    private void getDatalist()
    {
        // b and c are parallel arrays; the loop bound 3 must equal both lengths.
        String [] b = {"隐私协议","问题反馈","关于我们"};
        int []c= {R.drawable.area3x,R.drawable.question3x,R.drawable.aboutus3x};

        // Entries are appended, so calling this twice duplicates the rows.
        if (list == null)
        {
            list = new ArrayList<helpItem>();
        }
        for (int i = 0; i < 3; i++)
        {
            helpItem item = new helpItem();
            item.resource = c[i];
            item.text = b[i];
            list.add(item);
        }
    }
}
