/*
 * Drives BeautyCameraActivity under Robolectric through its buttons, lists and touches, and checks
 * the state each leaves behind. The helpers build on each other: start sets the save folder and
 * builds the activity; click and clickRow perform a click and then advance the main looper so
 * posted work runs; touch creates single-pointer events at a time offset, and tap and swipe are
 * built from it. Each test starts its own activity. The assertions read the engine's current
 * filter type, the activity's currentFilterIndex, view visibility, drawable identity and the
 * intents and permissions recorded by the shadow activity.
 */
package droid.beautycam.beautyselfielivecamera.magic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.component.BeautyStickerView;
import droid.beautycam.beautyselfielivecamera.magic.helper.BeautyFilterTypeHelper;
import droid.beautycam.beautyselfielivecamera.ui.BeautyMainFrag;
import droid.beautycam.beautyselfielivecamera.ui.BeautyProEdit;
import droid.beautycam.beautyselfielivecamera.ui.BeautySubActivity;
import droid.beautycam.beautyselfielivecamera.utility.BeautyImageUtility;
import droid.beautycam.gallery.ui.BeautyGalleryActivity;
import droid.beautycam.magicfilter.BeautyMagicEngine;
import droid.beautycam.magicfilter.filter.helper.BeautyMagicFilterFactory;
import droid.beautycam.magicfilter.filter.helper.BeautyMagicFilterType;
import droid.beautycam.magicfilter.widget.MagicCameraView;

@RunWith(RobolectricTestRunner.class)
public class BeautyCameraActivityTest {
    /**
     * The same array the filter list shows, so an index here is also the activity's filter index.
     */
    private static final BeautyMagicFilterType[] TYPES = BeautyFilterTypeHelper.FILTER_TYPES;
    private BeautyCameraActivity activity;

    private void start(Intent intent) {
        // the splash screen names the save folder before the camera opens
        BeautyImageUtility.saveFolderName = "BeautyTest";
        // setup runs the activity through create, start, resume and becoming visible before the
        // test goes on.
        activity = Robolectric.buildActivity(BeautyCameraActivity.class, intent).setup().get();
        idle(20);
    }

    /**
     * Advances the main looper's clock, running every task due within that time; timed behaviour
     * such as the name flash and the timer countdown is stepped this way.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // 300 ms lets the work the click posts run before the next assertion.
        idle(300);
    }

    private void clickRow(int listId, int position) {
        RecyclerView list = view(listId);
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the positions
        // used must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(300);
    }

    private boolean shows(Drawable drawable, int res) {
        // Equal constant states mean the drawable was loaded from that resource, so icons are
        // compared without comparing pixels.
        return drawable.getConstantState() == activity.getDrawable(res).getConstantState();
    }

    private static void touch(View target, int action, float x, float y, long at) {
        long now = SystemClock.uptimeMillis();
        // The down time is now and the event time is now + at, so the 0, 10 and 20 ms offsets give
        // a swipe a speed as well as a distance.
        MotionEvent event = MotionEvent.obtain(now, now + at, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View target, float x, float y) {
        touch(target, MotionEvent.ACTION_DOWN, x, y, 0);
        // Down and up at the same point and time, so the touch is not seen as a move.
        touch(target, MotionEvent.ACTION_UP, x, y, 0);
    }

    private void swipe(float dx, float dy) {
        View camera = view(R.id.glsurfaceview_camera);
        // Starts from the camera view's centre; the move halfway gives the gesture a midpoint
        // before the up.
        float x = camera.getWidth() / 2f, y = camera.getHeight() / 2f;
        touch(camera, MotionEvent.ACTION_DOWN, x, y, 0);
        touch(camera, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 10);
        touch(camera, MotionEvent.ACTION_UP, x + dx, y + dy, 20);
        idle(300);
    }

    private void grantStorage() {
        // Granting before the shutter means no permission request is made.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the sticker panel if needed, a category, and picks its first sticker. */
    private void addSticker(int category) {
        // The stickers button opens and closes the panel, so it is only clicked when the panel is
        // closed.
        if (view(R.id.rvFramesCont).getVisibility() != View.VISIBLE) {
            click(R.id.stickers);
        }
        clickRow(R.id.rvFramesCategory, category);
        clickRow(R.id.rvFrames, 0);
        // Extra time for the picked sticker to be added to the layer.
        idle(600);
    }

    private void assertFilter(int index) {
        assertEquals(TYPES[index], BeautyMagicFilterFactory.getCurrentFilterType());
        // The engine's filter and the activity's own index must agree.
        assertEquals(index, activity.currentFilterIndex);
    }

