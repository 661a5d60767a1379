/*
 * Takes a camera picture on a button press, sends its JPEG bytes to the OCR service whose base
 * address is ocr_url, then shows and speaks the returned text. The base class owns the camera and
 * preview. takePicture delivers the JPEG to mJpegPictureCallback, which restarts the preview,
 * posts the bytes from a new thread and brings the answer back to the UI thread. recognise turns
 * every outcome into text to show.
 */
package cn.org.braretro.ocr.tomenter;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.org.braretro.starlibliveapp.CameraPreviewActivity;
import cn.org.braretro.starlibliveapp.R;
import cn.org.braretro.starlibliveapp.Tts;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Text recognition: a picture of the camera is sent to the OCR service at R.string.ocr_url, and
 * the text that comes back is shown and spoken.
 */
public class OcrMainActivity extends CameraPreviewActivity {
    private TextView resultView = null;

    final Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // The preview stops for takePicture, so it is started again at once to keep the
            // viewfinder live and allow the next shot.
            camera.startPreview();
            // The resource is read here on the UI thread and handed to the worker as a final
            // local.
            final String baseUrl = getString(R.string.ocr_url);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String text = recognise(baseUrl, data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultView.setText(text);
                            Tts.startTTS(OcrMainActivity.this, text);
                        }
                    });
                }
            }).start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreviewContentView(R.layout.ocr_main);
        resultView = findViewById(R.id.result);
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    // Only the JPEG callback is given, with shutter and raw left null. A press
                    // while no camera is open does nothing.
                    mCamera.takePicture(null, null, mJpegPictureCallback);
                }
            }
        });
    }

    /**
     * The recognised text of the JPEG, or the message of what went wrong.
     */
    static String recognise(String baseUrl, byte[] jpeg) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/ocr").openConnection();
            // setDoOutput makes HttpURLConnection send a request body, which switches the method
            // to POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "image/jpeg");
            OutputStream out = connection.getOutputStream();
            out.write(jpeg);
            out.close();
            // The \A delimiter makes next() return the whole response body as one token.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            // An empty or all-space answer becomes the "no text recognised" message rather than a
            // blank result.
            String text = scanner.hasNext() ? scanner.next().trim() : "";
            scanner.close();
            return text.isEmpty() ? "没有识别到文字" : text;
        } catch (IOException e) {
            // getInputStream throws IOException for error statuses, so those end here too, along
            // with network failures.
            return "无法连接文字识别服务";
        }
    }
}
