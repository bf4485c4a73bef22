package droid.beautycam.magicfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import droid.beautycam.magicfilter.filter.helper.BeautyMagicFilterFactory;
import droid.beautycam.magicfilter.filter.helper.BeautyMagicFilterType;
import droid.beautycam.magicfilter.helper.SavePictureTask;
import droid.beautycam.magicfilter.widget.MagicCameraView;
import droid.beautycam.magicfilter.widget.MagicImageView;

// Stands in for the maker's GPU camera/filter engine (a camera device and an OpenGL renderer, not
// rebuilt). It renders on the CPU: one ColorMatrix per filter type, and per beauty level (0-5) a
// soft blur laid over the picture and a slight brightening. The last engine built is the instance.
public class BeautyMagicEngine {

    private static BeautyMagicEngine instance;

    private final View target;
    private final MagicCameraView cameraView;
    private int beautyLevel;
    // The camera applies filter and beauty together; the image view shows one of them, the one
    // set last (setBeautyLevel or setFilter).
    private boolean beautyShown;
    private boolean frontCamera;
    private boolean flashOn;

    private BeautyMagicEngine(View target, MagicCameraView cameraView) {
        this.target = target;
        this.cameraView = cameraView;
        BeautyMagicFilterFactory.init();
        instance = this;
    }

    public static BeautyMagicEngine getInstance() {
        return instance;
    }

    public void setFilter(BeautyMagicFilterType type) {
        BeautyMagicFilterFactory.setCurrentFilterType(type);
        beautyShown = false;
        target.postInvalidate();
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
        beautyShown = true;
        target.postInvalidate();
    }

    /** The CPU needs no shader set up: the target is only drawn again. */
    public void prepareBeauty() {
        target.postInvalidate();
    }

    public void release() {
        if (target instanceof MagicImageView) {
            ((MagicImageView) target).release();
        }
        if (instance == this) {
            instance = null;
        }
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        flashOn = false;
        target.postInvalidate();
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /** Flips the flash and returns its new state; the front camera has none. */
    public boolean toggleFlash() {
        if (frontCamera) {
            return false;
        }
        flashOn = !flashOn;
        return flashOn;
    }

    /** Writes the camera's current rendered frame as a JPEG and reports its path on the main thread. */
    public void savePicture(final File file, final SavePictureTask.OnPictureSaveListener listener) {
        Bitmap picture = cameraView.getBitmap();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("BeautyMagicEngine", "savePicture " + file, e);
            return;
        } finally {
            picture.recycle();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSaved(file.getAbsolutePath());
            }
        });
    }

    /** No video encoder is stood in: recording starts nothing (the camera hides the record mode). */
    public void startRecord() {
    }

    public void stopRecord() {
    }

    /** A new bitmap: src through the current filter and/or beauty level (see beautyShown). */
    public Bitmap render(Bitmap src) {
        boolean camera = cameraView != null;
        boolean beauty = (camera || beautyShown) && beautyLevel > 0;
        ColorMatrix matrix = camera || !beautyShown
                ? matrixOf(BeautyMagicFilterFactory.getCurrentFilterType()) : new ColorMatrix();
        if (beauty) {
            ColorMatrix brighten = new ColorMatrix();
            float s = 1f + 0.03f * beautyLevel;
            brighten.setScale(s, s, s, 1f);
            matrix.postConcat(brighten);
        }
        int w = src.getWidth(), h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(src, 0, 0, paint);
        if (beauty) {
            // Skin smoothing: a blurred copy (scaled down and up again), more opaque per level.
            Bitmap soft = Bitmap.createScaledBitmap(src, Math.max(1, w / 16), Math.max(1, h / 16), true);
            paint.setAlpha(30 * beautyLevel);
            canvas.drawBitmap(soft, null, new Rect(0, 0, w, h), paint);
            soft.recycle();
        }
        return out;
    }

    private static ColorMatrix matrixOf(BeautyMagicFilterType type) {
        ColorMatrix m = new ColorMatrix();
        switch (type) {
            case WARM: m.setScale(1.1f, 1f, 0.85f, 1f); break;
            case COOL: m.setScale(0.85f, 1f, 1.15f, 1f); break;
            case SEPIA: m.set(new float[] {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0}); break;
            case MONO: m.setSaturation(0f); break;
            case VINTAGE: m.setSaturation(0.5f);
                m.postConcat(new ColorMatrix(new float[] {0.9f, 0, 0, 0, 30, 0, 0.85f, 0, 0, 20,
                        0, 0, 0.7f, 0, 10, 0, 0, 0, 1, 0})); break;
            case VIVID: m.setSaturation(1.6f); break;
            case FADE: m.set(new float[] {0.75f, 0, 0, 0, 45, 0, 0.75f, 0, 0, 45,
                    0, 0, 0.75f, 0, 45, 0, 0, 0, 1, 0}); break;
            case ROSE: m.setScale(1.1f, 0.9f, 1.05f, 1f); break;
            case NIGHT: m.setScale(0.6f, 0.7f, 1f, 1f); break;
            default: break; // NONE: identity
        }
        return m;
    }

    public static class Builder {

        public BeautyMagicEngine build(MagicCameraView cameraView) {
            return new BeautyMagicEngine(cameraView, cameraView);
        }

        public BeautyMagicEngine build(MagicImageView imageView) {
            return new BeautyMagicEngine(imageView, null);
        }
    }
}
