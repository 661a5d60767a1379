/*
 * Declares native entry points for library initialization and image-file recognition returning an
 * index.
 */
package cn.org.braretro.starlibliveapp;

public class RecognitionProc {
    public static native int moneyRecognitionInit(String libPath);
    public static native int moneyRecognitionProc(String fileName);
}
