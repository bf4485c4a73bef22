/*
 * Describes one collage layout: its canvas size, its frames, an id, a group number, and a file
 * path or numeric drawable resource id for its template image. loadBitmap decodes the image once
 * into a cached bitmap, and loadDrawable wraps that same bitmap, so both share it.
 * releaseResources recycles the bitmap, drops the drawable, and recycles or cancels each frame's
 * transient bitmaps and load task. fitToView resizes a view's layout params to the layout's aspect
 * ratio. The caches are transient, so a deserialized instance starts with none.
 */
package droid.beautycam.beautyselfielivecamera.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BeautyLayoutDefinition implements Serializable {
    String uriPrefix = "drawable://";

    public List<BeautyFrame> frames = new ArrayList<>();
    public Float width;
    public Float height;
    public Integer layoutId;
    public Integer group;
    public String filePath; // path of the image or resource id
    public String resourceId; // resource id of a designated layout resource in the resource file

    private transient Bitmap cachedBitmap;
    private transient Drawable cachedDrawable;

    public enum LayoutShape {PORTRAIT, SQUARE, LANDSCAPE}

    /**
     * Sets the geometry and group; the public constructor adds the path and resource id after this
     * returns.
     */
    private BeautyLayoutDefinition(int id, ArrayList<BeautyFrame> imageFrames, float width, float height, int group) {
        this.layoutId = id;
        this.frames = imageFrames;
        this.width = width;
        this.height = height;
        this.group = group;
        computeShape();
    }

    public BeautyLayoutDefinition(int id, ArrayList<BeautyFrame> imageFrames, String filePath, String resourceId, float width, float height, int group) {
        this(id, imageFrames, width, height, group);
        this.filePath = filePath;
        this.resourceId = resourceId;

    }

    private void recycleBitmap() {
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    /**
     * Helper function to resize preserving aspect ratio
     *
     * @param size original
     * @param in   bounding within(following aspect ratio of original)
     * @return point in aspect ratio of 'size' bounded by 'in'
     */
    private Point fitSize(Point size, Point in) {
        float w;
        float h;

        // Worked example: size 450x600 into 300x300 gives a ratio of 0.75, and h = 300 / 0.75 =
        // 400 exceeds 300, so h becomes 300 and w becomes 225.
        float aspectRatio = (float) size.x / size.y;
        h = in.x / aspectRatio;
        w = in.x;
        if (h > in.y) {
            h = in.y;
            w = h * aspectRatio;
        }
        // The int casts truncate, so fractional sizes round toward zero.
        return new Point((int) w, (int) h);
    }


    /**
     * Each bitmap is checked for null and for being recycled, and each reference is cleared, so a
     * second call skips what was already released.
     */
    public void releaseResources() {
        recycleBitmap();

        if (cachedDrawable != null) {
            cachedDrawable = null;
        }
        for (int i = 0; i < frames.size(); i++) {
            BeautyFrame frame = frames.get(i);
            if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
                frame.bitmap.recycle();
                frame.bitmap = null;
            }
            if (frame.previewBitmap != null && !frame.previewBitmap.isRecycled()) {
                frame.previewBitmap.recycle();
                frame.previewBitmap = null;
            }
            if (frame.loadTask != null) {
                // cancel(true) may interrupt a running load; clearing the field keeps a later
                // release from cancelling it again.
                frame.loadTask.cancel(true);
                frame.loadTask = null;
            }

        }
    }

    /**
     * Returns null when filePath is null. Otherwise it decodes on the first call and returns the
     * cached bitmap afterwards. A failed decode leaves the cache null, so the next call tries
     * again.
     */
    public Bitmap loadBitmap(Resources res) {
        if (this.filePath == null)
            return null;
        if (cachedBitmap == null) {
            // A path made only of digits is parsed as a drawable resource id; anything else is
            // read as a file path.
            if (TextUtils.isDigitsOnly(filePath)) { // is a resource id
                int resId = Integer.parseInt(this.filePath);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inScaled = false; // do not scale according to DPI
                cachedBitmap = BitmapFactory.decodeResource(res, resId, opts);

            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inScaled = false; // do not scale according to DPI
                cachedBitmap = BitmapFactory.decodeFile(this.filePath, opts);

            }
        }
        return cachedBitmap;
    }

    /**
     * Wraps loadBitmap's cached bitmap, so both caches share pixels; it stays null, and is retried
     * on the next call, while no bitmap can be decoded.
     */
    public Drawable loadDrawable(Resources res) {
        if (cachedDrawable == null) {
            Bitmap bitmap = loadBitmap(res);
            if (bitmap != null) {
                cachedDrawable = new BitmapDrawable(res, bitmap);
            }
        }
        return cachedDrawable;
    }

    public void showInView(ImageView imageView, Context context, int width) {
        // Only a numeric resourceId is loaded, through Glide with the parsed resource integer; any
        // other value leaves the view unchanged.
        if (TextUtils.isDigitsOnly(resourceId)) { // is a resource id
            DrawableRequestBuilder r = Glide.with(context)
                    .load(Integer.valueOf(Integer.parseInt(resourceId)));

            r.load(Integer.valueOf(Integer.parseInt(resourceId)));
            r.into(imageView);
        }
    }

    /**
     * A null view is ignored; the view's existing layout params are edited, so they must already
     * exist. Example: a 600x450 layout fitted into 300x300 gives 300x225.
     */
    public void fitToView(View v, Point fitSize) {
        if (v != null) {
            Point newDim = fitSize(new Point(width.intValue(), height.intValue()), fitSize);

            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = newDim.x;
            params.height = newDim.y;
            v.setLayoutParams(params);
        }
    }

    public void computeShape() {
        if (width / height == 1) {
            LayoutShape shape = LayoutShape.SQUARE;
        } else if (width / height > 1) {
            LayoutShape shape = LayoutShape.LANDSCAPE;
        } else {
            LayoutShape shape = LayoutShape.PORTRAIT;
        }
    }

}
