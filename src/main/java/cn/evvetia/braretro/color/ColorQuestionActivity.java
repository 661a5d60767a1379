/*
 * Shows a question form whose button sends the typed text as an email through another app, after
 * first checking that a network is available. A TextToSpeech engine created in onCreate speaks the
 * mPlayVoice field once it has initialised, and it speaks a network warning when the check fails.
 * onDestroy shuts the engine down.
 */
package cn.evvetia.braretro.color;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class ColorQuestionActivity extends Activity {
    Button requestBtn = null;
    EditText quesEditText = null;

    private String mPlayVoice = null;
    private TextToSpeech tts;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title bar

        setContentView(R.layout.question_work);
        // Initialisation happens asynchronously, so onInit speaks whatever mPlayVoice holds at the
        // moment the engine becomes ready.
        tts = new TextToSpeech(ColorQuestionActivity.this,new TextToSpeech.OnInitListener(){
            @Override
            public void onInit(int status) {
                if(status==TextToSpeech.SUCCESS){
                    tts.speak(mPlayVoice, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });

        quesEditText = findViewById(R.id.qustion_text);

        requestBtn = findViewById(R.id.request_btn);
        requestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With no active, available network, the warning is stored in mPlayVoice and
            	// spoken, and no email intent is started.
            	if(!checkNetConnectde(getApplicationContext())){
            		 mPlayVoice = getString(R.string.check_network);
            		 tts.speak(mPlayVoice, TextToSpeech.QUEUE_FLUSH, null);
            		 return;
            	}
            	SendQusToEmail("feedback@mail.example",quesEditText.getText().toString());
            }
        });

    }

	/**
	 * Builds an ACTION_SENDTO intent with a mailto: URI, so only apps that handle that scheme are
	 * offered. The intent carries the subject string resource and the given text as its extras.
	 */
	public void SendQusToEmail(String mail, String text) {
		String uriString = "mailto:"+mail;
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.question_back));
        intent.putExtra(Intent.EXTRA_TEXT,text);
        intent.setData(Uri.parse(uriString));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
		startActivity(intent);
	}
	
    /**
     * Returns true only when the connectivity service exists, reports an active network, and that
     * network says it is available. Every other case returns false.
     */
    public static boolean checkNetConnectde(Context context) {  
        ConnectivityManager connectivity = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (connectivity != null) {  
            NetworkInfo info = connectivity.getActiveNetworkInfo();  
            if (info == null) {  
                return false;  
            }  
            return info.isAvailable();  
        }  
        return false;  
    }
    
    public void returnButtonOnClick(View v){//return button
        finish();
  }

    /**
     * Releases the speech engine created in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        tts.shutdown();
        super.onDestroy();
    }
}
