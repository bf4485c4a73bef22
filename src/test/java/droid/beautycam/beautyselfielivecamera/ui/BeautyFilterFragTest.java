/*
 * Tests the round trip from the photo editor to the filter screen and back. A long press on the
 * editor's Filter tab starts BeautySubActivity for result with request code 101; the test builds
 * that activity from the recorded intent, picks a filter, presses Done and hands the result back
 * to the editor by hand. The filtered bitmap passes between the two through the static
 * BeautyBaseActivity.selectedFrame, which the editor takes and then clears.
 */
package droid.beautycam.beautyselfielivecamera.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.baseclass.BeautyBaseActivity;
import droid.beautycam.magicfilter.widget.MagicImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BeautyFilterFragTest {

    /** A long press on the editor's Filter tab opens the filter screen (101); its Done result is the editor's photo. */
    @Test
    public void editorLongPressFilter_opensFilterScreenAndKeepsItsResult() throws Exception {
        String path = BeautyProEditTest.writePhoto("frame.jpg");
        BeautySubActivity editor = BeautyProEditTest.open(BeautyProEdit.class, BeautyProEditTest.editorArgs(path));
        ImageView photo = editor.findViewById(R.id.mainimageview);
        // The editor's starting bitmap, kept so pixels can be compared before and after filtering.
        Bitmap original = ((BitmapDrawable) photo.getDrawable()).getBitmap();

        editor.findViewById(R.id.filter).performLongClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        // Robolectric only records a started activity, so the filter screen is built and set up
        // from the recorded intent.
        BeautySubActivity screen = Robolectric.buildActivity(BeautySubActivity.class, started.intent).setup().get();
        BeautyProEditTest.settle();
        MagicImageView preview = screen.findViewById(R.id.magicImageView);
        // The filter screen opens showing the editor's photo with unchanged pixels.
        assertTrue(BeautyProEditTest.samePixels(preview.getBitmap(), original));
        ((RecyclerView) screen.findViewById(R.id.rvFilters)).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(screen).clickMenuItem(R.id.action_done);
        // Done may finish the screen only after background work, so the test polls isFinishing.
        BeautyProEditTest.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Read before the result is delivered, because the editor clears selectedFrame once it
        // receives it, as the last assert shows.
        Bitmap filtered = BeautyBaseActivity.selectedFrame.bitmap;

        // receiveResult matches started.intent to the pending request 101, so the editor's result
        // handling runs as it would on a real return.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertSame(filtered, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        assertFalse(BeautyProEditTest.samePixels(filtered, original));
        assertNull(BeautyBaseActivity.selectedFrame);
    }
}
