package cn.org.braretro.starlibliveapp;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * What the last speech engine made said last. Tests that read it shut the app's engine down
 * first, since it is static and outlives a test.
 */
public final class Speech {
    private Speech() {
    }

    public static String last() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }
}
