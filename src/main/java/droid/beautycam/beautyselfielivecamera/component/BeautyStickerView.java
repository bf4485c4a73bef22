/*
 * Keeps one sticker's placement in stickerMatrix, and that matrix is also the image matrix. The
 * first onSizeChanged that finds a drawable centres the sticker, and each drag adds a translation
 * to the matrix. Both onDraw and the touch hit test read the placed rectangle from stickerBounds,
 * so the frame and the touch area follow the picture. A press on the delete handle reports a
 * delete to the listener; a press inside the sticker reports edit and then top. If no drawable is
 * set when the view is first sized, the sticker stays at the origin until a later size change
 * centres it.
 */
package droid.beautycam.beautyselfielivecamera.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A sticker image placed on a full-size layer. It starts centred; a drag moves it, and a touch
 * brings it in front of the other stickers. In edit mode a frame is drawn around it with a delete
 * handle on its top-left corner. Touches are only taken on the sticker's drawn bounds, so stickers
 * below get the rest.
 */
public class BeautyStickerView extends ImageView {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(BeautyStickerView view);

        void onTop(BeautyStickerView view);
    }

    /**
     * Holds only translations here: the first one is set when the sticker is centred, and each
     * drag step adds another.
     */
    private final Matrix stickerMatrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used both as the drawn delete circle's radius and as the tap radius around the top-left
     * corner; at density 2 it is 24 px.
     */
    private final float handleRadius;
    private OperationListener operationListener;
    private boolean inEdit;
    /**
     * Set by the first onSizeChanged that has a drawable, so later size changes do not undo the
     * user's drags.
     */
    private boolean placed;
    /**
     * True only from a press inside the sticker until the next up, cancel or other non-move
     * action.
     */
    private boolean dragging;
    /**
     * The last pointer position; each move adds only the distance from here, then replaces it.
     */
    private float lastX;
    private float lastY;

    public BeautyStickerView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.RED);
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        // Redraws at once, because the frame and handle are drawn only while in edit mode.
        invalidate();
    }

    /** The sticker's bounds on this view, after the moves. */
    private RectF stickerBounds() {
        // Callers check getDrawable for null before calling this. A 100x80 drawable translated by
        // (150, 200) maps to (150, 200, 250, 280).
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        stickerMatrix.mapRect(rect);
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && getDrawable() != null) {
            placed = true;
            // A 500x400 view and a 100x80 drawable give the offset (200, 160); dividing by 2f
            // keeps the half pixel when a difference is odd.
            stickerMatrix.setTranslate((w - getDrawable().getIntrinsicWidth()) / 2f, (h - getDrawable().getIntrinsicHeight()) / 2f);
            setImageMatrix(stickerMatrix);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outside edit mode only the image that super drew is shown.
        if (!inEdit || getDrawable() == null) {
            return;
        }
        RectF rect = stickerBounds();
        canvas.drawRect(rect, framePaint);
        canvas.drawCircle(rect.left, rect.top, handleRadius, handlePaint);
        // Half the radius, so the two lines form an X inside the red circle centred on the corner.
        float d = handleRadius / 2;
        canvas.drawLine(rect.left - d, rect.top - d, rect.left + d, rect.top + d, framePaint);
        canvas.drawLine(rect.left - d, rect.top + d, rect.left + d, rect.top - d, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The handle is tested before the bounds because the circle reaches outside the
                // rectangle: a press at (left - 4, top - 4) misses the rectangle but is within the
                // radius.
                RectF rect = stickerBounds();
                float dx = event.getX() - rect.left;
                float dy = event.getY() - rect.top;
                if (inEdit && dx * dx + dy * dy <= handleRadius * handleRadius) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                // Returning false passes the gesture on, so the parent can offer it to the
                // stickers below.
                if (!rect.contains(event.getX(), event.getY())) {
                    return false;
                }
                dragging = true;
                lastX = event.getX();
                lastY = event.getY();
                // Moves this view to the end of its parent's children, so it draws last and is
                // offered touches before the others.
                bringToFront();
                if (operationListener != null) {
                    operationListener.onEdit(this);
                    operationListener.onTop(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // postTranslate adds the step after the existing translation, so the steps add
                    // up to the whole drag.
                    stickerMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(stickerMatrix);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                // Without a press inside the sticker, moves are refused.
                return dragging;
            default:
                // Up, cancel and any other action end the drag.
                dragging = false;
                return true;
        }
    }
}
