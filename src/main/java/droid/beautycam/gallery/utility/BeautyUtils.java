package droid.beautycam.gallery.utility;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.google.android.material.snackbar.Snackbar;

/**
 * Holds no fields, so every instance behaves the same. getInstance is not synchronized.
 */
public class BeautyUtils {

    private static BeautyUtils instance = null;

    private BeautyUtils() {

    }

    public static BeautyUtils getInstance() {
        if (instance == null)
            instance = new BeautyUtils();
        return instance;
    }

    /** Metrics of the whole display, for example widthPixels 1080 on a 1080 x 1920 screen. */
    public DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public void showMessage(View v, String msg) {
        // A null view skips the message silently.
        if (v != null)
            Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show();
    }
}
