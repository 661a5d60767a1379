/*
 * About screen whose text is the version name from APKVersionCodeUtils.getVerName placed between
 * two string resources; returnButtonOnClick closes it.
 */
package cn.org.braretro.starlibliveapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class Money_aboutUs extends Activity {

    TextView mTextView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) { //virtual function
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //hide titlebar on display
        setContentView(R.layout.money_aboutus);
        mTextView = findViewById(R.id.interval);
        mTextView.setText(
                getResources().getString(R.string.aboutusFront)
                        + APKVersionCodeUtils.getVerName(this)
                        + getResources().getString(R.string.aboutusBack)
        );
    }
    /**
     * Public, void and taking one View, as a handler named by a layout's onClick attribute must
     * be.
     */
    public void returnButtonOnClick(View v){
        finish();
    }
}
