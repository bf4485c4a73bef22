/*
 * Describes one image slot in a collage layout: its position and size, a scaled size, flip,
 * rotation, z-order and enabled flags, and the drawable resource or file path that fills it. Every
 * constructor except the copy constructor ends in the nine-argument one. The scaled size equals
 * the given size unless it is passed separately. Bitmaps, the bound view and the async load task
 * are transient, so Java serialization keeps only geometry, ids, flags, path and text.
 * BeautyLayoutDefinition.releaseResources recycles those bitmaps and cancels the task.
 */
package droid.beautycam.beautyselfielivecamera.model;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.Serializable;

public class BeautyFrame implements Serializable {
    public int resourceId;
    public int zOrder;
    public int rotation;
    public Float left;
    public Float top;
    public Float width;
    public Float height;
    public Float scaledWidth;
    public Float scaledHeight;
    
    public Boolean flipped;
    public boolean enabled;

    public transient Bitmap bitmap;
    public transient ImageView imageView;
    public transient Bitmap previewBitmap;
    public String imagePath;

    public String label;
    public String extra;

    public transient AsyncTask<String, Void, Bitmap> loadTask;

    /**
     * Chains with flipped false and no label or extra, then sets resourceId afterwards. For
     * example, (0, 0, 225, 225, id) gives a 225 by 225 slot at the origin.
     */
    public BeautyFrame(float left, float top, float width, float height, int resId) {
        this(left, top, width, height, false, null, null);
        this.resourceId = resId;
    }

    public BeautyFrame(float left, float top, float width, float height, boolean flipped, String label) {
        this(left, top, width, height, width, height, flipped, label, null);
    }

    /**
     * Takes geometry, scaled size, flags, order, resource id, extra and path from the source. The
     * bitmap is taken only when the source holds one that is not recycled.
     */
    public BeautyFrame(BeautyFrame other) {
        this.left = other.left;
        this.top = other.top;
        this.width = other.width;
        this.height = other.height;
        this.scaledWidth = other.scaledWidth;
        this.scaledHeight = other.scaledHeight;
        this.resourceId = other.resourceId;
        this.extra = other.extra;
        this.flipped = other.flipped;
        this.label = other.label;
        this.enabled = other.enabled;
        this.rotation = other.rotation;
        this.zOrder = other.zOrder;
        this.imagePath = other.imagePath;

        // A recycled bitmap is skipped, so the copy's bitmap stays null; previewBitmap, imageView
        // and loadTask are never copied.
        if (other.bitmap!=null && !other.bitmap.isRecycled()) {
            this.bitmap = Bitmap.createBitmap(other.bitmap);
        }
    }

    public BeautyFrame(float l, float t, float w, float h, boolean flipped, String label, String extra) {
        this(l, t, w, h, w, h, flipped, label, extra);
    }

    /**
     * Full constructor; enabled stays false and rotation, zOrder and resourceId stay 0 unless they
     * are set afterwards.
     */
    public BeautyFrame(float l, float t, float w, float h, float scaledW, float scaledH, boolean flipped, String label, String extra) {
        this.left = l;
        this.top = t;
        this.width = w;
        this.height = h;
        this.scaledWidth = scaledW;
        this.scaledHeight = scaledH;
        this.flipped = flipped;
        this.label = label;
        this.extra = extra;
    }

    /**
     * Only records the path and the target view; no image is loaded here.
     */
    public void bindImage(String imagePath, ImageView imageView) {
        this.imagePath = imagePath;
        this.imageView = imageView;
    }

}
