/*
 * Keeps one shared TextToSpeech engine behind static methods. initTTS creates it once, with a
 * fresh Tts object as listener, and onInit sets the Chinese locale when start-up succeeds.
 * startTTS speaks text and does nothing before initTTS or with a null context. shutdownTTS stops
 * and frees the engine and clears the field, so a later initTTS can create another. The two
 * broadcast methods do not touch the engine; they send an android.intent.action.TTS_TEXT intent
 * with extras for a receiver.
 */
package cn.org.braretro.starlibliveapp;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class Tts implements TextToSpeech.OnInitListener {
    private static final String TAG = "money-jni-test";
    private static TextToSpeech mTtsInstance;

    public static void initTTS(Context context) {
        if (context == null)
            return;
        if (mTtsInstance == null)
            mTtsInstance = new TextToSpeech(context, new Tts());
    }

    public static void shutdownTTS() {
        if(mTtsInstance != null) {
            Log.i(TAG,"@@@@@@@@@@@@@@@shutdownTTS@@@@@@@@@@@@@@@@");
            mTtsInstance.stop();
            mTtsInstance.shutdown();
            mTtsInstance = null;
        }
    }

    public static void startTTS(Context context, String content) {
        Log.i(TAG,"context = " + context);
        Log.i(TAG,"mTtsInstance = " + mTtsInstance);
        if(context == null)
            return;

        if(mTtsInstance != null) {
            Log.i(TAG,"content = " + content);
            // QUEUE_FLUSH drops pending speech, so each new result cuts off the previous one.
            mTtsInstance.speak(content, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public static void startTTSCanNotStop(Context context, String content) {
        Intent intent = new Intent("android.intent.action.TTS_TEXT");
        intent.putExtra("TTS_TEXT", content);
        intent.putExtra("TTS_CANNOTSTOP", true);
        context.sendBroadcast(intent);
    }

    public static void stopTTS(Context context) {
        Intent intent = new Intent("android.intent.action.TTS_TEXT");
        intent.putExtra("TTS_STOP", true);
        context.sendBroadcast(intent);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Sets the locale on the static engine, since the listener object holds no state of
            // its own.
            mTtsInstance.setLanguage(Locale.CHINA);
        }
    }
}
