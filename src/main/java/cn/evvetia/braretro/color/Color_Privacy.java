/*
 * Displays the privacy screen. Agreeing opens MyCamera, returning closes only this screen, and
 * disagreeing finishes and removes every task the app owns.
 */
package cn.evvetia.braretro.color;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.AppTask;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.List;

public class Color_Privacy extends Activity {
    Context context;
    protected void onCreate(Bundle savedInstanceState) {
    	// Stored so that exitAPP can reach the application context.
    	context = this;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title bar

        setContentView(R.layout.privacy);

    }
    
    public void returnButtonOnClick(View v){//return button
          finish();
    }
    
    public void agreeButtonOnClick(View v){
        startActivity(new Intent(this, MyCamera.class));
    }
    
    public void disagreeButtonOnClick(View v){
    	exitAPP();
    }
    
    /**
     * Calling finishAndRemoveTask on each entry from getAppTasks closes all of the app's tasks and
     * removes them from the recents list, rather than finishing only this activity.
     */
    private void exitAPP(){
    	ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    	List<AppTask> appTaskList = am.getAppTasks();
    	for (AppTask task : appTaskList) {
    	    task.finishAndRemoveTask();
    	}
    }
}
