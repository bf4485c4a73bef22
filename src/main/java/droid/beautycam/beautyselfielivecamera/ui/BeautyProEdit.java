/*
 * Edits one picked photo inside a fragment: onCreate takes the first path from the
 * "selected_images" argument and builds a screen-sized BeautyFrame, then onCreateView decodes that
 * image, sizes the preview with computeFitSize and wires the tabs. Three panels edit the picture:
 * a filter strip with swipe paging, six beauty-level buttons driving BeautyMagicEngine, and
 * sticker categories that place BeautyStickerView overlays. finishEdit commits the open panel's
 * result into frame.bitmap, or, with no panel open, saves it and opens BeautyDoneFragment;
 * leaveEditMode closes a panel without committing, or with none open returns to the camera.
 * frame.bitmap holds the committed image, baseBitmap the open panel's working result and
 * shownBitmap whatever the preview shows. onCreate must run before onCreateView, because frame and
 * stickerViews are created there.
 */
package droid.beautycam.beautyselfielivecamera.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.adapter.BeautyCategoryAdapter;
import droid.beautycam.beautyselfielivecamera.adapter.BeautyCategoryListAdapter;
import droid.beautycam.beautyselfielivecamera.adapter.BeautyRecyclerViewAdapter;
import droid.beautycam.beautyselfielivecamera.baseclass.BeautyBaseActivity;
import droid.beautycam.beautyselfielivecamera.component.BeautyOnSwipeTouchListener;
import droid.beautycam.beautyselfielivecamera.component.BeautyStickerView;
import droid.beautycam.beautyselfielivecamera.magic.adapter.BeautyFilterAdapter;
import droid.beautycam.beautyselfielivecamera.magic.helper.BeautyFilterTypeHelper;
import droid.beautycam.beautyselfielivecamera.magic.ui.BeautyCameraActivity;
import droid.beautycam.beautyselfielivecamera.model.BeautyFrame;
import droid.beautycam.beautyselfielivecamera.model.BeautySaveSerializableFile;
import droid.beautycam.beautyselfielivecamera.utility.BeautyAppUtilityMethods;
import droid.beautycam.beautyselfielivecamera.utility.BeautyImageUtility;
import droid.beautycam.magicfilter.BeautyMagicEngine;
import droid.beautycam.magicfilter.filter.helper.BeautyMagicFilterFactory;
import droid.beautycam.magicfilter.filter.helper.BeautyMagicFilterType;
import droid.beautycam.magicfilter.utils.ICallBack;
import droid.beautycam.magicfilter.widget.MagicImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BeautyProEdit extends Fragment implements View.OnClickListener, BeautyRecyclerViewAdapter.OnItemClickListener {
    /**
     * Position of the sticker category last tapped; it picks the file list and becomes the folder
     * part of the asset path.
     */
    int categoryIndex = 0;
    /**
     * The image being edited. Its bitmap is the committed result, and enabled becomes true once
     * any edit is committed, after which the filter and beauty panels start from that bitmap
     * instead of decoding the original again.
     */
    BeautyFrame frame;
    /**
     * Pressing it shows the unedited photo; releasing it restores shownBitmap.
     */
    View compareView;
    /**
     * baseBitmap is the open panel's working result that finishEdit commits for the filter and
     * layout panels; currentBitmap is the source handed to the filter engine.
     */
    Bitmap currentBitmap, baseBitmap;
    /**
     * Filter type captured when the filter panel opens; leaveEditMode restores it and onResume
     * re-applies it.
     */
    BeautyMagicFilterType currentFilterType;
    /**
     * Decoded on the first compare press and reused on later presses while it is not recycled.
     */
    private Bitmap cachedPreview;
    int itemIndex = 0;
    /**
     * Stickers added to stickerContainer, in the order kept by onTop. Created in onCreate, so
     * touch handlers read it only after the fragment is created.
     */
    private ArrayList<View> stickerViews;
    RelativeLayout stickerListLayout;
    /**
     * The one sticker in edit state; selectSticker and onEdit clear the previous one's state
     * before switching.
     */
    private BeautyStickerView activeSticker;
    private ImageView serverFramesButton;
    private TextView filterTab, beautyTab, stickersTab;
    private ImageView mainImageView;
    /**
     * Last bitmap passed to showBitmap; the compare button puts it back on release.
     */
    private Bitmap shownBitmap;
    /**
     * First entry of the "selected_images" argument list; stays null when the argument is absent.
     */
    private String selectedImagePath;
    private List<Integer> itemIds;
    private String pendingPath;
    private boolean textEnabled;
    private RelativeLayout mainLayout;
    private View rootView;
    /**
     * Display size read in onCreate and used as the frame's bounds and decode size.
     */
    private int screenHeight, screenWidth;
    /**
     * Overlay that layoutPreview gives the same size as the image, so stickers line up with the
     * picture and drawing mainLayout captures both together.
     */
    private RelativeLayout stickerContainer;
    private LinearLayout bottomLayout;
    /**
     * Sticker panel; its visibility is how finishEdit and leaveEditMode tell that this panel is
     * open.
     */
    protected RelativeLayout framesContainer;
    /**
     * Horizontal list backed by itemAdapter; its visibility marks the layout panel as open.
     */
    private RecyclerView frameLayoutRecycler;
    /**
     * Filter strip; its visibility marks the filter panel as open.
     */
    RecyclerView filterRecycler;
    private BeautyRecyclerViewAdapter itemAdapter;
    BeautyFilterAdapter filterAdapter;
    protected RecyclerView framesRecycler;
    protected RecyclerView framesCategoryRecycler;

    /**
     * Position in FILTER_TYPES of the filter being shown; swipes move it with wrap-around.
     */
    int filterIndex = 0;
    TextView filterNameView;

    /**
     * Set to FILTER_TYPES in onCreateView and indexed by filterIndex.
     */
    public BeautyMagicFilterType[] filterTypes;
    MagicImageView magicImageView;

    /**
     * Beauty panel; its visibility marks the panel as open.
     */
    LinearLayout beautySeekBarLayout;
    /**
     * Buttons for beauty levels 0 to 5; the chosen one gets circle2 and the rest circle1.
     */
    TextView beautyButton0, beautyButton1, beautyButton2, beautyButton3, beautyButton4, beautyButton5;

    BeautyImageUtility imageUtility;

    /**
     * Called both by the filter strip and by swipe gestures, so both paths share one rendering
     * routine.
     */
    private BeautyFilterAdapter.OnFilterChangeListener filterChangeListener = new BeautyFilterAdapter.OnFilterChangeListener() {

        @Override
        public void onFilterChanged(final BeautyMagicFilterType type, final int index) {
            // Does nothing when the factory already holds this type, so repeated taps on the same
            // filter cause no extra render.
            if (BeautyMagicFilterFactory.getCurrentFilterType() != type) {
                // Starts from frame.bitmap once an edit has been committed, so the filter stacks
                // on earlier edits. Before that, it decodes the original from frame.imagePath
                // again.
                currentBitmap = frame.enabled ? frame.bitmap : imageUtility.decodeScaledWithExif(frame.imagePath, frame.rotation, frame.zOrder);

                magicImageView.setImageBitmap(currentBitmap);
                BeautyMagicEngine.getInstance().setFilter(type);

                // Only a type that differs from the one captured when the panel opened is rendered
                // asynchronously. Choosing the starting type again just shows the source bitmap
                // without a render.
                if (currentFilterType != type) {
                    magicImageView.requestBitmap(new ICallBack() {
                        @Override
                        public void onResult(Object response) {
                            // A render that arrives after the user has moved to another filter
                            // is dropped.
                            if (BeautyMagicFilterFactory.getCurrentFilterType() != type) return;
                            // The render becomes the panel's working result, which finishEdit
                            // commits if the user confirms.
                            baseBitmap = (Bitmap) response;
                            // The preview and strip updates are posted with runOnUiThread, so they
                            // run on the main thread whatever thread delivers the result.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showBitmap(baseBitmap);
                                    filterIndex = index;
                                    filterRecycler.smoothScrollToPosition(filterIndex);
                                    showFilterName(filterIndex);
                                }
                            });
                        }
                    });
                } else {
                    baseBitmap = currentBitmap;
                    showBitmap(baseBitmap);
                }
            }
        }
    };

    private void onStickerPicked(String assetPath) {
        addStickerFromAsset(assetPath);
    }

    /**
     * Called from onDestroy; initEngine rebuilds the engine on each onResume.
     */
    private void releaseEngine() {
        BeautyMagicEngine.getInstance().release();
    }

    /**
     * Recycles the three bitmap fields and nulls them. The fields often alias one bitmap
     * (confirmReset and applyBitmap set all three to the same object), and the isRecycled check
     * then skips a second recycle of that object, although the aliasing field keeps its reference.
     */
    private void recycleBitmaps() {
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        // frame is assigned in onCreate, so this must not run before it.
        if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
            frame.bitmap.recycle();
            frame.bitmap = null;
        }
    }

    /**
     * Moves the view down by its own height over 200 ms and sets it to GONE when the animation
     * ends or is cancelled, so it ends up hidden either way. slideInView later starts from that
     * offset.
     */
    private void slideOutView(final View v) {
        ObjectAnimator slideDown = ObjectAnimator.ofFloat(v, "translationY", 0, v.getHeight());
        slideDown.setDuration(200);
        slideDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideDown.start();
    }

    /**
     * Prepares the beauty pipeline on a new thread, so the click handler returns without waiting
     * for it.
     */
    private void startEngine() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BeautyMagicEngine.getInstance().prepareBeauty();
            }
        }).start();
    }

    /**
     * Builds the engine on magicImageView; onResume calls this each time the fragment resumes.
     */
    private void initEngine() {
        new BeautyMagicEngine.Builder().build(magicImageView);
    }

    /**
     * Sets the beauty level on a worker thread, then shows magicImageView's bitmap on the main
     * thread. The buttons pass levels 0 to 5, and finishEdit later reads the same view's bitmap to
     * commit the beauty result.
     */
    private void applyFilterAsync(final int skinSmoothLevel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BeautyMagicEngine.getInstance().setBeautyLevel(skinSmoothLevel);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBitmap(magicImageView.getBitmap());
                    }
                });
            }
        }).start();
    }

    /**
     * Takes the edit state off the previous sticker before giving it to the new one.
     */
    private void selectSticker(BeautyStickerView view) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        this.activeSticker = view;
        view.setInEdit(true);
    }

    /**
     * The single place that updates the preview and shownBitmap together. The compare button
     * relies on shownBitmap, so set the preview through this method rather than on mainImageView
     * directly.
     */
    final void showBitmap(Bitmap bitmap) {
        mainImageView.setImageBitmap(bitmap);
        shownBitmap = bitmap;
    }

    /**
     * Builds the category strip from App.drawableList. Tapping category i slides in a grid built
     * from allFileLists.get(i). Tapping item j there picks the asset path "i/" plus that file
     * name, so category 2 with file "a.png" gives "2/a.png", and the grid slides away. onResume
     * calls this, so the adapters are rebuilt on each resume.
     */
    private void setupCategoryList() {
        BeautyCategoryAdapter categoryAdapter = new BeautyCategoryAdapter(getActivity(), ((App) getActivity().getApplication()).drawableList);
        categoryAdapter.setOnItemClickListener(new BeautyCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BeautyCategoryAdapter.ItemHolder itemHolder, int position) {
                categoryIndex = position;
                slideInView(stickerListLayout);
                framesRecycler.setVisibility(View.VISIBLE);
                // A fresh grid adapter is created on every category tap, and the category index is
                // passed as a string.
                BeautyCategoryListAdapter stickerAdapter = new BeautyCategoryListAdapter(getActivity(), ((App) getActivity().getApplication()).allFileLists.get(categoryIndex), categoryIndex + "");
                stickerAdapter.setOnItemClickListener(new BeautyCategoryListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BeautyCategoryListAdapter.ItemHolder itemHolder, int position) {
                        itemIndex = position;
                        onStickerPicked(categoryIndex + "/" + ((App) getActivity().getApplication()).allFileLists.get(categoryIndex).get(itemIndex));
                        slideOutView(stickerListLayout);
                        framesCategoryRecycler.setVisibility(View.VISIBLE);
                    }
                });
                framesRecycler.setAdapter(stickerAdapter);
            }
        });
        framesCategoryRecycler.setVisibility(View.VISIBLE);
        framesCategoryRecycler.setAdapter(categoryAdapter);
        // The grid starts hidden; a category tap slides it in.
        stickerListLayout.setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation first. On OK it resets the filter factory, selects the first filter,
     * discards every bitmap and decodes the original again, then closes any open panel.
     */
    private void confirmReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.do_you_want_to_reset_all_changes));
        builder.setMessage(getString(R.string.all_changes_will_be_deleted));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                BeautyMagicFilterFactory.reset();
                ((BeautyFilterAdapter) filterRecycler.getAdapter()).setSelectedPosition(0);

                // Recycling comes before the new decode is assigned; in the reverse order,
                // recycleBitmaps would recycle the freshly decoded bitmap.
                recycleBitmaps();
                frame.bitmap = currentBitmap = baseBitmap = imageUtility.decodeScaledWithExif(frame.imagePath, frame.rotation, frame.zOrder);
                showBitmap(frame.bitmap);
                magicImageView.setImageBitmap(frame.bitmap);
                // Passing false means that, with no panel open, the screen stays instead of
                // returning to the camera.
                leaveEditMode(false);

            }
        });
        builder.show();

    }

    /**
     * Shows the filter's display name and hides it again 200 ms later.
     */
    final void showFilterName(int position) {
        filterNameView.setText(BeautyFilterTypeHelper.getFilterName(filterTypes[position]));
        filterNameView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                filterNameView.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * Makes the view visible when the animation starts, then moves it from one height below up to
     * its resting place over 200 ms.
     */
    private void slideInView(final View v) {
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(v, "translationY", v.getHeight(), 0);
        slideUp.setDuration(200);
        slideUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideUp.start();
    }

    /**
     * Reads frame.bitmap's width and height, so frame.bitmap must be set first. It gives the same
     * fitted size to mainLayout, mainImageView and stickerContainer, and centers the first two
     * horizontally.
     */
    private void layoutPreview() {

        Point size = computeFitSize(getActivity(), (float) frame.bitmap.getWidth(), (float) frame.bitmap.getHeight());

        RelativeLayout.LayoutParams canvasParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        canvasParams.height = size.y;
        canvasParams.width = size.x;
        canvasParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) mainImageView.getLayoutParams();
        previewParams.height = size.y;
        previewParams.width = size.x;
        previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams stickerContainerParams = (RelativeLayout.LayoutParams) stickerContainer.getLayoutParams();
        stickerContainerParams.height = size.y;
        stickerContainerParams.width = size.x;

        mainLayout.setLayoutParams(canvasParams);
        mainImageView.setLayoutParams(previewParams);
        stickerContainer.setLayoutParams(stickerContainerParams);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resets the filter factory, so a new screen starts on the default filter and no type is
        // carried over from an earlier screen.
        BeautyMagicFilterFactory.reset();
        filterRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new BeautyFilterAdapter(getActivity(), BeautyFilterTypeHelper.FILTER_TYPES);
        filterRecycler.setAdapter(filterAdapter);
        filterAdapter.setOnFilterChangeListener(filterChangeListener);

        // Shows the unedited original while the button is pressed and the current edit once it is
        // released. The target is frame.imageView, bound through frame.bindImage in onCreateView.
        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ImageView imageView;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    compareView.setActivated(true);

                    if (cachedPreview == null || cachedPreview.isRecycled()) {

                        cachedPreview = imageUtility.decodeScaledWithExif(frame.imagePath, frame.rotation, frame.zOrder);

                    }

                    // Remove filter
                    imageView = frame.imageView;
                    imageView.setImageBitmap(cachedPreview);


                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    compareView.setActivated(false);

                    // A missing or recycled bitmap is left alone instead of being drawn.
                    if (shownBitmap == null || shownBitmap.isRecycled()) {
                        return true;
                    }
                    imageView = frame.imageView;
                    imageView.setImageBitmap(shownBitmap);
                }

                // Returning true consumes the touch, and that is what makes the later ACTION_UP
                // reach this listener.
                return true;
            }
        });

    }

    /**
     * The path is relative to the app's assets. The sticker fills stickerContainer (both sides
     * MATCH_PARENT), is added on top, shrinks from 1.8x to 1x over 500 ms, and becomes the active
     * sticker.
     */
    public void addStickerFromAsset(String assetPath) {
        // If opening the asset fails, the stack trace is printed and imageStream stays null.
        final BeautyStickerView imageView = new BeautyStickerView(getActivity());

        InputStream imageStream = null;
        try {
            imageStream = getActivity().getAssets().open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Drawable drawable = Drawable.createFromStream(imageStream, null);
        try {
            if (imageStream != null) imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageView.setImageDrawable(drawable);
        imageView.setOperationListener(new BeautyStickerView.OperationListener() {

            // Takes the edit state off the active sticker, starts a grow animation on this one,
            // and removes it from the list and the container at once.
            @Override
            public void onDeleteClick() {
                // The size check keeps activeSticker from being read before any sticker exists.
                if (stickerViews.size() > 0) {
                    activeSticker.setInEdit(false);
                }
                Animation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setFillAfter(true);
                scale.setDuration(500);
                imageView.startAnimation(scale);
                stickerViews.remove(imageView);
                stickerContainer.removeView(imageView);
            }

            @Override
            public void onEdit(BeautyStickerView view) {
                activeSticker.setInEdit(false);
                activeSticker = view;
                activeSticker.setInEdit(true);
            }

            // Moves the sticker to the end of stickerViews, so [A, B, C] with onTop(A) becomes [B,
            // C, A]. A sticker already last is left alone. Only the list order changes here.
            @Override
            public void onTop(BeautyStickerView view) {
                int currentIndex = stickerViews.indexOf(view);

                if (currentIndex == stickerViews.size() - 1) {
                    return;
                }
                stickerViews.add(stickerViews.remove(currentIndex));
            }
        });
        // MATCH_PARENT makes the sticker view cover the whole container, which layoutPreview sizes
        // to the image.
        stickerContainer.addView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        stickerViews.add(imageView);

        // The sticker shrinks into place from 1.8 times its size, around its center.
        Animation scale = new ScaleAnimation(1.8f, 1.0f, 1.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setFillAfter(true);
        scale.setDuration(500);
        imageView.startAnimation(scale);
        selectSticker(imageView);
    }

    public void toggleTextMode() {
        if (textEnabled) {
            return; // Already on text edit mode
        }
        textEnabled = true;
    }

    /**
     * Checks the panels in a fixed order: beauty, filter, layout, stickers. The first visible one
     * is closed without committing, and the preview goes back to frame.bitmap. With no panel open
     * and callbackToActivity true, the activity finishes and BeautyCameraActivity starts with
     * FLAG_ACTIVITY_CLEAR_TOP. The branches that return early skip the bottomLayout call at the
     * end.
     */
    public void leaveEditMode(boolean callbackToActivity) {

        if (beautySeekBarLayout.getVisibility() == View.VISIBLE) {
            showBitmap(frame.bitmap);
            ((BeautyBaseActivity) getActivity()).exitEditMode();
            beautySeekBarLayout.setVisibility(View.GONE);

        } else if (filterRecycler.getVisibility() == View.VISIBLE) {

            // Restores the type captured when the panel opened and highlights it in the strip. The
            // loop finds its index and falls back to position 0 when no entry matches.
            BeautyMagicFilterFactory.setCurrentFilterType(currentFilterType);
            int pos = 0;
            for (int i = 0; i < BeautyFilterTypeHelper.FILTER_TYPES.length; i++) {
                if (currentFilterType == BeautyFilterTypeHelper.FILTER_TYPES[i]) {
                    pos = i;
                    break;
                }
            }
            ((BeautyFilterAdapter) filterRecycler.getAdapter()).setSelectedPosition(pos);

            showBitmap(frame.bitmap);
            ((BeautyBaseActivity) getActivity()).exitEditMode();
            filterRecycler.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            // Removes the swipe listener that onClick installed for the filter panel.
            mainLayout.setOnTouchListener(null);
            return;

        } else if (frameLayoutRecycler.getVisibility() == View.VISIBLE) {
            ((BeautyBaseActivity) getActivity()).exitEditMode();
            showBitmap(frame.bitmap);
            frameLayoutRecycler.setVisibility(View.GONE);
        } else if (framesContainer.getVisibility() == View.VISIBLE) {
            // If the sticker grid is up, only the grid closes. A second back press closes the
            // panel itself.
            if (stickerListLayout.getVisibility() == View.VISIBLE) {
                slideOutView(stickerListLayout);
                framesCategoryRecycler.setVisibility(View.VISIBLE);

                return;
            }
            ((BeautyBaseActivity) getActivity()).exitEditMode();
            // Drops the placed stickers without baking them into the image.
            stickerContainer.removeAllViews();
            showBitmap(frame.bitmap);
            slideOutView(framesContainer);
        } else {
            if (callbackToActivity) {
                getActivity().supportFinishAfterTransition();
                Intent intent = new Intent(getActivity(), BeautyCameraActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            return;
        }


        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the given bitmap the committed, working and filter-source image at once. The preview
     * is laid out again because the new bitmap's size may differ.
     */
    public void applyBitmap(Bitmap bitmap) {
        frame.bitmap = baseBitmap = currentBitmap = bitmap;
        frame.enabled = true;
        layoutPreview();
        showBitmap(frame.bitmap);
    }

    /**
     * Fills the screen width, capped at the height limit: screen height minus three action bars
     * minus reservedHeight. Example: a 1080x1920 screen, a 168 px bar and a reservedHeight of 100
     * give a limit of 1316. A 3000x4000 image (ratio 0.75) wants height 1440, so it becomes 1316
     * high and 987 wide. A 4000x3000 image fits at 1080x810. Results are truncated to int.
     */
    public Point computeFitSize(Context context, float frameWidth, float frameHeight) {
        BeautyAppUtilityMethods appUtilityMethods = BeautyAppUtilityMethods.getInstance();
        DisplayMetrics displayMetrics = appUtilityMethods.getDisplayMetrics(context);
        int actionBarHeight = appUtilityMethods.getActionBarSize(context);
        float width, height;
        float frameRatio = frameWidth / frameHeight;

        // Fill the screen width, then shrink to the height left below the bars if needed
        width = displayMetrics.widthPixels;
        height = width / frameRatio;

        if (height > displayMetrics.heightPixels - (actionBarHeight * 3) - BeautyBaseActivity.reservedHeight) {
            height = displayMetrics.heightPixels - (actionBarHeight * 3) - BeautyBaseActivity.reservedHeight;
            width = height * frameRatio;
        }

        return new Point((int) width, (int) height);
    }

    /**
     * Commits the open panel. Beauty takes magicImageView's bitmap. Filter and layout take
     * baseBitmap. Stickers bake a snapshot of mainLayout. With no panel open, it saves
     * frame.bitmap and opens the done screen. Every branch except filter and save falls through to
     * the shared cleanup at the end.
     */
    public void finishEdit() {

        if (beautySeekBarLayout.getVisibility() == View.VISIBLE) {
            frame.bitmap = magicImageView.getBitmap();
            frame.enabled = true;
            showBitmap(frame.bitmap);
            beautySeekBarLayout.setVisibility(View.GONE);
        } else if (filterRecycler.getVisibility() == View.VISIBLE) {
            frame.bitmap = baseBitmap;
            frame.enabled = true;
            showBitmap(frame.bitmap);
            filterRecycler.setVisibility(View.GONE);
            ((BeautyBaseActivity) getActivity()).exitEditMode();
            framesContainer.setVisibility(View.GONE);
            frameLayoutRecycler.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            mainLayout.setOnTouchListener(null);
            return;

        } else if (frameLayoutRecycler.getVisibility() != View.VISIBLE) {
            if (framesContainer.getVisibility() == View.VISIBLE) {
                // Takes the active sticker out of edit state before mainLayout is drawn, so the
                // snapshot shows it as it looks outside edit state.
                if (stickerViews.size() > 0) {
                    activeSticker.setInEdit(false);
                }
                Canvas canvas;

                // The snapshot has mainLayout's size, which layoutPreview set to the fitted
                // preview size (987x1316 in the computeFitSize example), not the original image's
                // pixel size.
                baseBitmap = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(baseBitmap);
                mainLayout.draw(canvas);

                frame.bitmap = baseBitmap;
                frame.enabled = true;
                // The stickers are removed once they are baked into frame.bitmap.
                stickerContainer.removeAllViews();
                showBitmap(frame.bitmap);
            } else {
                if (stickerViews.size() > 0) {
                    activeSticker.setInEdit(false);
                }
                // Saves the committed image and asks the media scanner to index the file. The done
                // screen only opens when a path comes back.
                String filePathSaved = imageUtility.saveBitmapToFolder(frame.bitmap, null);
                imageUtility.scanMediaFile(getActivity(), filePathSaved);

                if (filePathSaved != null) {
                    ((BeautyBaseActivity) getActivity()).startSubActivity(BeautyDoneFragment.class.getName(), BeautyDoneFragment.newArguments(filePathSaved));
                }
                return;
            }
        } else {
            frame.bitmap = baseBitmap;
            frame.enabled = true;
            showBitmap(frame.bitmap);
        }


        ((BeautyBaseActivity) getActivity()).exitEditMode();
        framesContainer.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        frameLayoutRecycler.setVisibility(View.GONE);
    }

    public void resetEdits() {
        confirmReset();
    }

    @Override
    public void onItemClick(BeautyRecyclerViewAdapter.ItemHolder itemHolder, int position) {
        // A layout tap takes the committed image as the filter source and shows the panel's
        // working bitmap.
        currentBitmap = frame.bitmap;
        showBitmap(baseBitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These bounds become the frame's size and the decode size used throughout the fragment.
        DisplayMetrics displayMetrics = BeautyAppUtilityMethods.getInstance().getDisplayMetrics(getActivity());
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        imageUtility = BeautyImageUtility.getInstance();

        if (getArguments() != null) {
            if (getArguments().containsKey("selected_images")) {
                selectedImagePath = getArguments().getStringArrayList("selected_images").get(0);
            }
        }

        ArrayList<Object> frameList = BeautySaveSerializableFile.getInstance().load(getActivity()).stickerCategories.get(0).stickers;

        // The frame covers the whole screen, starts with enabled false and has no bitmap until
        // onCreateView decodes one.
        frame = new BeautyFrame(0, 0, screenWidth, screenHeight, false, null);
        // Every decodeScaledWithExif call in this class passes these two fields after the path, so
        // each decode of the original receives the screen width and height.
        frame.rotation = screenWidth;
        frame.zOrder = screenHeight;
        stickerViews = new ArrayList<View>();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.pro_edit, container, false);
        compareView = rootView.findViewById(R.id.imgCompare);
        stickerListLayout = rootView.findViewById(R.id.liststicker);
        magicImageView = rootView.findViewById(R.id.magicImageView);
        filterRecycler = rootView.findViewById(R.id.rvFilters);
        filterNameView = rootView.findViewById(R.id.textnew);

        ((BeautyBaseActivity) getActivity()).showBackButton(true);
        ((BeautyBaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.edit);
        ((BeautyBaseActivity) getActivity()).exitEditMode();

        mainLayout = rootView.findViewById(R.id.mainlayout);
        bottomLayout = rootView.findViewById(R.id.bottomlayout);
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        mainImageView = rootView.findViewById(R.id.mainimageview);
        stickerContainer = rootView.findViewById(R.id.stickertext);
        framesContainer = rootView.findViewById(R.id.rvFramesCont);
        serverFramesButton = rootView.findViewById(R.id.btnServerFrames);
        framesRecycler = rootView.findViewById(R.id.rvFrames);
        framesCategoryRecycler = rootView.findViewById(R.id.rvFramesCategory);

        filterTab = rootView.findViewById(R.id.filter);
        beautyTab = rootView.findViewById(R.id.beauty);
        stickersTab = rootView.findViewById(R.id.stickers);

        frameLayoutRecycler = rootView.findViewById(R.id.framelayout);

        beautySeekBarLayout = rootView.findViewById(R.id.fragment_beauty_skin_seekbar);

        beautyButton1 = rootView.findViewById(R.id.beauty1);
        beautyButton2 = rootView.findViewById(R.id.beauty2);
        beautyButton3 = rootView.findViewById(R.id.beauty3);
        beautyButton4 = rootView.findViewById(R.id.beauty4);
        beautyButton5 = rootView.findViewById(R.id.beauty5);
        beautyButton0 = rootView.findViewById(R.id.beauty0);

        // Level 5 starts highlighted, although no level is applied until a button is tapped.
        beautyButton0.setBackgroundResource(R.drawable.circle1);
        beautyButton1.setBackgroundResource(R.drawable.circle1);
        beautyButton2.setBackgroundResource(R.drawable.circle1);
        beautyButton3.setBackgroundResource(R.drawable.circle1);
        beautyButton4.setBackgroundResource(R.drawable.circle1);
        beautyButton5.setBackgroundResource(R.drawable.circle2);

        // Each of the six handlers highlights its own button, clears the other five and applies
        // its level, from 0 to 5.
        beautyButton0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                beautyButton0.setBackgroundResource(R.drawable.circle2);
                beautyButton1.setBackgroundResource(R.drawable.circle1);
                beautyButton2.setBackgroundResource(R.drawable.circle1);
                beautyButton3.setBackgroundResource(R.drawable.circle1);
                beautyButton4.setBackgroundResource(R.drawable.circle1);
                beautyButton5.setBackgroundResource(R.drawable.circle1);
                applyFilterAsync(0);
            }
        });

        beautyButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                beautyButton0.setBackgroundResource(R.drawable.circle1);
                beautyButton1.setBackgroundResource(R.drawable.circle2);
                beautyButton2.setBackgroundResource(R.drawable.circle1);
                beautyButton3.setBackgroundResource(R.drawable.circle1);
                beautyButton4.setBackgroundResource(R.drawable.circle1);
                beautyButton5.setBackgroundResource(R.drawable.circle1);
                applyFilterAsync(1);
            }
        });

        beautyButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                beautyButton0.setBackgroundResource(R.drawable.circle1);
                beautyButton1.setBackgroundResource(R.drawable.circle1);
                beautyButton2.setBackgroundResource(R.drawable.circle2);
                beautyButton3.setBackgroundResource(R.drawable.circle1);
                beautyButton4.setBackgroundResource(R.drawable.circle1);
                beautyButton5.setBackgroundResource(R.drawable.circle1);
                applyFilterAsync(2);
            }
        });

        beautyButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                beautyButton0.setBackgroundResource(R.drawable.circle1);
                beautyButton1.setBackgroundResource(R.drawable.circle1);
                beautyButton2.setBackgroundResource(R.drawable.circle1);
                beautyButton3.setBackgroundResource(R.drawable.circle2);
                beautyButton4.setBackgroundResource(R.drawable.circle1);
                beautyButton5.setBackgroundResource(R.drawable.circle1);
                applyFilterAsync(3);
            }
        });
        beautyButton4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                beautyButton0.setBackgroundResource(R.drawable.circle1);
                beautyButton1.setBackgroundResource(R.drawable.circle1);
                beautyButton2.setBackgroundResource(R.drawable.circle1);
                beautyButton3.setBackgroundResource(R.drawable.circle1);
                beautyButton4.setBackgroundResource(R.drawable.circle2);
                beautyButton5.setBackgroundResource(R.drawable.circle1);
                applyFilterAsync(4);
            }
        });
        beautyButton5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                beautyButton0.setBackgroundResource(R.drawable.circle1);
                beautyButton1.setBackgroundResource(R.drawable.circle1);
                beautyButton2.setBackgroundResource(R.drawable.circle1);
                beautyButton3.setBackgroundResource(R.drawable.circle1);
                beautyButton4.setBackgroundResource(R.drawable.circle1);
                beautyButton5.setBackgroundResource(R.drawable.circle2);
                applyFilterAsync(5);
            }
        });

        // This horizontal manager is used for the layout list below.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        filterTypes = BeautyFilterTypeHelper.FILTER_TYPES;

        framesCategoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        framesRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        itemAdapter = new BeautyRecyclerViewAdapter(getActivity(), itemIds);
        itemAdapter.setOnItemClickListener(this);
        frameLayoutRecycler.setAdapter(itemAdapter);
        frameLayoutRecycler.setLayoutManager(linearLayoutManager);
        filterTab.setOnClickListener(this);
        // A long press opens the full-screen filter screen on this frame. Its result (101) comes
        // back through BeautySubActivity.onActivityResult to applyBitmap.
        filterTab.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                BeautyBaseActivity.selectedFrame = frame;
                getActivity().startActivityForResult(new Intent(getActivity(), BeautySubActivity.class).setAction(BeautyFilterFrag.class.getName()), 101);
                return true;
            }
        });
        beautyTab.setOnClickListener(this);
        stickersTab.setOnClickListener(this);
        serverFramesButton.setOnClickListener(this);

        // The frame is bound and decoded before layoutPreview, which reads frame.bitmap's size.
        frame.bindImage(selectedImagePath, mainImageView);
        currentBitmap = frame.bitmap = BeautyImageUtility.getInstance().decodeScaledWithExif(selectedImagePath, frame.rotation, frame.zOrder);
        layoutPreview();
        showBitmap(frame.bitmap);

        // Touching the photo takes the active sticker out of edit state. Returning false leaves
        // the touch unconsumed.
        mainImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (stickerViews != null && stickerViews.size() > 0) {
                    activeSticker.setInEdit(false);
                }

                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the engine, then recycles the bitmaps, including frame.bitmap, which onCreate's
        // frame holds.
        releaseEngine();
        recycleBitmaps();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.filter:
                ((BeautyBaseActivity) getActivity()).enterEditMode();
                // Captures the type shown when the panel opens, so leaveEditMode can restore it.
                currentFilterType = BeautyMagicFilterFactory.getCurrentFilterType();
                // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift
                // while the panel is open.
                bottomLayout.setVisibility(View.INVISIBLE);
                filterRecycler.setVisibility(View.VISIBLE);
                // Finishing without picking a filter commits the image unchanged.
                baseBitmap = frame.bitmap;
                mainLayout.setOnTouchListener(new BeautyOnSwipeTouchListener(getActivity()) {
                    @Override
                    public void onSwipeLeft() {

                        // A left swipe moves to the next filter and wraps from the last back to 0.
                        // With 10 filters, index 9 becomes 0.
                        if (filterIndex < BeautyFilterTypeHelper.FILTER_TYPES.length - 1) {
                            filterIndex++;
                            filterAdapter.setSelectedPosition(filterIndex);
                            filterChangeListener.onFilterChanged(filterTypes[filterIndex], filterIndex);
                        } else {
                            filterIndex = 0;
                            filterAdapter.setSelectedPosition(filterIndex);
                            filterChangeListener.onFilterChanged(filterTypes[filterIndex], filterIndex);
                        }
                    }

                    @Override
                    public void onSwipeRight() {
                        // A right swipe moves to the previous filter and wraps from 0 to the last
                        // index.
                        if (filterIndex > 0) {
                            filterIndex--;
                            filterAdapter.setSelectedPosition(filterIndex);
                            filterChangeListener.onFilterChanged(filterTypes[filterIndex], filterIndex);
                        } else {
                            filterIndex = BeautyFilterTypeHelper.FILTER_TYPES.length - 1;
                            filterAdapter.setSelectedPosition(filterIndex);
                            filterChangeListener.onFilterChanged(filterTypes[filterIndex], filterIndex);
                        }

                    }
                });
                break;
            case R.id.beauty:
                ((BeautyBaseActivity) getActivity()).enterEditMode();
                magicImageView.initBeauty();
                // The beauty panel starts from the committed bitmap once an edit exists; otherwise
                // it uses a fresh decode of the original.
                if (frame.enabled && frame.bitmap != null) {
                    magicImageView.setImageBitmap(frame.bitmap);
                } else {
                    magicImageView.setImageBitmap(imageUtility.decodeScaledWithExif(frame.imagePath, frame.rotation, frame.zOrder));
                }
                startEngine();
                bottomLayout.setVisibility(View.INVISIBLE);
                beautySeekBarLayout.setVisibility(View.VISIBLE);
                baseBitmap = frame.bitmap;
                break;
            case R.id.stickers:
                ((BeautyBaseActivity) getActivity()).enterEditMode();
                frameLayoutRecycler.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.INVISIBLE);
                // Hides the layout list, then slides the sticker panel up.
                slideInView(framesContainer);
                break;
            case R.id.text:
                ((BeautyBaseActivity) getActivity()).enterEditMode();
                toggleTextMode();
                break;
            case R.id.btnServerFrames:
                // Closes the sticker grid and brings back the category strip.
                slideOutView(stickerListLayout);
                framesCategoryRecycler.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResume() {
        // Clears text mode and rebuilds the sticker lists and the engine on each resume.
        textEnabled = false;
        setupCategoryList();
        initEngine();

        // Re-applies the captured filter type, so the factory matches the panel's saved state
        // after resuming.
        if (currentFilterType != null) {
            BeautyMagicFilterFactory.setCurrentFilterType(currentFilterType);
        }

        if (pendingPath != null) {
            pendingPath = null;
        }
        super.onResume();
    }
}
