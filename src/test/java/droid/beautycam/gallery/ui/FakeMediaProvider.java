package droid.beautycam.gallery.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Stands in for the device's media provider (authority "media"), which Robolectric lacks: it
 * serves the columns a query asks for, sorted by its sort column, as that provider does.
 */
public class FakeMediaProvider extends ContentProvider {
    private final ArrayList<ContentValues> rows = new ArrayList<>();

    /** Adds an image row for file in bucket name / bucketId; the size column is the file's length. */
    public void add(File file, String bucket, long bucketId) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media._ID, (long) rows.size() + 1);
        v.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        v.put(MediaStore.Images.Media.DATE_TAKEN, 1000L * rows.size());
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        v.put(MediaStore.Images.Media.SIZE, file.length());
        v.put(MediaStore.Images.Media.WIDTH, 8);
        v.put(MediaStore.Images.Media.HEIGHT, 8);
        v.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        rows.add(v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        ArrayList<ContentValues> sorted = new ArrayList<>(rows);
        if (sortOrder != null) {
            sorted.sort(Comparator.comparingLong(v -> v.getAsLong(sortOrder)));
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues v : sorted) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) row[i] = v.get(projection[i]);
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
