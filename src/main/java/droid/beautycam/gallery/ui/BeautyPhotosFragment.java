/*
 * Queries every image row from MediaStore on the base class's loader thread. It keeps only rows
 * whose file exists with a nonzero size, groups them into buckets by name, and shows the buckets
 * in a 2-column grid. Tapping a bucket switches to a 4-column grid of its images. The selection
 * lives in the image adapter's selectedImages list and is mirrored into a horizontal strip and the
 * action-bar title. finishWithSelection returns the selected paths to the caller as
 * selected_images. handleBack steps from images to buckets, then clears the selection, then
 * finishes.
 */
package droid.beautycam.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.utility.BeautyICallBack;
import droid.beautycam.gallery.adapter.BeautyCustomImageSelectAdapter;
import droid.beautycam.gallery.adapter.BeautyCustomImageSelectBucketAdapter;
import droid.beautycam.gallery.adapter.BeautyCustomImageSelectSelectedAdapter;
import droid.beautycam.gallery.model.BeautyFileImage;
import droid.beautycam.gallery.model.BeautyGalleryBucket;

import java.io.File;
import java.util.ArrayList;

public class BeautyPhotosFragment extends BeautyFilesBaseFragment {


    /**
     * loadImages reads these columns by position, projection[0] to projection[8], so reordering
     * entries changes which value lands in which field.
     */
    private final String[] projection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.BUCKET_ID
    };
    /**
     * Filled by loadImages on the loader thread and read by showBuckets on the main thread.
     */
    public ArrayList<BeautyFileImage> images;
    /**
     * Rebuilt in place by groupByBucket, so bucketAdapter keeps holding the same list instance
     * across reloads.
     */
    private ArrayList<BeautyGalleryBucket> buckets;
    private GridLayoutManager bucketLayoutManager, imageLayoutManager;
    private int maxSelect;
    private boolean isMultiSelect;
    private BeautyCustomImageSelectAdapter selectAdapter;
    private BeautyCustomImageSelectSelectedAdapter selectedAdapter;

    /**
     * Matches images by path and returns 0 when nothing matches, so a missing image gives the same
     * result as the first one.
     */
    private int indexOfImage(ArrayList<BeautyFileImage> list, BeautyFileImage image) {
        int index = 0;
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).path.equals(image.path)) {
                index = i;
                break;
            }
        return index;
    }

    /**
     * One select adapter is reused across buckets by swapping its list. selectionChanged is reset
     * here, and the strip's callback sets it to true.
     */
    private void showImages(ArrayList<BeautyFileImage> photos) {
        if (photos != null && photos.size() > 0) {
            // If data is not null we update adapter data set
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(imageLayoutManager);
            if (selectAdapter == null) {
                selectAdapter = new BeautyCustomImageSelectAdapter(getActivity(), photos, new ImageClickCallBack(photos), isMultiSelect);
            } else {
                selectAdapter.images = photos;
            }
            selectAdapter.selectionChanged = false;
            recyclerView.setAdapter(selectAdapter);


        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void updateSelectedView() {
        // The strip is used only for multi-select with a maximum other than 1, and it is hidden
        // while the selection is empty.
        if (!isMultiSelect || maxSelect == 1) return;
        ArrayList<BeautyFileImage> selected = selectAdapter.selectedImages;

        selectedRecyclerView.setVisibility(selected == null || selected.size() == 0 ? View.GONE : View.VISIBLE);
        if (selected == null) return;
        // The strip adapter is created on the first non-null selection, then refreshed with the
        // current list on later calls.
        if (selectedAdapter == null) {

            selectedAdapter = new BeautyCustomImageSelectSelectedAdapter(getActivity(), selected, new SelectedImageClickCallBack());
            selectedRecyclerView.setAdapter(selectedAdapter);
        } else {
            selectedAdapter.images = selected;
            selectedAdapter.refresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Buckets use 2 columns and images use 4. The strip height is screen width divided by 4.5,
        // so a 1080 px wide screen gives 240 px.
        bucketLayoutManager = new GridLayoutManager(getActivity(), 2);
        imageLayoutManager = new GridLayoutManager(getActivity(), 4);
        selectedRecyclerView.getLayoutParams().height = (int) (utils.getDisplayMetrics(getActivity()).widthPixels / 4.5f);
        selectedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        selectedRecyclerView.setVisibility(View.GONE);
        // The adapters are fields that outlive a rebuilt view, so attaching them again shows
        // earlier data without waiting for the loader.
        if (bucketAdapter != null) {
            recyclerView.setAdapter(bucketAdapter);
        }
        if (selectedAdapter != null) {
            selectedRecyclerView.setAdapter(selectedAdapter);
        }
    }

    /**
     * Back has three levels. From the image grid it returns to the bucket grid. On the bucket grid
     * with a selection it clears that selection. Otherwise it calls getActivity().supportFinishAfterTransition().
     */
    public void handleBack() {
        // The image grid is recognised by selectAdapter being the recycler's current adapter.
        if (selectAdapter != null && recyclerView.getAdapter() == selectAdapter) {
            showBuckets();
        } else if (recyclerView.getAdapter() == bucketAdapter && selectAdapter != null && selectAdapter.selectedImages != null && selectAdapter.selectedImages.size() > 0) {
            for (int i = 0; i < selectAdapter.selectedImages.size(); i++) {
                BeautyFileImage item = selectAdapter.selectedImages.get(i);
                item.selected = false;
            }
            selectAdapter.selectedImages.clear();

            updateSelectedView();
            ((BeautyGalleryActivity) getActivity()).getSupportActionBar().setTitle(R.string.gallery);
        } else
            getActivity().supportFinishAfterTransition();
    }

    /**
     * Does nothing outside multi-select. An empty selection, or fewer than exactSelectCount
     * images, shows a snackbar and returns; with exactSelectCount 3 and 2 selected, the message
     * shows 3. Otherwise the paths go back with RESULT_OK.
     */
    public void finishWithSelection() {
        if (!isMultiSelect)
            return;
        if (selectAdapter == null || selectAdapter.selectedImages == null || selectAdapter.selectedImages.size() == 0) {

            utils.showSnackbar(recyclerView, getString(R.string.select_images));

            return;
        } else if (selectAdapter != null && selectAdapter.selectedImages != null && selectAdapter.selectedImages.size() < ((BeautyGalleryActivity) getActivity()).exactSelectCount) {

            utils.showSnackbar(recyclerView, String.format(getString(R.string.select_count_images), ((BeautyGalleryActivity) getActivity()).exactSelectCount));

            return;
        } else {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            ArrayList<String> selectedPathList = new ArrayList<>();
            for (int i = 0; i < selectAdapter.selectedImages.size(); i++) {
                selectedPathList.add(selectAdapter.selectedImages.get(i).path);
            }
            b.putStringArrayList("selected_images", selectedPathList);
            intent.putExtras(b);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        }
    }

    /**
     * Groups only consecutive runs that share a name, so the input must already be ordered by
     * bucket; loadImages sorts by BUCKET_ID for this. Names A, A, B, A give buckets A(2), B(1),
     * A(1). Each cover is the first image of its run, and an empty list leaves buckets empty.
     */
    public void groupByBucket(ArrayList<BeautyFileImage> list) {
        if (buckets == null) {
            buckets = new ArrayList<>();
        } else {
            buckets.clear();
        }


        // The first item always opens a bucket, whatever its name; after it, each name change
        // opens the next.
        String lastBucketName = "";
        BeautyGalleryBucket bucket = null;
        ArrayList<BeautyFileImage> bucketList = null;
        int count = 0;
        for (int i = 0; i < list.size(); i++) {

            String bucketName = list.get(i).bucketName;
            // TextUtils.equals treats two nulls as equal, so adjacent images with a null bucket
            // name form one run.
            if (bucket == null || !TextUtils.equals(lastBucketName, bucketName)) {
                // Closes the previous bucket by attaching its list and count before a new one is
                // opened.
                if (bucket != null) {
                    bucket.images = bucketList;
                    bucket.count = count;
                }
                count = 0;
                bucket = new BeautyGalleryBucket(bucketName, list.get(i).path);
                buckets.add(bucket);
                bucketList = new ArrayList<>();
                lastBucketName = bucketName;
            }
            count += 1;
            bucketList.add(list.get(i));
        }
        // Closes the last bucket, which the loop never reaches; bucket stays null when the list
        // was empty.
        if (bucket != null) {
            bucket.images = bucketList;
            bucket.count = count;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the mode from the host activity; a host other than BeautyGalleryActivity fails
        // this cast.
        isMultiSelect = ((BeautyGalleryActivity) getActivity()).isMultiSelect;
        maxSelect = ((BeautyGalleryActivity) getActivity()).maxSelectCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        (((AppCompatActivity) getActivity())).getSupportActionBar().show();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void showBuckets() {

        // Buckets are shown only when images is non-empty; both lists are filled by the same
        // loadImages pass, so they match.
        if (images != null && images.size() > 0) {
            // If data is not null we update adapter data set
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(bucketLayoutManager);
            // Created on the first call, then reused with its bucket list replaced.
            if (bucketAdapter == null) {
                bucketAdapter = new BeautyCustomImageSelectBucketAdapter(getActivity(), buckets, new BucketClickCallBack());
            } else {
                bucketAdapter.buckets = buckets;
            }
            recyclerView.setAdapter(bucketAdapter);


        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadImages() {
        Cursor imageCursor;
        // Sorted by BUCKET_ID so that each bucket's rows are adjacent for groupByBucket; walking
        // from last to first then lists buckets in descending id order.
        imageCursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Images.Media.BUCKET_ID);


        // A null cursor returns at once and leaves images and buckets unchanged.
        if (imageCursor == null) {
            return;
        }
        // Rows are gathered in a local list and copied in at the end, so an interrupted load
        // leaves the previous images untouched.
        ArrayList<BeautyFileImage> loadedImages = new ArrayList<>(imageCursor.getCount());
        if (imageCursor.moveToLast()) {
            do {
                // Checking the interrupt on each row lets stopLoader's join return quickly, and
                // the cursor is closed before returning.
                if (Thread.interrupted()) {
                    imageCursor.close();
                    return;
                }
                long id = imageCursor.getLong(imageCursor.getColumnIndex(projection[0]));
                String imageName = imageCursor.getString(imageCursor.getColumnIndex(projection[1]));
                long dateTaken = imageCursor.getLong(imageCursor.getColumnIndex(projection[2]));
                String imagePath = imageCursor.getString(imageCursor.getColumnIndex(projection[3]));
                String bucketName = imageCursor.getString(imageCursor.getColumnIndex(projection[4]));
                long imageSize = imageCursor.getLong(imageCursor.getColumnIndex(projection[5]));
                int imageWidth = imageCursor.getInt(imageCursor.getColumnIndex(projection[6]));
                int imageHeight = imageCursor.getInt(imageCursor.getColumnIndex(projection[7]));
                int bucketId = imageCursor.getInt(imageCursor.getColumnIndex(projection[8]));
                // Create a model object.
                File file = new File(imagePath);
                // Rows whose file is missing or whose recorded size is 0 are skipped.
                if (file.exists() && imageSize != 0) {
                    BeautyFileImage image = new BeautyFileImage(
                            "TYPE_PHOTO",
                            id,
                            imageName,
                            dateTaken,
                            imagePath,
                            bucketName,
                            0,
                            imageSize,
                            imageWidth,
                            imageHeight,
                            bucketId
                    );
                    loadedImages.add(image);
                }
            } while (imageCursor.moveToPrevious());
        }
        imageCursor.close();
        if (images == null) {
            images = new ArrayList<>();
        }
        // The list is cleared and refilled in place, so anything holding this list sees the new
        // contents.
        images.clear();
        images.addAll(loadedImages);
        groupByBucket(images);
    }

    class BucketClickCallBack implements BeautyICallBack {
        @Override
        public void onResult(Object obj) {
            BeautyGalleryBucket item = (BeautyGalleryBucket) obj;
            // Shows the bucket's own image list in the 4-column grid.
            showImages(item.images);

        }
    }

    class ImageClickCallBack implements BeautyICallBack {
        /**
         * The list this callback was built with; it is used for the position lookup and for the
         * bundle.
         */
        final ArrayList images;

        ImageClickCallBack(ArrayList images) {
            this.images = images;
        }

        @Override
        public void onResult(Object obj) {
            BeautyFileImage item = (BeautyFileImage) obj;
            // Runs after the adapter has changed the selection: it refreshes the strip, then sets
            // the title to the selected count or back to the gallery title.
            updateSelectedView();
            if (selectAdapter.selectedImages.size() == 0) {
                ((BeautyGalleryActivity) getActivity()).getSupportActionBar().setTitle(R.string.gallery);
            } else {
                ((BeautyGalleryActivity) getActivity()).getSupportActionBar().setTitle(String.format(getString(R.string.selected_count), selectAdapter.selectedImages.size()));
            }
            if (!isMultiSelect) {
                Bundle b = new Bundle();
                b.putInt("pos", indexOfImage(images, item));
                b.putParcelableArrayList("list", images);

            } else if (maxSelect == 1) {
                finishWithSelection();
            }
        }
    }

    /**
     * A tap on an image in the strip deselects it: the flag is reset, the image is removed from
     * selectedImages with equals, and the strip, title and grid are refreshed.
     */
    class SelectedImageClickCallBack implements BeautyICallBack {
        @Override
        public void onResult(Object obj) {
            BeautyFileImage item = (BeautyFileImage) obj;
            item.selected = false;
            selectAdapter.selectedImages.remove(item);
            updateSelectedView();
            if (selectAdapter.selectedImages.size() == 0) {
                ((BeautyGalleryActivity) getActivity()).getSupportActionBar().setTitle(R.string.gallery);
            } else {
                ((BeautyGalleryActivity) getActivity()).getSupportActionBar().setTitle(String.format(getString(R.string.selected_count), selectAdapter.selectedImages.size()));
            }
            selectAdapter.selectionChanged = true;
            selectAdapter.refresh();

        }
    }
}