    private void assertNameFlashed(int index) {
        TextView name = view(R.id.text);
        // The name is visible right after the change and hidden within another 250 ms.
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(BeautyFilterTypeHelper.getFilterName(TYPES[index]), name.getText().toString());
        idle(250);
        assertEquals(View.GONE, name.getVisibility());
    }

    @Test
    public void startupPickFilterListAndRandomButtonSetTheEngineFilterAndFlashItsName() {
        start(null);
        idle(500);
        // After startup the activity is on index 1, the first filter after NONE.
        assertFilter(1);
        assertNameFlashed(1);

        click(R.id.btn_camera_filter);
        assertEquals(View.VISIBLE, view(R.id.layout_filter).getVisibility());
        RecyclerView list = view(R.id.filter_listView);
        // A row click changes the filter and shows the name without any idle.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertFilter(3);
        assertNameFlashed(3);

        view(R.id.randaom).performClick();
        // The random index is not known in advance, so only agreement between the activity's index
        // and the engine's filter is checked.
        assertFilter(activity.currentFilterIndex);
        assertNameFlashed(activity.currentFilterIndex);
    }

    @Test
    public void swipesStepThroughTheFiltersAndWrapAtBothEnds() {
        start(null);
        idle(600);
        // A right swipe steps back: from 1 to 0, then wraps to the last filter; left swipes step
        // forward and wrap back to 0.
        swipe(200, 0);
        assertFilter(0);
        swipe(200, 0);
        assertFilter(TYPES.length - 1);
        swipe(-200, 0);
        assertFilter(0);
        swipe(-200, 0);
        assertFilter(1);
    }

    @Test
    public void beautyButtonsSetTheEngineLevelAndHighlightTheChosenOne() {
        start(null);
        click(R.id.btn_camera_beauty);
        assertEquals(View.VISIBLE, view(R.id.layout_beauty).getVisibility());
        MagicCameraView camera = view(R.id.glsurfaceview_camera);
        click(R.id.beauty0);
        // The same camera pixel is read at level 0 and at level 3; the higher level must give a
        // larger red plus green.
        int plain = camera.getBitmap().getPixel(10, 10);
        click(R.id.beauty3);
        int beautified = camera.getBitmap().getPixel(10, 10);
        assertTrue(Color.red(beautified) + Color.green(beautified) > Color.red(plain) + Color.green(plain));
        int[] ids = {R.id.beauty0, R.id.beauty1, R.id.beauty2, R.id.beauty3, R.id.beauty4, R.id.beauty5};
        for (int i = 0; i < ids.length; i++) {
            // Only the chosen level, 3, has the circle2 background; all the others have circle1.
            assertTrue(shows(view(ids[i]).getBackground(), i == 3 ? R.drawable.circle2 : R.drawable.circle1));
        }
    }

    @Test
    public void switchFlashAndGridButtonsAndSwipeUp() {
        start(null);
        BeautyMagicEngine engine = BeautyMagicEngine.getInstance();
        ImageView flash = view(R.id.btn_flashlight_switch);
        click(R.id.btn_flashlight_switch);
        // One click turns the flash on, shown by the highlighted icon.
        assertTrue(shows(flash.getDrawable(), R.drawable.record_flash_highlighted));

        click(R.id.btn_camera_switch);
        // The front camera has no flash, so the button is disabled; the upward swipe goes back to
        // the rear camera and enables it again.
        assertTrue(engine.isFrontCamera());
        assertFalse(flash.isEnabled());
        assertTrue(shows(flash.getDrawable(), R.drawable.record_flash_disable));
        swipe(0, -200);
        assertFalse(engine.isFrontCamera());
        assertTrue(flash.isEnabled());

        click(R.id.grid);
        // The grid button shows the splash overlay and the gridicon1 icon; a second click hides
        // the overlay.
        assertEquals(View.VISIBLE, view(R.id.splash).getVisibility());
        assertTrue(shows(((ImageView) view(R.id.grid)).getDrawable(), R.drawable.gridicon1));
        click(R.id.grid);
        assertEquals(View.GONE, view(R.id.splash).getVisibility());
    }

    @Test
    public void timerCyclesOffOneThreeSecondsAndBack() {
        start(null);
        ImageView timer = view(R.id.ivTimer);
        assertTrue(shows(timer.getDrawable(), R.drawable.timer_none));
        // Starting from timer_none, three clicks step through 1 s and 3 s and back to none.
        int[] icons = {R.drawable.timer_1, R.drawable.timer_3, R.drawable.timer_none};
        for (int icon : icons) {
            click(R.id.ivTimer);
            assertTrue(shows(timer.getDrawable(), icon));
        }
    }

