/*
 * Robolectric tests for the photo editor fragment hosted in BeautySubActivity. setUp writes a
 * checkerboard JPEG into public Pictures and opens the host with that path under "selected_images"
 * and the fragment's class name as the intent action. It then finds the fragment by that same name
 * as tag and keeps the fragment's starting bitmap as the reference. Each test drives the UI
 * through clicks, raw touch events and menu items, and idles the main looper so posted work runs.
 * It then compares what the main ImageView shows, and what the fragment's frame holds, against
 * that reference by object identity or pixel by pixel.
 */
package droid.beautycam.beautyselfielivecamera.ui;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import droid.beautycam.beautyselfielivecamera.DeviceStorage;
import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.baseclass.BeautyBaseActivity;
import droid.beautycam.beautyselfielivecamera.component.BeautyStickerView;
import droid.beautycam.beautyselfielivecamera.magic.ui.BeautyCameraActivity;
import droid.beautycam.beautyselfielivecamera.utility.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import static droid.beautycam.beautyselfielivecamera.magic.helper.BeautyFilterTypeHelper.*;

@RunWith(RobolectricTestRunner.class)
public class BeautyProEditTest {
    BeautySubActivity activity;
    BeautyProEdit edit;
    Bitmap original;

    /** A checked photo in the public Pictures folder, laid out as on a device. */
    static String writePhoto(String name) throws Exception {
        DeviceStorage.setUp();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Alternates two colours in 8-pixel squares: pixel (8, 0) gives 1 + 0 = 1, odd, so it
        // takes the second colour, while (8, 8) gives 2, even, the first.
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 400; x++)
                b.setPixel(x, y, (x / 8 + y / 8) % 2 == 0 ? Color.rgb(200, 120, 80) : Color.rgb(40, 90, 160));
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG is lossy, so decoded pixels will not match these exactly; the tests compare
            // against the fragment's own bitmap instead of this one.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f.getPath();
    }

    /**
     * Compares every ARGB value. When b has another size its pixels are never read and pb stays
     * zero-filled, so a different-sized bitmap only matches if all of a's pixels are zero.
     */
    static boolean samePixels(Bitmap a, Bitmap b) {
        int w = a.getWidth(), h = a.getHeight();
        int[] pa = new int[w * h], pb = new int[w * h];
        a.getPixels(pa, 0, w, 0, 0, w, h);
        if (w == b.getWidth() && h == b.getHeight()) b.getPixels(pb, 0, w, 0, 0, w, h);
        return Arrays.equals(pa, pb);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times with 10 ms sleeps, about three seconds. It idles the main looper
        // each round so results posted from background work reach the views; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void settle() {
        // Advances the main looper's clock by 600 ms and runs every task scheduled within that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** As the app starts a screen: the fragment's class as the action. */
    static BeautySubActivity open(Class<?> fragment, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautySubActivity.class).setAction(fragment.getName());
        // The same class name is later used as the tag to find the fragment, so the action string
        // and the lookup must match.
        BeautySubActivity host = Robolectric.buildActivity(BeautySubActivity.class, intent.putExtras(extras)).setup().get();
        settle();
        return host;
    }

    static Bundle editorArgs(String path) {
        Bundle args = new Bundle();
        args.putStringArrayList("selected_images", new ArrayList<>(Collections.singletonList(path)));
        return args;
    }

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BeautyImageUtility.saveFolderName = "Beauty Selfie Camera"; // as the splash sets it
        // The static folder name is set before open(), so the editor has it from creation onward.
        activity = open(BeautyProEdit.class, editorArgs(writePhoto("photo.jpg")));
        edit = (BeautyProEdit) activity.getSupportFragmentManager().findFragmentByTag(BeautyProEdit.class.getName());
        // The reference for the unedited photo; several tests assert that Back or reset returns to
        // this exact object or to its pixels.
        original = edit.frame.bitmap;
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    Bitmap shown() {
        // Assumes the main ImageView holds a BitmapDrawable; any other drawable makes the cast
        // throw.
        return ((BitmapDrawable) ((ImageView) view(R.id.mainimageview)).getDrawable()).getBitmap();
    }

    void clickRow(int listId, int position) {
        RecyclerView list = view(listId);
        // Scrolling first gets the row laid out, since findViewHolderForAdapterPosition returns
        // null for rows not attached.
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void touch(View v, int action, float x, float y, long t) {
        // Arguments are downTime, eventTime, action, x, y and metaState, so t lets a sequence
        // carry increasing timestamps.
        v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0));
    }

    void swipeRight() {
        View canvas = view(R.id.mainlayout);
        // A 200-pixel rightward drag over 40 ms on the canvas, which the filter test shows steps
        // to the previous filter.
        touch(canvas, ACTION_DOWN, 100, 100, 0);
        touch(canvas, ACTION_MOVE, 200, 100, 20);
        touch(canvas, ACTION_UP, 300, 100, 40);
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    int visibility(int id) {
        return view(id).getVisibility();
    }

    int stickers() {
        return ((ViewGroup) view(R.id.stickertext)).getChildCount();
    }

    @Test
    public void filters_pickSwipeCompareDoneAndBack() throws Exception {
        view(R.id.filter).performClick();
        clickRow(R.id.rvFilters, 1);
        // Filtering finishes asynchronously, so the test waits until the shown pixels differ from
        // the original.
        await(() -> !samePixels(shown(), original));
        TextView name = view(R.id.textnew);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(getFilterName(FILTER_TYPES[1]), name.getText().toString());
        Bitmap filtered = shown();

        View compare = view(R.id.imgCompare);
        // Holding compare shows the original pixels; releasing must restore the very same filtered
        // bitmap object.
        touch(compare, ACTION_DOWN, 5, 5, 0);
        assertTrue(samePixels(shown(), original));
        touch(compare, ACTION_UP, 5, 5, 10);
        assertSame(filtered, shown());

        // Right from 1 is 0 (the plain photo); right again wraps to the last filter.
        swipeRight();
        assertTrue(samePixels(shown(), original));
        swipeRight();
        // Swiping right from index 0 wraps to FILTER_TYPES.length - 1; with ten types that is
        // index 9.
        int last = FILTER_TYPES.length - 1;
        await(() -> edit.filterIndex == last);
        assertEquals(getFilterName(FILTER_TYPES[last]), name.getText().toString());
        Bitmap lastResult = shown();
        assertFalse(samePixels(lastResult, original));

        // Done commits the current preview object into the frame and brings back the bottom
        // toolbar.
        menu(R.id.action_done);
        assertSame(lastResult, edit.frame.bitmap);
        assertEquals(View.VISIBLE, visibility(R.id.bottomlayout));

        view(R.id.filter).performClick();
        clickRow(R.id.rvFilters, 1);
        await(() -> shown() != lastResult);
        // Back after a new preview discards it, so both the view and the frame still hold the last
        // committed object.
        activity.onBackPressed();
        assertSame(lastResult, shown());
        assertSame(lastResult, edit.frame.bitmap);
    }

    @Test
    public void beauty_levelsRenderDoneCommitsBackDrops() throws Exception {
        view(R.id.beauty).performClick();
        view(R.id.beauty5).performClick();
        await(() -> !samePixels(shown(), original));
        // Back from the beauty panel drops the level-5 preview and restores the original object
        // itself.
        activity.onBackPressed();
        assertSame(original, shown());
        assertSame(original, edit.frame.bitmap);

        view(R.id.beauty).performClick();
        view(R.id.beauty3).performClick();
        await(() -> !samePixels(shown(), original));
        Bitmap smoothed = shown();
        menu(R.id.action_done);
        // Only pixel equality is asserted here, not identity with the shown preview.
        assertTrue(samePixels(edit.frame.bitmap, smoothed));
        assertEquals(View.GONE, visibility(R.id.fragment_beauty_skin_seekbar));
    }

    BeautyStickerView addSticker() {
        // Opens the first category, then adds its first sticker; the newest sticker is the last
        // child of the overlay layer.
        clickRow(R.id.rvFramesCategory, 0);
        clickRow(R.id.rvFrames, 0);
        settle();
        return (BeautyStickerView) ((ViewGroup) view(R.id.stickertext)).getChildAt(stickers() - 1);
    }

    static RectF bounds(BeautyStickerView s) {
        // Maps the drawable's intrinsic rectangle through the view's image matrix to get where the
        // sticker sits on screen, which changes as the matrix moves.
        RectF r = new RectF(0, 0, s.getDrawable().getIntrinsicWidth(), s.getDrawable().getIntrinsicHeight());
        s.getImageMatrix().mapRect(r);
        return r;
    }

    @Test
    public void stickers_addMoveDeleteAndDoneDrawsThemIn() throws Exception {
        view(R.id.stickers).performClick();
        BeautyStickerView first = addSticker();
        assertEquals(1, stickers());
        RectF at = bounds(first);
        touch(first, ACTION_DOWN, at.centerX(), at.centerY(), 0);
        touch(first, ACTION_MOVE, at.centerX() + 30, at.centerY() + 20, 10);
        touch(first, ACTION_UP, at.centerX() + 30, at.centerY() + 20, 20);
        RectF moved = bounds(first);
        // A one-finger drag by (30, 20) must move the sticker by the same amount, within half a
        // pixel.
        assertEquals(at.left + 30, moved.left, 0.5f);
        assertEquals(at.top + 20, moved.top, 0.5f);
        // Touching exactly at the top-left corner of the moved sticker removes it.
        touch(first, ACTION_DOWN, moved.left, moved.top, 30); // the delete handle
        assertEquals(0, stickers());

        BeautyStickerView second = addSticker();
        RectF r = bounds(second);
        // The third sticker lands over the second; the tap that follows raises the second again,
        // so its art is what shows at its centre after Done.
        addSticker();
        touch(second, ACTION_DOWN, r.centerX(), r.centerY(), 40); // the older one to the top
        touch(second, ACTION_UP, r.centerX(), r.centerY(), 50);
        assertEquals(2, stickers());
        menu(R.id.action_done);
        // Done flattens the stickers into the frame bitmap and empties the overlay layer.
        assertEquals(0, stickers());
        Bitmap done = edit.frame.bitmap;
        // The flattened bitmap is as wide as the canvas view, which is why the overlay coordinate
        // r.centerX() can index its pixels directly.
        assertEquals(view(R.id.mainlayout).getWidth(), done.getWidth());
        Bitmap art = ((BitmapDrawable) second.getDrawable()).getBitmap();
        assertEquals(art.getPixel(art.getWidth() / 2, art.getHeight() / 2), done.getPixel((int) r.centerX(), (int) r.centerY()));
        assertEquals(View.GONE, visibility(R.id.rvFramesCont));
    }

    @Test
    public void reset_asksThenRestoresTheOriginal() throws Exception {
        view(R.id.beauty).performClick();
        view(R.id.beauty4).performClick();
        await(() -> !samePixels(shown(), original));
        menu(R.id.action_done);
        // A separate pixel snapshot of the original, used to check the committed result before and
        // after reset.
        Bitmap plain = original.copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(samePixels(edit.frame.bitmap, plain));

        menu(R.id.action_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(samePixels(edit.frame.bitmap, plain));
        assertSame(edit.frame.bitmap, shown());
    }

    @Test
    public void doneWithNoPanel_savesJpegAndOpensShareScreen() throws Exception {
        // With no tool panel open, Done saves the photo and starts the share screen instead of
        // committing an edit.
        menu(R.id.action_done);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeautySubActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BeautyDoneFragment.class.getName(), next.getAction());
        try (InputStream in = new FileInputStream(next.getStringExtra("frameLayout"))) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the file named by "frameLayout" is a
            // JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    /** Back closes the sticker list, then the sticker panel (dropping its stickers), then leaves. */
    @Test
    public void leaveEditMode_closesInnermostFirstThenReturnsToCamera() throws Exception {
        view(R.id.stickers).performClick();
        addSticker();
        // Opening the second category shows its sticker list, the innermost level Back must close
        // first.
        clickRow(R.id.rvFramesCategory, 1);
        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, visibility(R.id.liststicker));
        assertEquals(View.VISIBLE, visibility(R.id.rvFramesCont));
        assertEquals(1, stickers());

        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, visibility(R.id.rvFramesCont));
        assertEquals(0, stickers());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeautyCameraActivity.class.getName(), camera.getComponent().getClassName());
        // Masking keeps the check true whatever other flags the camera intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, camera.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void computeFitSize_fillsWidthUnlessTooTall() {
        DisplayMetrics dm = BeautyAppUtilityMethods.getInstance().getDisplayMetrics(activity);
        // Height left for the photo: screen height minus three action-bar heights and the base
        // activity's reserved height.
        int room = dm.heightPixels - 3 * BeautyAppUtilityMethods.getInstance().getActionBarSize(activity)
                - BeautyBaseActivity.reservedHeight;
        // On a screen 1080 wide, a 4000x2000 photo fills the width at 1080x540. A 1000x4000 photo
        // at full width would be 4320 tall, too tall, so height becomes room and width room / 4.
        assertEquals(new Point(dm.widthPixels, dm.widthPixels / 2), edit.computeFitSize(activity, 4000, 2000));
        assertEquals(new Point(room / 4, room), edit.computeFitSize(activity, 1000, 4000));
    }
}
