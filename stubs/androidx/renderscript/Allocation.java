package androidx.renderscript;

import android.graphics.Bitmap;

// Stands in for the unserved androidx.renderscript: a bitmap's ARGB pixels held in an array.
public class Allocation {

    final int width;
    final int height;
    final int[] pixels;

    private Allocation(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(allocation.pixels, 0, allocation.width, 0, 0, allocation.width, allocation.height);
        return allocation;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Nothing native is held here: the pixel array goes with the object. */
    public void destroy() {
    }
}