    @Test
    public void stickersAreAddedDraggedEditedBroughtToTopAndDeleted() {
        start(null);
        click(R.id.stickers);
        // The sticker panel lists 15 categories.
        assertEquals(15, ((RecyclerView) view(R.id.rvFramesCategory)).getAdapter().getItemCount());
        addSticker(1);
        addSticker(2);
        ViewGroup layer = view(R.id.stickertext);
        assertEquals(2, layer.getChildCount());
        BeautyStickerView first = (BeautyStickerView) layer.getChildAt(0);
        BeautyStickerView second = (BeautyStickerView) layer.getChildAt(1);
        // Both stickers start centred on the layer, so the second, added last, covers the first at
        // the centre. left and top are the first sticker's corner.
        float cx = layer.getWidth() / 2f, cy = layer.getHeight() / 2f;
        float left = cx - first.getDrawable().getIntrinsicWidth() / 2f;
        float top = cy - first.getDrawable().getIntrinsicHeight() / 2f;

        // drag the top sticker away, then touch the one it covered: it comes to the top
        touch(layer, MotionEvent.ACTION_DOWN, cx, cy, 0);
        touch(layer, MotionEvent.ACTION_MOVE, cx + 100, cy + 100, 10);
        touch(layer, MotionEvent.ACTION_UP, cx + 100, cy + 100, 20);
        // After the drag the second sticker is off the centre, so this tap hits the first one,
        // which moves to the last child index.
        tap(layer, cx, cy);
        assertSame(first, layer.getChildAt(1));

        // a tap on empty space leaves edit mode: the delete handle no longer deletes
        tap(layer, 5, 5);
        // Tapped 4 px outside the first sticker's corner, inside the handle radius; with edit mode
        // off, nothing is deleted.
        tap(layer, left - 4, top - 4);
        assertEquals(2, layer.getChildCount());
        // A tap on the centre puts the first sticker back into edit mode, so the handle tap now
        // deletes it and leaves the second.
        tap(layer, cx, cy);
        tap(layer, left - 4, top - 4);
        assertEquals(1, layer.getChildCount());
        assertSame(second, layer.getChildAt(0));

        // the dragged sticker is edited and deleted where it was moved to
        tap(layer, cx + 100, cy + 100);
        // 4 px up and left of the second sticker's moved corner; this assumes it has the same size
        // as the first.
        tap(layer, left + 96, top + 96);
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void stickersClosesTheOpenFilterPanelOrLayoutStripAndOpensTheStickerPanel() {
        start(null);
        click(R.id.btn_camera_filter);
        click(R.id.stickers);
        // Opening the stickers panel closed the filter panel.
        assertEquals(View.GONE, view(R.id.layout_filter).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rvFramesCont).getVisibility());
        assertEquals(View.GONE, view(R.id.contSticker).getVisibility());

        click(R.id.stickers);
        // The layout strip is opened here, so the next stickers click must close it and reopen the
        // sticker panel, with the beauty panel left hidden.
        click(R.id.ivSticker);
        click(R.id.stickers);
        assertEquals(View.GONE, view(R.id.contSticker).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rvFramesCont).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_beauty).getVisibility());
    }

    @Test
    public void shutterAsksForStorageThenSavesPhotoWithStickersAndOpensCollage() throws Exception {
        start(null);
        addSticker(1);
        ViewGroup layer = view(R.id.stickertext);
        // Without storage permission the shutter only asks for it; the activity stays open.
        click(R.id.btn_camera_shutter);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.getNextStartedActivity(); // the permission request
        assertFalse(activity.isFinishing());

        grantStorage();
        // The request code is the shutter's id, and 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(R.id.btn_camera_shutter,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        idle(50);
        Intent collage = shadow.getNextStartedActivity();
        assertEquals(BeautySubActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(BeautyMainFrag.class.getName(), collage.getAction());
        // A single shot opens the collage screen with id 0 and one path.
        assertEquals(0, collage.getIntExtra("id", -1));
        ArrayList<String> paths = collage.getStringArrayListExtra("selected_images");
        assertEquals(1, paths.size());
        assertTrue(activity.isFinishing());

        // the saved photo is the sticker layer's size, with the sticker drawn over the frame
        Bitmap photo = BitmapFactory.decodeFile(paths.get(0));
        assertEquals(layer.getWidth(), photo.getWidth());
        assertEquals(layer.getHeight(), photo.getHeight());
        int centre = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        // The centre of the saved photo must match the sticker asset's pixel at (48, 48) within 12
        // on each channel.
        int sticker = BitmapFactory.decodeStream(activity.getAssets().open("1/sticker_1.png")).getPixel(48, 48);
        assertTrue(Math.abs(Color.red(centre) - Color.red(sticker)) < 12);
        assertTrue(Math.abs(Color.green(centre) - Color.green(sticker)) < 12);
        assertTrue(Math.abs(Color.blue(centre) - Color.blue(sticker)) < 12);
    }

    @Test
    public void provideResultReturnsThePhotoPathToTheCaller() {
        // With PROVIDE_RESULT the shutter returns the path to the caller instead of opening the
        // collage; the file is saved under a Temp folder.
        start(new Intent().putExtra("PROVIDE_RESULT", true));
        grantStorage();
        click(R.id.btn_camera_shutter);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("RESULT_IMAGE_PATH");
        assertTrue(new File(path).length() > 0);
        assertTrue(path.contains(File.separator + "Temp" + File.separator));
        assertNull(shadow.getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void layoutStripSetsTheShotCountAndTheTimerTakesTheRestThenCollageOpens() throws InterruptedException {
        start(null);
        grantStorage();
        click(R.id.ivSticker);
        assertEquals(View.VISIBLE, view(R.id.contSticker).getVisibility());
        // Each row shows its layout's thumbnail, named by the numeric id the layout holds.
        RecyclerView strip = view(R.id.rvFrames1);
        ImageView thumb = strip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.image_view_image_select);
        // Thumbnails load off the main thread, so the loop sleeps in real time and also idles the
        // looper, for up to 100 rounds.
        for (int i = 0; i < 100 && thumb.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertNotNull(thumb.getDrawable());
        clickRow(R.id.rvFrames1, 3); // two frames, id 2
        ImageView badge = view(R.id.ivFrameNumber);
        // The badge shows shot 1 of the two-frame layout.
        assertTrue(shows(badge.getDrawable(), R.drawable.pre_layout5_1));
        // Sets the timer to 1 s.
        click(R.id.ivTimer);

        click(R.id.btn_camera_shutter);
        ShadowActivity shadow = shadowOf(activity);
        // The first shot does not open the collage; the badge moves to shot 2 and the progress bar
        // counts down to the next shot, with a maximum of 1000.
        assertNull(shadow.getNextStartedActivity());
        assertTrue(shows(badge.getDrawable(), R.drawable.pre_layout5_2));
        ProgressBar progress = view(R.id.progressBarForTimer);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(1000, progress.getMax());
        assertTrue(progress.getProgress() > 0);

        // After the 1 s timer the second shot is taken and the collage opens with id 2 and both
        // paths.
        idle(1000);
        Intent collage = shadow.getNextStartedActivity();
        assertEquals(BeautyMainFrag.class.getName(), collage.getAction());
        assertEquals(2, collage.getIntExtra("id", -1));
        assertEquals(2, collage.getStringArrayListExtra("selected_images").size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPickOpensTheEditor() {
        start(null);
        click(R.id.gallery);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(BeautyGalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The gallery is opened for a result and allows one image.
        assertEquals(1, pick.intent.getIntExtra("max_select_images", 0));

        Intent data = new Intent().putStringArrayListExtra("selected_images",
                new ArrayList<>(Collections.singletonList("/sdcard/a.jpg")));
        // Returning a picked path makes the activity open the editor with that path and finish.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, data);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(BeautySubActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(BeautyProEdit.class.getName(), editor.getAction());
        assertEquals("/sdcard/a.jpg", editor.getStringArrayListExtra("selected_images").get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheStickerListThenThePanelThenAsksToExit() {
        start(null);
        click(R.id.stickers);
        // Category 0 opens its sticker list.
        clickRow(R.id.rvFramesCategory, 0);
        assertEquals(View.VISIBLE, view(R.id.liststicker).getVisibility());

        // Back closes the innermost open part first: the sticker list, then the panel, and only
        // then the exit dialog.
        activity.onBackPressed();
        idle(300);
        assertEquals(View.GONE, view(R.id.liststicker).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rvFramesCont).getVisibility());
        activity.onBackPressed();
        idle(300);
        assertEquals(View.GONE, view(R.id.rvFramesCont).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bottomlayout).getVisibility());
        // Two back presses have not yet shown a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The exit dialog holds an ad view, and its positive button finishes the activity.
        assertNotNull((AdView) dialog.findViewById(R.id.adView));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeFinishes() {
        start(null);
        // The home button finishes the activity.
        click(R.id.home);
        assertTrue(activity.isFinishing());
    }
}
