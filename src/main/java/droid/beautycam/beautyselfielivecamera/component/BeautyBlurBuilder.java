/*
 * Returns a blurred copy of a bitmap at 40% of its size, using the RenderScript blur intrinsic.
 * The caller's bitmap is recycled once a different scaled copy exists, so it must not be drawn
 * afterwards.
 */
package droid.beautycam.beautyselfielivecamera.component;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

public class BeautyBlurBuilder {

    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // For a 1000×800 input the result is 400×320, so callers get a smaller bitmap back.
        float BITMAP_SCALE = 0.4f;
        float BLUR_RADIUS = 10.5f;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * BITMAP_SCALE),
                Math.round(bitmap.getHeight() * BITMAP_SCALE), false);
        // createScaledBitmap can return the same object when the size does not change, and that
        // one must not be recycled here.
        if (scaledBitmap != bitmap)
            if (!bitmap.isRecycled())
                bitmap.recycle();
        // Separate copy, so the blur reads from scaledBitmap and writes into a different bitmap.
        bitmap = Bitmap.createBitmap(scaledBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs,
                Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, scaledBitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, bitmap);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        blurScript.setRadius(BLUR_RADIUS);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        allOut.copyTo(bitmap);
        // The script, both allocations and the context are released once the result is copied.
        allIn.destroy();
        allOut.destroy();
        blurScript.destroy();
        rs.destroy();
        if (!scaledBitmap.isRecycled())
            scaledBitmap.recycle();
        return bitmap;
    }


}
