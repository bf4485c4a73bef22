/*
 * Shows the photo through a matrix that updateMatrix builds from three values: zoom, which only
 * the scale detector changes, and panX and panY, which only one-finger moves change. The matrix is
 * rebuilt after each new drawable, size change, zoom step or pan step. The pan is clamped inside
 * updateMatrix, so zooming out also pulls an earlier pan back into range. onTouchEvent passes each
 * event to the scale detector first, and it tracks whether the gesture moved, which decides
 * whether ACTION_UP clicks.
 */
package droid.beautycam.beautyselfielivecamera.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A collage frame's photo. The photo always covers the frame (centre-crop); one finger pans it,
 * two fingers pinch-zoom it (1x to 5x), and a tap without movement is a click.
 */
public class BeautyTouchImageView extends ImageView {
    private static final float MAX_ZOOM = 5f;

    /**
     * A multiplier on the cover scale; 1 makes the photo exactly cover the frame on one axis.
     */
    private float zoom = 1f;
    /**
     * The offset from the centred position, in view pixels; updateMatrix keeps it within plus or
     * minus the photo's overflow on each axis.
     */
    private float panX;
    private float panY;
    private float lastX;
    private float lastY;
    /**
     * Set when a move passes the touch slop or a second finger lands; it stops the click on up.
     */
    private boolean moved;
    private final int touchSlop;
    private final ScaleGestureDetector scaleDetector;

    public BeautyTouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply across the pinch and are clamped: zoom 4.5 times 1.2
                // gives 5.4, which becomes 5.
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                updateMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new photo has a different intrinsic size, so the cover scale and the pan limits are
        // worked out again.
        updateMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * Cover scale times zoom, centred, then moved by the pan, which is held to the photo's
     * overflow so no gap shows at the frame's edges.
     */
    private void updateMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Does nothing until the view is measured and has a photo with a size; the onSizeChanged
        // and set-image calls run it again later.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // For a 400x300 view and an 800x400 photo, max(0.5, 0.75) = 0.75 at zoom 1 scales the
        // photo to 600x300; maxX is then 100 and maxY is 0, so only a horizontal pan of up to 100
        // px is possible.
        float s = Math.max(vw / dw, vh / dh) * zoom;
        float maxX = (dw * s - vw) / 2f;
        float maxY = (dh * s - vh) / 2f;
        panX = Math.max(-maxX, Math.min(maxX, panX));
        panY = Math.max(-maxY, Math.min(maxY, panY));
        Matrix m = new Matrix();
        m.setScale(s, s);
        // In that case the centring offset is (400 - 600) / 2 = -100, so the left edge ranges from
        // -200 to 0 and the frame is always covered.
        m.postTranslate((vw - dw * s) / 2f + panX, (vh - dh * s) / 2f + panY);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including those the switch below ignores, so it can
        // follow the whole pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pinch, so this gesture must not click.
                moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on with the finger that stays down.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with more than one finger, or during a pinch, only zoom.
                if (event.getPointerCount() > 1 || scaleDetector.isInProgress())
                    break;
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                // Before the slop is passed, lastX and lastY stay at the down point, so the
                // distance grows across moves; once moved, every step pans.
                if (moved || Math.hypot(dx, dy) > touchSlop) {
                    moved = true;
                    panX += dx;
                    panY += dy;
                    lastX = event.getX();
                    lastY = event.getY();
                    updateMatrix();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved)
                    performClick();
                break;
        }
        // Always true, so the view keeps getting the rest of the gesture, and the click on up.
        return true;
    }
}
