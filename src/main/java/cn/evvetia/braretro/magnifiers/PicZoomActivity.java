/*
 * Shows a picture decoded from the file path in the intent, and two buttons double or halve its
 * on-screen scale. setScale is the only place the scale changes, and it clamps the value between 1
 * and ZOOM_MAX. Since the scale starts at 1 and only doubles or halves, it steps through 1, 2, 4
 * and 8.
 */
package cn.evvetia.braretro.magnifiers;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows the picture whose path comes in the extra "fileName"; the buttons zoom it in and out.
 */
public class PicZoomActivity extends Activity {
    private static final float ZOOM_MAX = 8f;
    private ImageView picture = null;
    private float scale = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pic_zoom);
        picture = findViewById(R.id.picture);
        picture.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("fileName")));
    }

    private void setScale(float value) {
        // From 8, zooming in stays at 8, and from 1, zooming out stays at 1, so the picture never
        // shrinks below its laid-out size.
        scale = Math.max(1f, Math.min(ZOOM_MAX, value));
        picture.setScaleX(scale);
        picture.setScaleY(scale);
    }

    public void zoomInButtonOnClick(View v) {
        setScale(scale * 2);
    }

    public void zoomOutButtonOnClick(View v) {
        setScale(scale / 2);
    }
}
