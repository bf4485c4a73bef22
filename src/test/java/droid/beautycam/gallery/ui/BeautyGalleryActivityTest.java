/*
 * Robolectric tests for the gallery picker. Each test registers a fake media provider under the
 * "media" authority, writes small PNGs into a temporary folder and adds rows pointing at them with
 * album names and bucket ids. open() can grant storage permission and starts the activity with
 * selection extras. It then waits for the photos fragment's loader thread and idles the looper, so
 * tiles exist before any tap. Tests check album grouping, multi-select title and strip, result
 * intents and Back order, and call groupByBucket directly.
 */
package droid.beautycam.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.gallery.adapter.BeautyCustomImageSelectAdapter;
import droid.beautycam.gallery.adapter.BeautyCustomImageSelectBucketAdapter;
import droid.beautycam.gallery.model.BeautyFileImage;
import droid.beautycam.gallery.model.BeautyGalleryBucket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BeautyGalleryActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FakeMediaProvider media;
    private File cam1, cam2, shot;

    @Before
    public void setUp() throws Exception {
        // Queries to the "media" authority are answered from the rows the test adds.
        media = Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        cam1 = png("cam1.png");
        cam2 = png("cam2.png");
        shot = png("shot.png");
    }

    private File png(String name) throws Exception {
        File f = tmp.newFile(name);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A solid 8x8 image is enough to be a real, decodable PNG file.
        b.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Two albums: Camera (bucket 1, two photos) and Screens (bucket 2, one photo). */
    private void twoAlbums() {
        // The two Camera rows are split by the Screens row, yet the album grid must still show one
        // Camera tile with a count of 2.
        media.add(cam1, "Camera", 1);
        media.add(shot, "Screens", 2);
        media.add(cam2, "Camera", 1);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private BeautyGalleryActivity open(boolean granted, Intent extras) throws Exception {
        // Without the grant no photos fragment is added, so f is null below and the join is
        // skipped.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyGalleryActivity.class);
        if (extras != null) intent.putExtras(extras);
        BeautyGalleryActivity a = Robolectric.buildActivity(BeautyGalleryActivity.class, intent).setup().get();
        BeautyPhotosFragment f = fragment(a);
        // Waits up to ten seconds for the background load, then idles so the results it posted are
        // delivered.
        if (f != null) f.loaderThread.join(10000);
        settle();
        return a;
    }

    private static Intent multi(int max, int exact) {
        // multi(1, 1) drives the camera flow, where a single tap returns at once.
        return new Intent().putExtra("is_multi_select", true)
                .putExtra("max_select_images", max).putExtra("exact_select_images", exact);
    }

    private static BeautyPhotosFragment fragment(BeautyGalleryActivity a) {
        return (BeautyPhotosFragment) a.getSupportFragmentManager().findFragmentByTag(BeautyPhotosFragment.class.getName());
    }

    private static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private static void tap(RecyclerView rv, int position) {
        // Throws if the row is not laid out, which fails the test.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private static String title(BeautyGalleryActivity a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    private static void done(BeautyGalleryActivity a) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // Asserting visibility first makes a hidden Done item fail the test instead of the action
        // firing anyway.
        assertTrue(toolbar.getMenu().findItem(R.id.action_done).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_done, 0);
        settle();
    }

    private static String snackbar(Activity a) {
        // The Material Snackbar's text view; null when no snackbar is showing.
        TextView t = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithOneTilePerAlbum_skippingMissingFiles() throws Exception {
        twoAlbums();
        // A row whose file was never created; the loader must leave it out, so only two tiles
        // appear.
        media.add(new File(tmp.getRoot(), "gone.png"), "Gone", 3);
        BeautyGalleryActivity a = open(true, null);

        RecyclerView rv = grid(a);
        assertTrue(rv.getAdapter() instanceof BeautyCustomImageSelectBucketAdapter);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Higher bucket ids come first; a tile shows the album's name and count.
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        View second = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Screens", text(first, R.id.text_view_album_name));
        assertEquals("1", text(first, R.id.text_view_album_count));
        assertEquals("Camera", text(second, R.id.text_view_album_name));
        assertEquals("2", text(second, R.id.text_view_album_count));
        // The Camera tile sits at position 1, and its cover is cam2's path.
        assertEquals(cam2.getPath(), ((BeautyCustomImageSelectBucketAdapter) rv.getAdapter()).buckets.get(1).coverPath);
        assertEquals(View.GONE, a.findViewById(R.id.txtNoItems).getVisibility());
    }

    @Test
    public void noPhotosShowsTheNoItemsText_thenBackCloses() throws Exception {
        BeautyGalleryActivity a = open(true, null);
        TextView empty = a.findViewById(R.id.txtNoItems);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(a.getString(R.string.no_items), empty.getText().toString());
        assertEquals(View.GONE, grid(a).getVisibility());
        // A first load's progress message keeps the bar up until that load ends.
        BeautyPhotosFragment f = fragment(a);
        // Delivers message 2001 straight to the handler on the test thread; the progress bar must
        // then be visible.
        f.handler.handleMessage(f.handler.obtainMessage(2001));
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void deniedPermissionToastsAndCancels() throws Exception {
        BeautyGalleryActivity a = open(false, null);
        // No fragment exists yet; the denial is then delivered by calling the callback with
        // request code 101.
        assertNull(fragment(a));
        a.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void albumTapShowsPhotos_multiSelectTogglesTitleAndStrip() throws Exception {
        twoAlbums();
        BeautyGalleryActivity a = open(true, multi(3, 0));
        RecyclerView rv = grid(a);
        // Tapping the Camera tile swaps the grid to the photo adapter, four columns wide, with its
        // two photos.
        tap(rv, 1);
        assertTrue(rv.getAdapter() instanceof BeautyCustomImageSelectAdapter);
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(2, rv.getAdapter().getItemCount());

        RecyclerView strip = a.findViewById(R.id.recyclerViewSelected);
        tap(rv, 0);
        tap(rv, 1);
        // The title counts the picks, and the strip lists the same picks.
        assertEquals("2 selected", title(a));
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view_selected_mark).getVisibility());

        tap(rv, 1); // a second tap unselects
        assertEquals("1 selected", title(a));
        assertEquals(1, strip.getAdapter().getItemCount());

        tap(strip, 0); // a tap in the strip removes the choice
        // With nothing selected the title returns to "Gallery", the strip hides and the grid's
        // mark clears.
        assertEquals("Gallery", title(a));
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view_selected_mark).getVisibility());
    }

    @Test
    public void cameraIntentReturnsTheFirstTapAtOnce() throws Exception {
        twoAlbums();
        BeautyGalleryActivity a = open(true, multi(1, 1));
        // The first tap opens Screens, the second picks its only photo, shot.png; with max and
        // exact both 1 that pick finishes with RESULT_OK.
        tap(grid(a), 0);
        tap(grid(a), 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList(shot.getPath()),
                shadowOf(a).getResultIntent().getStringArrayListExtra("selected_images"));
    }

    @Test
    public void doneChecksNoneAndExactCount_thenReturnsPaths() throws Exception {
        twoAlbums();
        BeautyGalleryActivity a = open(true, multi(3, 2));
        // With nothing picked, Done shows a snackbar instead of returning.
        done(a);
        assertEquals("Please select images", snackbar(a));
        // Opens Camera and picks position 1, cam1 as the final assert shows; one of two required,
        // so Done complains and the screen stays open.
        tap(grid(a), 1);
        tap(grid(a), 1);
        done(a);
        assertEquals("Please select 2 images", snackbar(a));
        assertFalse(a.isFinishing());

        // Picking position 0, cam2, makes two, so Done returns both paths.
        tap(grid(a), 0);
        done(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList(cam1.getPath(), cam2.getPath()), // in the order picked
                shadowOf(a).getResultIntent().getStringArrayListExtra("selected_images"));
    }

    @Test
    public void backGoesToAlbums_thenClearsSelection_thenCloses() throws Exception {
        twoAlbums();
        BeautyGalleryActivity a = open(true, multi(3, 0));
        RecyclerView rv = grid(a);
        tap(rv, 1);
        tap(rv, 0);
        // The first Back returns to the album tiles but keeps the selection.
        a.onBackPressed();
        settle();
        assertTrue(rv.getAdapter() instanceof BeautyCustomImageSelectBucketAdapter);
        assertEquals("1 selected", title(a));

        // The second Back clears the selection; only the third closes.
        a.onBackPressed();
        settle();
        assertEquals("Gallery", title(a));
        assertEquals(View.GONE, a.findViewById(R.id.recyclerViewSelected).getVisibility());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private static BeautyFileImage image(String path, String bucket) {
        // Builds an image record with the given path and bucket name and the same values
        // everywhere else.
        return new BeautyFileImage("TYPE_PHOTO", 0, path, 0, path, bucket, 0, 1, 8, 8, 0);
    }

    @Test
    public void groupByBucketStartsABucketAtEveryNameChange() throws Exception {
        twoAlbums();
        BeautyPhotosFragment f = fragment(open(true, null));
        ArrayList<BeautyGalleryBucket> buckets = f.bucketAdapter.buckets;

        // Grouping compares only neighbours: A, A, B, A, null gives four buckets, A(2) with cover
        // a1, then B(1), A(1) with cover a3, and a null-named one; the first image of each run is
        // its cover.
        f.groupByBucket(new ArrayList<>(Arrays.asList(
                image("a1", "A"), image("a2", "A"), image("b1", "B"), image("a3", "A"), image("n1", null))));
        assertEquals(4, buckets.size());
        int[] counts = {2, 1, 1, 1};
        String[] covers = {"a1", "b1", "a3", "n1"};
        for (int i = 0; i < 4; i++) {
            assertEquals(counts[i], buckets.get(i).count);
            assertEquals(counts[i], buckets.get(i).images.size());
            assertEquals(covers[i], buckets.get(i).coverPath);
        }
        assertNull(buckets.get(3).bucketName);

        // The same list fetched before the first call now holds two buckets, the empty-name one
        // and A, so each call replaces the contents rather than appending.
        f.groupByBucket(new ArrayList<>(Arrays.asList(image("r1", ""), image("a1", "A"))));
        assertEquals(2, buckets.size());
        assertEquals(1, buckets.get(0).count);

        // Empty input leaves no buckets.
        f.groupByBucket(new ArrayList<>());
        assertEquals(0, buckets.size());
    }
}
