package droid.beautycam.magicfilter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import droid.beautycam.magicfilter.BeautyMagicEngine;
import droid.beautycam.magicfilter.utils.ICallBack;

// Stands in for the maker's GPU camera/filter engine (a camera device and an OpenGL renderer, not
// rebuilt). It shows its bitmap rendered on the CPU by BeautyMagicEngine with the current filter
// or beauty level, fitted and centred.
public class MagicImageView extends View {

    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    /** A new bitmap: the image rendered with the engine's current filter or beauty level. */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            return null;
        }
        BeautyMagicEngine engine = BeautyMagicEngine.getInstance();
        return engine != null ? engine.render(bitmap) : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void requestBitmap(ICallBack callBack) {
        callBack.onResult(getBitmap());
    }

    /** Shows the image with beauty at level 0 until setBeautyLevel or setFilter. */
    public void initBeauty() {
        BeautyMagicEngine.getInstance().setBeautyLevel(0);
    }

    public void release() {
        bitmap = null;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Bitmap shown = getBitmap();
        float scale = Math.min(getWidth() / (float) shown.getWidth(), getHeight() / (float) shown.getHeight());
        float w = shown.getWidth() * scale, h = shown.getHeight() * scale;
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        canvas.drawBitmap(shown, null, new RectF(left, top, left + w, top + h), paint);
    }
}
