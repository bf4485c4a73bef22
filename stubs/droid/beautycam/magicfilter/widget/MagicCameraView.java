package droid.beautycam.magicfilter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import droid.beautycam.magicfilter.BeautyMagicEngine;

// Stands in for the maker's GPU camera/filter engine (a camera device and an OpenGL renderer, not
// rebuilt). The stand-in camera: each frame is a generated picture of the view's size (the front
// camera a face on a warm ground, the back one a sky over green), rendered by BeautyMagicEngine.
public class MagicCameraView extends View {

    public MagicCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A new bitmap: the camera's current frame with the filter and beauty level applied. */
    public Bitmap getBitmap() {
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        BeautyMagicEngine engine = BeautyMagicEngine.getInstance();
        boolean front = engine != null && engine.isFrontCamera();
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0, 0, 0, h, front ? 0xFFD9A78A : 0xFF7FA7C9,
                front ? 0xFF6B4636 : 0xFF3F6A34, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        if (front) {
            paint.setShader(null);
            paint.setColor(0xFFF1CDB3);
            canvas.drawCircle(w / 2f, h * 0.4f, Math.min(w, h) / 4f, paint);
        }
        if (engine == null) {
            return frame;
        }
        Bitmap shown = engine.render(frame);
        frame.recycle();
        return shown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(getBitmap(), 0, 0, null);
    }
}
