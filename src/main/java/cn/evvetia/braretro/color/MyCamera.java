package cn.evvetia.braretro.color;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.org.braretro.starlibliveapp.CameraPreviewActivity;
import cn.org.braretro.starlibliveapp.Tts;

/**
 * The colour camera: a press of the button names and speaks the colour of ColorArray nearest to
 * the centre of the next preview frame.
 */
public class MyCamera extends CameraPreviewActivity implements Camera.PreviewCallback {
    private TextView resultView = null;
    private final ColorArray colorArray = new ColorArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setPreviewContentView(R.layout.color_camera);

        // The privacy screen opens on the first start only; the count goes up on every start.
        SharedPreferences preferences = getSharedPreferences("color", MODE_PRIVATE);
        int count = preferences.getInt("count", 0);
        if (count == 0) {
            startActivity(new Intent(this, Color_Privacy.class));
        }
        preferences.edit().putInt("count", ++count).commit();

        resultView = findViewById(R.id.result);
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    mCamera.setOneShotPreviewCallback(MyCamera.this);
                }
            }
        });
    }

    /**
     * Converts the centre pixel of an NV21 frame to RGB and names it.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int x = size.width / 2, y = size.height / 2;
        int luma = data[y * size.width + x] & 0xff;
        int chroma = size.width * size.height + (y / 2) * size.width + (x & ~1);
        int v = (data[chroma] & 0xff) - 128, u = (data[chroma + 1] & 0xff) - 128;
        int red = clamp(luma + 1.402 * v);
        int green = clamp(luma - 0.344 * u - 0.714 * v);
        int blue = clamp(luma + 1.772 * u);
        String name = nearestColorName(red, green, blue);
        resultView.setText(name);
        Tts.startTTS(this, name);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * The name of the listed colour nearest by RGB distance; of equal distances the first.
     */
    String nearestColorName(int red, int green, int blue) {
        String[] colors = colorArray.Colors;
        String name = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < colors.length; i += 2) {
            int code = Color.parseColor(colors[i]);
            int dr = Color.red(code) - red, dg = Color.green(code) - green, db = Color.blue(code) - blue;
            int distance = dr * dr + dg * dg + db * db;
            if (distance < best) {
                best = distance;
                name = colors[i + 1];
            }
        }
        return name;
    }
}
