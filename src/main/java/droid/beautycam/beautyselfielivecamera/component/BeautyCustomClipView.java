/*
 * FrameLayout that clips its drawing to a shape parsed from the frame's SVG path data or, when it
 * has none, to a rounded rectangle of cornerRadius. onDraw makes this choice on each draw. With a
 * path it scales the path to fit the view, strokes it red when selected and clips to the result.
 * Otherwise it clips to the canvas bounds with rounded corners and sets a red outlined foreground
 * when selected. The clip stays on the canvas rather than being restored, so it also bounds what
 * is drawn after onDraw.
 */
package droid.beautycam.beautyselfielivecamera.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import droid.beautycam.beautyselfielivecamera.model.BeautyFrame;
import droid.beautycam.beautyselfielivecamera.utility.BeautySvgPathParser;

import java.text.ParseException;

public class BeautyCustomClipView extends FrameLayout {
    /**
     * Pixel radius for both corner axes, used only when no frame path is set.
     */
    public float cornerRadius = 0;

    private Rect clipBounds;

    private Path clipPath;

    private Path framePath;

    private RectF clipRect;

    private boolean selected;

    private BeautyFrame frame;

    public BeautyCustomClipView(Context context) {
        this(context, null);
    }

    public BeautyCustomClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyCustomClipView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWillNotDraw(false);

        clipBounds = new Rect();
        clipPath = new Path();
        clipRect = new RectF();
        new Region();
    }

    /**
     * Parse failures are printed and leave framePath null, so the view falls back to the
     * rounded-rectangle clip.
     */
    public BeautyCustomClipView(BeautyFrame frame, Context context) {
        this(context);
        this.frame = frame;
        if (frame.extra != null) {
            try {
                this.framePath = (new BeautySvgPathParser()).parsePath(frame.extra);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A 5-pixel red border with a transparent fill and the same corner radius as the clip, used as
     * the selection outline.
     */
    private Drawable createStrokeDrawable(int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        shape.setStroke(5, Color.RED);

        return shape;
    }

    // Scales the frame path to fit the view, strokes it and returns it for clipping.
    private Path drawFramePath(Canvas c, float w, float h, int stroke_color) {
        Path path = new Path(this.framePath);
        int padding = 0;
        float scale = 1f;

        // A red stroke means selected: 10 pixels of padding on each side make room for a 10-pixel
        // stroke, while the transparent, unselected case gets no padding and a zero stroke width.
        if (stroke_color == Color.RED) {
            padding = 10;
        }
        w -= padding * 2;
        h -= padding * 2;
        // Takes the smaller ratio so the whole path fits while keeping its shape. For a 300×200
        // view and a 100×100 frame with no padding, scale is 2, translateX is (300 − 200) / 2 = 50
        // and translateY is 0.
        if (w / frame.scaledWidth < h / frame.scaledHeight) {
            scale = w / frame.scaledWidth;
        } else {
            scale = h / frame.scaledHeight;
        }
        float translateX = ((w - (frame.scaledWidth * scale)) / 2) + 0 + padding;
        float translateY = ((h - (frame.scaledHeight * scale)) / 2) + 0 + padding;
        c.save();
        c.translate(translateX, translateY);

        Matrix m = new Matrix();
        m.reset();
        m.setTranslate(((w - (frame.scaledWidth * scale)) / 2) + 0 + padding, ((h - (frame.scaledHeight * scale)) / 2) + 0 + padding);
        m.setScale(scale, scale);

        c.save();
        path.transform(m);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(stroke_color);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeMiter(4.0f * scale);
        paint.setStrokeWidth(padding);
        c.drawPath(path, paint);
        // Both saves are undone, so the children are drawn where they are laid out; the returned
        // path carries the offset for the clip instead.
        c.restore();
        c.restore();
        // Moves the path to the same centred position that the canvas translate used.
        path.offset(translateX, translateY);
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.framePath != null) {
            int stroke_color = Color.TRANSPARENT;
            if (this.selected) {
                stroke_color = Color.RED;
            }
            float w = getWidth();
            float h = getHeight();
            this.clipPath = drawFramePath(canvas, w, h, stroke_color);
            canvas.clipPath(this.clipPath);
        } else {
            // With no frame path the clip follows the clip the canvas already has, rounded by
            // cornerRadius.
            canvas.getClipBounds(this.clipBounds);
            this.clipRect.set(this.clipBounds);
            this.clipPath.reset();
            this.clipPath.addRoundRect(this.clipRect, this.cornerRadius,
                    this.cornerRadius, Path.Direction.CW);
            canvas.clipPath(this.clipPath);

            if (this.selected) {
                // The foreground is set or cleared on every draw, so the outline follows the
                // selected flag.
                setForeground(createStrokeDrawable((int) this.cornerRadius));
            } else {
                setForeground(null);
            }
        }

        super.onDraw(canvas);
    }
}
