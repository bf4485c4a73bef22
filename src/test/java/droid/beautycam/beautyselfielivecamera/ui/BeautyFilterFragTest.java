package droid.beautycam.beautyselfielivecamera.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.baseclass.BeautyBaseActivity;
import droid.beautycam.beautyselfielivecamera.model.BeautyFrame;
import droid.beautycam.beautyselfielivecamera.utility.BeautyImageUtility;
import droid.beautycam.magicfilter.widget.MagicImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeautyFilterFragTest {

    /** The filter screen filters the selected frame and hands it back; the editor applies it (101). */
    @Test
    public void filterScreen_returnsFilteredFrameAndEditorAppliesIt() throws Exception {
        String path = BeautyProEditTest.writePhoto("frame.jpg");
        BeautyFrame selected = new BeautyFrame(0, 0, 400, 300, false, null);
        selected.bindImage(path, null);
        selected.rotation = 400;
        selected.zOrder = 300;
        BeautyBaseActivity.selectedFrame = selected;
        Bitmap original = BeautyImageUtility.getInstance().decodeScaledWithExif(path, 400, 300);

        BeautySubActivity screen = BeautyProEditTest.open(BeautyFilterFrag.class, new Bundle());
        MagicImageView preview = screen.findViewById(R.id.magicImageView);
        assertTrue(BeautyProEditTest.samePixels(preview.getBitmap(), original));
        ((RecyclerView) screen.findViewById(R.id.rvFilters)).findViewHolderForAdapterPosition(1).itemView.performClick();

        shadowOf(screen).clickMenuItem(R.id.action_done);
        BeautyProEditTest.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap filtered = BeautyBaseActivity.selectedFrame.bitmap;
        assertFalse(BeautyProEditTest.samePixels(filtered, original));

        BeautySubActivity editor = BeautyProEditTest.open(BeautyProEdit.class, BeautyProEditTest.editorArgs(path));
        editor.onActivityResult(101, Activity.RESULT_OK, new Intent());
        assertSame(filtered, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.mainimageview)).getDrawable()).getBitmap());
        assertNull(BeautyBaseActivity.selectedFrame);
    }
}
