package cn.org.braretro.jhmassage.sunteam.massage;

import cn.org.braretro.starlibliveapp.Tts;

/**
 * The massage screens' handle on the app's speech engine.
 */
public class TtsUtils {
    private static final TtsUtils instance = new TtsUtils();

    public static TtsUtils getInstance() {
        return instance;
    }

    public void destroy() {
        Tts.shutdownTTS();
    }
}
