/*
 * Robolectric tests of the collage fragment BeautyMainFrag, opened as the camera opens it: an
 * intent to BeautySubActivity whose action names the fragment, carrying the photo paths and a
 * layout id. Tests write PNG photos with known left and right colours, wait through await until
 * the fragment or its frames have loaded, then check pixels by drawing views into bitmaps or drive
 * the photos with raw MotionEvents from touch. They cover how a layout is chosen and its frames
 * placed, panning and pinching, tap-to-retake through a camera result with code 103, saving to
 * Pictures with a media scan, sharing, and navigation. DeviceStorage.setUp runs before every test.
 */
package droid.beautycam.beautyselfielivecamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import droid.beautycam.beautyselfielivecamera.DeviceStorage;
import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.component.BeautyCustomClipView;
import droid.beautycam.beautyselfielivecamera.component.BeautyTouchImageView;
import droid.beautycam.beautyselfielivecamera.magic.ui.BeautyCameraActivity;
import droid.beautycam.beautyselfielivecamera.model.BeautyFrame;
import droid.beautycam.beautyselfielivecamera.model.BeautyLayoutDefMain;
import droid.beautycam.beautyselfielivecamera.model.BeautyLayoutDefinition;
import droid.beautycam.beautyselfielivecamera.model.BeautyLayoutDefinitionCategory;
import droid.beautycam.beautyselfielivecamera.model.BeautySaveSerializableFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BeautyMainFragTest {
    /**
     * Application context; the test photos are written to its files dir.
     */
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by open, and replaced on each call, so a test may open several collages in turn.
     */
    BeautySubActivity activity;
    BeautyMainFrag frag;

    /** A PNG in the app's files dir (a new one each test): left half `left`, right half `right`. */
    String photo(String name, int w, int h, int left, int right) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The whole bitmap gets the right colour first; the clip then limits the left colour to x
        // < w/2, so for w = 300 columns 0–149 are left and 150–299 are right.
        b.eraseColor(right);
        Canvas c = new Canvas(b);
        c.clipRect(0, 0, w / 2, h);
        c.drawColor(left);
        File f = new File(ctx.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the exact colours survive the round trip and can be compared
            // with ==.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Before
    public void storage() throws Exception {
        DeviceStorage.setUp();
    }

    /** Opens the collage as the camera does: BeautySubActivity, action = fragment, the two extras. */
    void open(int id, String... photos) {
        Intent intent = new Intent(ctx, BeautySubActivity.class).setAction(BeautyMainFrag.class.getName());
        intent.putStringArrayListExtra("selected_images", new ArrayList<>(Arrays.asList(photos)));
        intent.putExtra("id", id);
        activity = Robolectric.buildActivity(BeautySubActivity.class, intent).setup().get();
        // The fragment is found by its tag, the class name, which matches the intent's action.
        frag = (BeautyMainFrag) activity.getSupportFragmentManager().findFragmentByTag(BeautyMainFrag.class.getName());
        // open returns only after the fragment has chosen its layout, and fails the test if that
        // never happens.
        await(() -> frag.layoutDefinition != null);
    }

    static void await(BooleanSupplier done) {
        // Up to 100 rounds, each sleeping 20 ms of real time for background threads and advancing
        // the main looper by 50 ms for posted work, about 2 s of real time in all.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The colour the view shows at fx of its width, half way down. */
    static int colorAt(View v, float fx) {
        // Draws the view at its own size, so it must already be laid out; Bitmap.createBitmap
        // throws for a width or height of 0.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // For fx = 0.25 on a 300 px wide view this reads x = 75, in the left half of a photo made
        // by photo().
        return b.getPixel((int) (v.getWidth() * fx), v.getHeight() / 2);
    }

    static int centerColor(View v) {
        return colorAt(v, 0.5f);
    }

    BeautyFrame frame(int i) {
        // Frames in the layout's own order, so index 0 of a saved layout is its first listed
        // frame.
        return frag.layoutDefinition.frames.get(i);
    }

    Intent click(int viewId) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void touch(View v, int action, float... xy) {
        // xy holds x,y pairs, one pointer per pair with ids 0..n-1; four values make a two-finger
        // event.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and precision is 1 with no meta state,
        // buttons or flags.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void layout_buildsEachFrameWithItsPhotoAndABlurredBackground() throws Exception {
        // A saved layout of group 2: a background frame under two photo frames.
        ArrayList<BeautyFrame> frames = new ArrayList<>(Arrays.asList(new BeautyFrame(0, 0, 300, 200, true, null),
                new BeautyFrame(0, 0, 150, 200, false, null), new BeautyFrame(150, 0, 150, 200, false, null)));
        // A fully transparent overlay the size of the layout; it becomes the holder's foreground,
        // as the 300 px intrinsic width check shows.
        String overlay = photo("overlay.png", 300, 200, Color.TRANSPARENT, Color.TRANSPARENT);
        ArrayList<BeautyLayoutDefinition> defs = new ArrayList<>(Collections.singletonList(
                new BeautyLayoutDefinition(20, frames, overlay, "0", 300, 200, 2)));
        // The layout is stored through the serializable store before opening, so the fragment can
        // find id 20 when it loads its definitions.
        BeautySaveSerializableFile.getInstance().save(ctx, new BeautyLayoutDefMain(new ArrayList<>(
                Collections.singletonList(new BeautyLayoutDefinitionCategory("Grid", defs))), new ArrayList<>()));
        String red = photo("red.png", 300, 200, Color.RED, Color.BLUE), green = photo("green.png", 300, 200, Color.GREEN, Color.GREEN);
        open(20, red, green);

        // One child view per frame, the background frame included.
        assertEquals(3, frag.collageFrame.getChildCount());
        assertEquals(300, frag.collageFrame.getForeground().getIntrinsicWidth());
        // The holder takes the layout's 3:2 shape.
        assertEquals(1.5f, frag.frameLayout.getWidth() / (float) frag.frameLayout.getHeight(), 0.02f);
        // Two photos for three frames: the last frame reuses the first photo.
        assertEquals(red, frame(0).imagePath);
        assertEquals(green, frame(1).imagePath);
        assertEquals(red, frame(2).imagePath);
        // Photo frames get a touch image view; the background frame does not, as checked below.
        assertTrue(frame(1).imageView instanceof BeautyTouchImageView);
        // The green photo is green in both halves, so its centre must turn green once it has
        // loaded.
        await(() -> centerColor(frame(1).imageView) == Color.GREEN);
        // Frame 2 reuses the red/blue photo, and a quarter of the way across it reads the red
        // half.
        await(() -> colorAt(frame(2).imageView, 0.25f) == Color.RED);
        // The background frame sits at x 0 with no left margin, unlike photo frames, which get
        // one.
        assertEquals(0, ((FrameLayout.LayoutParams) ((View) frame(0).imageView.getParent()).getLayoutParams()).leftMargin);
        // The background is blurred: its red half shows blue just left of the middle.
        assertTrue(!(frame(0).imageView instanceof BeautyTouchImageView));
        // Sampled at 48% of the width, just left of the red/blue edge at 50% (x = 144 for 300 px);
        // without a blur that pixel would be pure red, so blue above 30 shows the two halves
        // mixed.
        int near = frame(0).bitmap.getPixel(frame(0).bitmap.getWidth() * 48 / 100, frame(0).bitmap.getHeight() / 2);
        assertTrue(Integer.toHexString(near), Color.red(near) > 30 && Color.blue(near) > 30);
    }

    @Test
    public void layout_photoPansAndZoomsInsideItsFrameWithoutAskingToRetake() throws Exception {
        open(3, photo("a.png", 300, 200, Color.RED, Color.BLUE), photo("b.png", 300, 200, Color.GREEN, Color.GREEN));
        BeautyTouchImageView photo = (BeautyTouchImageView) frame(0).imageView;
        // The image matrix means nothing until the view is laid out and its drawable has loaded.
        await(() -> photo.getWidth() > 0 && photo.getDrawable().getIntrinsicWidth() > 0);
        float[] before = new float[9], after = new float[9];
        photo.getImageMatrix().getValues(before);

        // A one-finger drag from x 100 to 40 must move the photo 60 px left, within 1 px, and,
        // being a drag rather than a tap, must not ask to retake.
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 60, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 40, 100);
        touch(photo, MotionEvent.ACTION_UP, 40, 100);
        photo.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] - 60, after[Matrix.MTRANS_X], 1f);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Pinch from a 200 px span to 400 px: twice the size.
        touch(photo, MotionEvent.ACTION_DOWN, 0, 50);
        // The second finger goes down with pointer index 1 placed in the action's index bits.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 50, 200, 50);
        touch(photo, MotionEvent.ACTION_MOVE, -25, 50, 225, 50);
        touch(photo, MotionEvent.ACTION_MOVE, -100, 50, 300, 50);
        photo.getImageMatrix().getValues(after);
        // The expected factor is 400 / 250 = 1.6, measured from the first move's 250 px span (−25
        // to 225) to the second's 400 px (−100 to 300), not from the 200 px span at the second
        // finger's down.
        assertEquals(before[Matrix.MSCALE_X] * 400 / 250, after[Matrix.MSCALE_X], 0.01f);
        // The photo still covers its frame.
        assertTrue(after[Matrix.MTRANS_X] <= 0 && after[Matrix.MTRANS_Y] <= 0);
    }

    @Test
    public void retake_tapAsksThenCameraResultReplacesThatPhoto() throws Exception {
        // Both photos are plain red, so the blue retake that follows stands out in the tapped
        // frame only.
        open(2, photo("a.png", 300, 200, Color.RED, Color.RED), photo("b.png", 300, 200, Color.RED, Color.RED));
        View photo = frame(1).imageView;
        await(() -> centerColor(photo) == Color.RED && centerColor(frame(0).imageView) == Color.RED);
        // Down and up at the same point make a tap, which asks whether to retake this frame's
        // photo.
        touch(photo, MotionEvent.ACTION_DOWN, 30, 30);
        touch(photo, MotionEvent.ACTION_UP, 30, 30);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.retakeForThisGrid), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera is started for result with code 103, and PROVIDE_RESULT asks it to return the
        // new photo's path.
        assertEquals(103, camera.requestCode);
        assertEquals(BeautyCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertTrue(camera.intent.getBooleanExtra("PROVIDE_RESULT", false));

        // The retake is portrait (200×300) while the originals are landscape, so a different shape
        // has to fill the same frame.
        String blue = photo("retake.png", 200, 300, Color.BLUE, Color.BLUE);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_IMAGE_PATH", blue));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(blue, frame(1).imagePath);
        // Only the tapped frame shows the new photo; frame 0 stays red.
        assertEquals(Color.BLUE, centerColor(photo));
        assertEquals(Color.RED, centerColor(frame(0).imageView));
    }

    @Test
    public void save_writesTheCollageAsJpegInPicturesAndScansIt() throws Exception {
        open(2, photo("a.png", 300, 200, Color.RED, Color.RED), photo("b.png", 300, 200, Color.GREEN, Color.GREEN));
        await(() -> centerColor(frame(0).imageView) == Color.RED && centerColor(frame(1).imageView) == Color.GREEN);
        click(R.id.save);

        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ctx.getString(R.string.app_name)).listFiles();
        // Exactly one file, so a single click on save writes a single JPEG.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap jpeg = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        // The JPEG is saved at the holder's pixel width.
        assertEquals(frag.frameLayout.getWidth(), jpeg.getWidth());
        // Layout 2: photo a on top, photo b below.
        assertTrue(Color.red(jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 4)) > 200);
        assertTrue(Color.green(jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() * 3 / 4)) > 200);
        // The saved file is announced with a media scan broadcast whose data is the file's own
        // URI.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void share_chooserWithTheSavedImageThenAppsOrTheirSnackbar() throws Exception {
        open(1, photo("a.png", 300, 400, Color.RED, Color.RED));
        Intent chooser = click(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content URI through the app's FileProvider, together with a
        // read grant.
        assertEquals("droid.beautycam.beautyselfielivecamera.fileProvider", image.getAuthority());
        assertTrue(image.getPath().endsWith(".jpg"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        // Once WhatsApp is installed, its button starts an intent bound to that package, carrying
        // the same URI as the chooser.
        shadowOf(ctx.getPackageManager()).installPackage(whatsapp);
        Intent direct = click(R.id.sharewhatsapp);
        assertEquals("com.whatsapp", direct.getPackage());
        assertEquals(image, direct.getParcelableExtra(Intent.EXTRA_STREAM));

        // Instagram is not installed, so its button starts nothing and shows a snackbar instead.
        assertNull(click(R.id.shareInsta));
        TextView snack = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(ctx.getString(R.string.instagram_not_installed), snack.getText().toString());
    }

    @Test
    public void edit_previewSavesThenOpensTheEditor_backAndPrivacyNavigate() throws Exception {
        open(1, photo("a.png", 300, 400, Color.RED, Color.RED));
        assertEquals(BeautyPrivacyPolicyActivity.class.getName(), click(R.id.privacy).getComponent().getClassName());

        // The edit button starts nothing right away; the editor is started after the collage has
        // been saved, hence the 500 ms of looper time.
        assertNull(click(R.id.editpage));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        // The editor, like this fragment, is addressed by its class name as the intent action.
        assertEquals(BeautyProEdit.class.getName(), editor.getAction());
        String path = editor.getStringArrayListExtra("selected_images").get(0);
        assertTrue(new File(path).length() > 0);
        // The collage screen finishes once it has handed the saved file to the editor.
        assertTrue(activity.isFinishing());

        Intent camera = click(R.id.back);
        assertEquals(BeautyCameraActivity.class.getName(), camera.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked here, so other flags may be set as well.
        assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** onCreate's choice: the layout of "id" in the photo count's group, else its first; square single photo with id 0 → 1. */
    @Test
    public void onCreate_choosesTheLayoutByIdGroupAndShape() throws Exception {
        String wide = photo("w.png", 300, 200, Color.RED, Color.RED), square = photo("s.png", 200, 200, Color.RED, Color.RED);
        // Id 3 exists among the two-photo layouts, so it is kept.
        open(3, wide, wide);
        assertEquals(3, (int) frag.layoutDefinition.layoutId);
        // No two-photo layout has id 99, so the group's first layout, id 2, is used.
        open(99, wide, wide);
        assertEquals(2, (int) frag.layoutDefinition.layoutId);
        // One square photo with id 0 is moved to layout 1; a wide single photo keeps layout 0.
        open(0, square);
        assertEquals(1, (int) frag.layoutDefinition.layoutId);
        open(0, wide);
        assertEquals(0, (int) frag.layoutDefinition.layoutId);
    }

    /** A photo whose EXIF orientation is mirrored, which the EXIF decode turns down: it opens, loads and retakes. */
    @Test
    public void mirroredPhoto_opensTheCollageAndIsTakenAsARetake() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        File f = new File(ctx.getFilesDir(), "mirrored.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Saved as JPEG, because the EXIF orientation tag is written into a JPEG file.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
        exif.saveAttributes();
        open(0, f.getPath());
        // Waits for the frame's load task to end, whether it finished or was cancelled.
        await(() -> frame(0).loadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(frame(0).loadTask.isCancelled()); // a decode that throws ends as cancelled

        touch(frame(0).imageView, MotionEvent.ACTION_DOWN, 30, 30);
        touch(frame(0).imageView, MotionEvent.ACTION_UP, 30, 30);
        // Confirming the retake dialog starts the camera for result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera hands back the same mirrored file, so the retake path has to load it too.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_IMAGE_PATH", f.getPath()));
        assertEquals(f.getPath(), frame(0).imagePath);
        // Blue above 200 rather than exact, because JPEG compression may shift the colour a
        // little.
        await(() -> Color.blue(centerColor(frame(0).imageView)) > 200);
    }

    /** addFrameView: layout units times the holder's scale; photo frames get the margin and the radius. */
    @Test
    public void addFrameView_placesFramesAtScaleWithMarginAndCornerRadius() throws Exception {
        open(3, photo("a.png", 300, 200, Color.RED, Color.RED), photo("b.png", 300, 200, Color.RED, Color.RED));
        // f and f2 convert layout units (600 × 450 for layout 3) to the holder's pixels on x and
        // y.
        float f = frag.frameLayout.getLayoutParams().width / 600f, f2 = frag.frameLayout.getLayoutParams().height / 450f;
        BeautyCustomClipView clip = (BeautyCustomClipView) frame(1).imageView.getParent();
        View cell = (View) clip.getParent();
        // Frame 1 of layout 3 starts at 300 units, half way across, so it lands at 300 × f px.
        assertEquals(300 * f, cell.getX(), 0.01f);
        assertEquals(0f, cell.getY(), 0.01f);
        assertEquals((int) (300 * f), cell.getLayoutParams().width);
        // Sizes are truncated to whole pixels after scaling: the width by f and the height by f2.
        assertEquals((int) (450 * f2), cell.getLayoutParams().height);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) clip.getLayoutParams();
        // The 3 px margin sits on the clip view inside the cell, not on the cell itself.
        assertEquals(3, lp.leftMargin);
        assertEquals(3, lp.bottomMargin);
        // setClipRadius passes the radius on to each photo frame's clip view.
        frag.setClipRadius(12);
        assertEquals(12f, clip.cornerRadius, 0f);
    }
}
