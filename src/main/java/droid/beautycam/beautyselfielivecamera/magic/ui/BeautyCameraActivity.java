/*
 * Drives a live filtered camera screen: a BeautyMagicEngine renders the preview into cameraView,
 * and filter choices, beauty levels 0 to 5, camera switching, flash and recording are all
 * forwarded to it. Filter, beauty, sticker and frames panels slide over the preview through the
 * slide helpers, which hide or restore topLayout and bottomLayout and block the shutter while a
 * panel moves. Stickers are views stacked in stickerLayer; each saved photo is scaled, merged with
 * a snapshot of that layer, and appended to capturedPaths until selectedLayout's group count is
 * reached, then the paths go to the editor. onCreate must assign stickerLayer and magicEngine
 * before initViews, because initViews reads the layer's layout params and asks the engine which
 * camera is active.
 */
package droid.beautycam.beautyselfielivecamera.magic.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.adapter.BeautyCategoryAdapter;
import droid.beautycam.beautyselfielivecamera.adapter.BeautyCategoryListAdapter;
import droid.beautycam.beautyselfielivecamera.adapter.BeautyLayoutDefAdapter;
import droid.beautycam.beautyselfielivecamera.baseclass.BeautyBaseActivity;
import droid.beautycam.beautyselfielivecamera.component.BeautyOnSwipeTouchListener;
import droid.beautycam.beautyselfielivecamera.component.BeautyStickerView;
import droid.beautycam.beautyselfielivecamera.magic.adapter.BeautyFilterAdapter;
import droid.beautycam.beautyselfielivecamera.magic.helper.BeautyFilterTypeHelper;
import droid.beautycam.beautyselfielivecamera.model.BeautyLayoutDefinition;
import droid.beautycam.beautyselfielivecamera.model.BeautySaveSerializableFile;
import droid.beautycam.beautyselfielivecamera.ui.App;
import droid.beautycam.beautyselfielivecamera.ui.BeautyMainFrag;
import droid.beautycam.beautyselfielivecamera.ui.BeautyProEdit;
import droid.beautycam.beautyselfielivecamera.ui.BeautySubActivity;
import droid.beautycam.beautyselfielivecamera.utility.BeautyICallBack;
import droid.beautycam.beautyselfielivecamera.utility.BeautyImageUtility;
import droid.beautycam.gallery.ui.BeautyGalleryActivity;
import droid.beautycam.magicfilter.BeautyMagicEngine;
import droid.beautycam.magicfilter.filter.helper.BeautyMagicFilterType;
import droid.beautycam.magicfilter.helper.SavePictureTask;
import droid.beautycam.magicfilter.widget.MagicCameraView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Activity behind the camera screen; every field is filled in onCreate or initViews, and the
 * listeners below read and change that shared state.
 */
@SuppressLint({"NewApi"})
public class BeautyCameraActivity extends BeautyBaseActivity {
    ImageView backButton;

    // Six beauty-level buttons, levels 0 to 5; the selected one gets the circle2 background and
    // the rest get circle1, so exactly one looks chosen.
    TextView beauty0;

    TextView beauty1;

    TextView beauty2;

    TextView beauty3;

    TextView beauty4;

    TextView beauty5;

    // Bar along the bottom; hidden while the sticker or frames panel is open and shown again when
    // that panel closes.
    RelativeLayout bottomLayout;

    MagicCameraView cameraView;

    // Shows the self-timer countdown; its max is timerDuration in milliseconds and its progress is
    // the elapsed milliseconds.
    ProgressBar timerProgress;

    // Three-column grid holding the items of the chosen sticker category; its adapter is rebuilt
    // on every category click.
    protected RecyclerView frameListView;

    // Horizontal list of layout definitions; picking one goes through LayoutPickedCallBack and
    // restarts the shot sequence.
    RecyclerView frameLayoutList;

    // Horizontal list of sticker categories, built again on each onResume by setupCategories.
    protected RecyclerView categoryListView;

    protected RelativeLayout framesContainer;

    // Overlay view switched on and off by the grid button.
    ImageView splashView;

    // Container for sticker views, sized to the display; takePicture captures it as a bitmap and
    // draws it over the saved photo.
    RelativeLayout stickerLayer;

    // Shows the current filter name for 200 ms after each filter change.
    TextView filterNameView;

    // Top bar; slideUpHideTop and slideUpHideBars hide it, and closing a panel without reopening
    // another shows it again.
    LinearLayout topLayout;

    // True between startRecord and stopRecord; toggleRecording flips it after calling the engine.
    private boolean recording = false;

    // Read from the PROVIDE_RESULT extra. When true, photos go to a temp file and come back to the
    // caller through returnResult, with no sticker overlay and no layout sequence.
    private boolean providesResult;

    // Paths of the photos taken for the current layout; cleared on each onResume and on each
    // layout pick, and sent to the editor once its size reaches selectedLayout.group.
    private ArrayList<String> capturedPaths;

    private BeautyMagicEngine magicEngine;

    private ImageView shutterButton;

    private LinearLayout filterLayout;

    private LinearLayout beautyLayout;

    private RecyclerView filterListView;

    private ImageView modeButton;

    // 1 makes the shutter take a photo and 2 makes it start or stop recording. modeButton is
    // hidden in onCreate, so the value stays 1 unless toggleMode runs.
    private int shutterMode = 1;

    private BeautyFilterAdapter filterAdapter;

    // Sticker views currently in stickerLayer. The code treats a non-empty list as the sign that
    // activeSticker is set before calling setInEdit on it.
    private ArrayList<View> stickerViews;

    // The sticker currently in edit mode; setActiveSticker and onEdit take it out of edit mode
    // before switching to another.
    private BeautyStickerView activeSticker;

    // Same array as BeautyFilterTypeHelper.FILTER_TYPES; indexes in it match the positions in
    // filterAdapter and the values of currentFilterIndex.
    public BeautyMagicFilterType filterTypes[];

    // Layout for the multi-shot sequence. It starts as the first layout of category 0 and is
    // replaced through LayoutPickedCallBack; its frames give the per-shot guide image and its
    // group gives the number of shots.
    private BeautyLayoutDefinition selectedLayout;

    private BeautyLayoutDefAdapter layoutAdapter;

    private ArrayList<BeautyLayoutDefinition> layoutDefinitions;

    // Spins the shutter button once every 500 ms, repeating without end, for as long as recording
    // lasts.
    private ObjectAnimator rotateAnimator;

    // Index of the applied filter in filterTypes; swipes, the random button and the adapter
    // callback all update it.
    int currentFilterIndex = 0;

    // Category index of the last category click; it also names the asset folder, as in
    // "2/name.png".
    int selectedCategory = 0;

    int selectedItem = 0;

    // assetPath is relative to the app's assets, in the form "category/file" built by
    // setupCategories.
    private void onStickerSelected(String assetPath) {
        addSticker(assetPath);
    }

    // Hands the saved photo's path back to the caller under RESULT_IMAGE_PATH with RESULT_OK, then
    // closes the screen.
    private void returnResult(String path) {
        Intent intent = new Intent();
        intent.putExtra("RESULT_IMAGE_PATH", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Opens BeautyMainFrag through the base class's startSubActivity, passing the layout id as
    // "id" and the photos as "selected_images". layoutId must not be null, because putInt unboxes
    // it.
    private void openEditor(ArrayList<String> paths, Integer layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", layoutId);
        bundle.putStringArrayList("selected_images", paths);
        startSubActivity(BeautyMainFrag.class.getName(), bundle);
        finish();
    }

    // Moves the view down by its own height over 200 ms and sets it GONE on end or cancel. It
    // leaves the bars and the shutter alone, so it only fits views nested inside an already open
    // panel.
    private void slideDownAndHide(final View view) {
        // translationY stays at the view's height after this animation, and the slide-up helpers
        // later animate from that height back to 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0.0F, view.getHeight() });
        objectAnimator.setDuration(200L);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
                view.setVisibility(View.GONE);
            }

            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animator animator) {}

            public void onAnimationStart(Animator animator) {}
        });
        objectAnimator.start();
    }

    // Closes a panel that hid only the top bar. After the slide it makes the shutter clickable
    // again, then either opens nextView the same way (top hidden) or shows topLayout again.
    private void slideDown(final View view, final boolean reopen, final View nextView) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0.0F, view.getHeight() });
        objectAnimator.setDuration(200L);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
                view.setVisibility(View.GONE);
                findViewById(R.id.btn_camera_shutter).setClickable(true);
                if (reopen) {
                    slideUpHideTop(nextView);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                findViewById(R.id.btn_camera_shutter).setClickable(true);
                if (reopen) {
                    slideUpHideTop(nextView);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationRepeat(Animator animator) {}

            public void onAnimationStart(Animator animator) {}
        });
        objectAnimator.start();
    }

    // Closes the sticker or frames panel, which hid both bars. With reopen it shows bottomLayout
    // and slides nextView up with slideUp, so the top bar stays hidden; without reopen only
    // topLayout is shown.
    private void slideDownShowBottom(final View view, final boolean reopen, final View nextView) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0.0F, view.getHeight() });
        objectAnimator.setDuration(200L);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
                view.setVisibility(View.GONE);
                findViewById(R.id.btn_camera_shutter).setClickable(true);
                if (reopen) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    slideUp(nextView);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                findViewById(R.id.btn_camera_shutter).setClickable(true);
                if (reopen) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    slideUp(nextView);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationRepeat(Animator animator) {}

            public void onAnimationStart(Animator animator) {}
        });
        objectAnimator.start();
    }

    // With reopen, the panel that hid only the top bar gives way to one opened by slideUpHideBars,
    // so both bars end hidden. Without reopen both bars come back, which is how the sticker and
    // frames panels close.
    private void slideDownShowBars(final View view, final boolean reopen, final View nextView) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0.0F, view.getHeight() });
        objectAnimator.setDuration(200L);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
                view.setVisibility(View.GONE);
                findViewById(R.id.btn_camera_shutter).setClickable(true);
                if (reopen) {
                    slideUpHideBars(nextView);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                findViewById(R.id.btn_camera_shutter).setClickable(true);
                if (reopen) {
                    slideUpHideBars(nextView);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationRepeat(Animator animator) {}

            public void onAnimationStart(Animator animator) {}
        });
        objectAnimator.start();
    }

    // Binds controls and sets up the filter list, the shutter animator, the view sizes and the
    // swipe gestures. magicEngine and stickerLayer must already be set, because updateFlashButton
    // and the layout-param code read them.
    private void initViews() {
        this.splashView = findViewById(R.id.splash);
        this.filterLayout = findViewById(R.id.layout_filter);
        this.beautyLayout = findViewById(R.id.layout_beauty);
        this.filterListView = findViewById(R.id.filter_listView);
        this.shutterButton = findViewById(R.id.btn_camera_shutter);
        this.flashButton = findViewById(R.id.btn_flashlight_switch);
        this.flashButton.setOnClickListener(this.controlClickListener);
        // The flash starts with its disabled icon; updateFlashButton then disables the button
        // itself when the front camera is active.
        this.flashButton.setImageResource(R.drawable.record_flash_disable);
        updateFlashButton();
        this.modeButton = findViewById(R.id.btn_camera_mode);
        this.beauty1 = findViewById(R.id.beauty1);
        this.beauty2 = findViewById(R.id.beauty2);
        this.beauty3 = findViewById(R.id.beauty3);
        this.beauty4 = findViewById(R.id.beauty4);
        this.beauty5 = findViewById(R.id.beauty5);
        this.beauty0 = findViewById(R.id.beauty0);
        this.filterNameView = findViewById(R.id.text);
        findViewById(R.id.btn_camera_filter).setOnClickListener(this.controlClickListener);
        findViewById(R.id.btn_camera_shutter).setOnClickListener(this.controlClickListener);
        findViewById(R.id.btn_camera_switch).setOnClickListener(this.controlClickListener);
        findViewById(R.id.btn_camera_mode).setOnClickListener(this.controlClickListener);
        findViewById(R.id.btn_camera_beauty).setOnClickListener(this.controlClickListener);
        findViewById(R.id.beauty).setOnClickListener(this.controlClickListener);
        findViewById(R.id.ivSticker).setOnClickListener(this.controlClickListener);
        findViewById(R.id.stickers).setOnClickListener(this.controlClickListener);
        findViewById(R.id.btnServerFrames).setOnClickListener(this.controlClickListener);
        // beauty5 starts highlighted, but no level is sent to the engine here; setBeautyLevel runs
        // only when a beauty button is clicked.
        this.beauty0.setBackgroundResource(R.drawable.circle1);
        this.beauty1.setBackgroundResource(R.drawable.circle1);
        this.beauty2.setBackgroundResource(R.drawable.circle1);
        this.beauty3.setBackgroundResource(R.drawable.circle1);
        this.beauty4.setBackgroundResource(R.drawable.circle1);
        this.beauty5.setBackgroundResource(R.drawable.circle2);
        this.beauty0.setOnClickListener(new Beauty0ClickListener());
        this.beauty1.setOnClickListener(new Beauty1ClickListener());
        // Each of these listeners highlights its own button and sends its number, 2 to 5, as the
        // beauty level.
        this.beauty2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                beauty0.setBackgroundResource(R.drawable.circle1);
                beauty1.setBackgroundResource(R.drawable.circle1);
                beauty2.setBackgroundResource(R.drawable.circle2);
                beauty3.setBackgroundResource(R.drawable.circle1);
                beauty4.setBackgroundResource(R.drawable.circle1);
                beauty5.setBackgroundResource(R.drawable.circle1);
                magicEngine.setBeautyLevel(2);
            }
        });
        this.beauty3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                beauty0.setBackgroundResource(R.drawable.circle1);
                beauty1.setBackgroundResource(R.drawable.circle1);
                beauty2.setBackgroundResource(R.drawable.circle1);
                beauty3.setBackgroundResource(R.drawable.circle2);
                beauty4.setBackgroundResource(R.drawable.circle1);
                beauty5.setBackgroundResource(R.drawable.circle1);
                magicEngine.setBeautyLevel(3);
            }
        });
        this.beauty4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                beauty0.setBackgroundResource(R.drawable.circle1);
                beauty1.setBackgroundResource(R.drawable.circle1);
                beauty2.setBackgroundResource(R.drawable.circle1);
                beauty3.setBackgroundResource(R.drawable.circle1);
                beauty4.setBackgroundResource(R.drawable.circle2);
                beauty5.setBackgroundResource(R.drawable.circle1);
                magicEngine.setBeautyLevel(4);
            }
        });
        this.beauty5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                beauty0.setBackgroundResource(R.drawable.circle1);
                beauty1.setBackgroundResource(R.drawable.circle1);
                beauty2.setBackgroundResource(R.drawable.circle1);
                beauty3.setBackgroundResource(R.drawable.circle1);
                beauty4.setBackgroundResource(R.drawable.circle1);
                beauty5.setBackgroundResource(R.drawable.circle2);
                magicEngine.setBeautyLevel(5);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.filterListView.setLayoutManager(linearLayoutManager);
        this.filterTypes = BeautyFilterTypeHelper.FILTER_TYPES;
        this.filterAdapter = new BeautyFilterAdapter(this, this.filterTypes);
        this.filterListView.setAdapter(this.filterAdapter);
        this.filterAdapter.setOnFilterChangeListener(this.filterChangeListener);
        // Built once and started or ended by toggleRecording, so a new recording session reuses
        // the same animator.
        this.rotateAnimator = ObjectAnimator.ofFloat(this.shutterButton, "rotation", new float[] { 0.0F, 360.0F });
        this.rotateAnimator.setDuration(500L);
        this.rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // The camera view and sticker layer both get the full display size, so the sticker
        // snapshot matches what the user framed over the preview.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        this.cameraView = findViewById(R.id.glsurfaceview_camera);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.cameraView.getLayoutParams();
        layoutParams.width = point.x;
        layoutParams.height = point.y;
        this.cameraView.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams)this.stickerLayer.getLayoutParams();
        layoutParams.width = point.x;
        layoutParams.height = point.y;
        this.stickerLayer.setLayoutParams(layoutParams);
        // Every gesture first takes the active sticker out of edit mode. Swipe up switches camera,
        // left and right step through filters, and a tap toggles the filter panel.
        this.cameraView.setOnTouchListener(new BeautyOnSwipeTouchListener(this) {
            @Override
            public void onSwipeUp() {
                if (stickerViews.size() > 0)
                    activeSticker.setInEdit(false);
                // After a camera switch the flash button is refreshed, because the front camera
                // disables it.
                magicEngine.switchCamera();
                updateFlashButton();
            }

            @Override
            public void onSwipeDown() {
                if (stickerViews.size() > 0)
                    activeSticker.setInEdit(false);
            }

            @Override
            public void onSwipeLeft() {
                if (stickerViews.size() > 0)
                    activeSticker.setInEdit(false);
                // Swiping left past the last filter wraps to index 0. filterTypes and
                // BeautyFilterTypeHelper.FILTER_TYPES are the same array, so both lengths agree.
                if (currentFilterIndex >= BeautyFilterTypeHelper.FILTER_TYPES.length - 1) {
                    currentFilterIndex = 0;
                    filterAdapter.setSelectedPosition(currentFilterIndex);
                    filterListView.smoothScrollToPosition(currentFilterIndex);
                    // Going through filterChangeListener keeps the engine's filter,
                    // currentFilterIndex and the name label in step with the adapter's highlight.
                    BeautyCameraActivity.this.filterChangeListener.onFilterChanged(BeautyCameraActivity.this.filterTypes[BeautyCameraActivity.this.currentFilterIndex], BeautyCameraActivity.this.currentFilterIndex);
                    return;
                }
                currentFilterIndex++;
                filterAdapter.setSelectedPosition(currentFilterIndex);
                filterListView.smoothScrollToPosition(currentFilterIndex);
                BeautyCameraActivity.this.filterChangeListener.onFilterChanged(BeautyCameraActivity.this.filterTypes[BeautyCameraActivity.this.currentFilterIndex], BeautyCameraActivity.this.currentFilterIndex);
            }

            @Override
            public void onSwipeRight() {
                if (stickerViews.size() > 0)
                    activeSticker.setInEdit(false);
                // Swiping right from index 0 wraps to the last filter. With 10 filters, index 0
                // becomes 9, and index 4 becomes 3 in the branch below.
                if (currentFilterIndex <= 0) {
                    currentFilterIndex = BeautyFilterTypeHelper.FILTER_TYPES.length - 1;
                    filterAdapter.setSelectedPosition(currentFilterIndex);
                    filterListView.smoothScrollToPosition(currentFilterIndex);
                    BeautyCameraActivity.this.filterChangeListener.onFilterChanged(BeautyCameraActivity.this.filterTypes[BeautyCameraActivity.this.currentFilterIndex], BeautyCameraActivity.this.currentFilterIndex);
                    return;
                }
                currentFilterIndex--;
                filterAdapter.setSelectedPosition(currentFilterIndex);
                filterListView.smoothScrollToPosition(currentFilterIndex);
                BeautyCameraActivity.this.filterChangeListener.onFilterChanged(BeautyCameraActivity.this.filterTypes[BeautyCameraActivity.this.currentFilterIndex], BeautyCameraActivity.this.currentFilterIndex);
            }

            @Override
            public void onTap() {
                if (stickerViews.size() > 0)
                    activeSticker.setInEdit(false);
                // Closing another panel with reopen true hands over to the filter panel. With no
                // panel open, the filter panel slides up and the top bar hides.
                if (beautyLayout.getVisibility() == View.VISIBLE) {
                    slideDown(beautyLayout, true, filterLayout);
                    return;
                }
                if (stickerContainer.getVisibility() == View.VISIBLE) {
                    slideDownShowBottom(stickerContainer, true, filterLayout);
                    return;
                }
                if (framesContainer.getVisibility() == View.VISIBLE) {
                    slideDownShowBottom(framesContainer, true, filterLayout);
                    return;
                }
                slideUpHideTop(filterLayout);
            }
        });
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                currentFilterIndex = 1;
                filterAdapter.setSelectedPosition(currentFilterIndex);
                filterChangeListener.onFilterChanged(filterTypes[currentFilterIndex], currentFilterIndex);
            }
        }, 500L);
    }

    // Shows the guide image for the next shot, picked by the number already taken. With three
    // frames and one photo captured, frames.get(1) is shown; once all are taken, resource 0 clears
    // the image. selectedLayout must be non-null.
    private void updateFrameNumber() {
        frameNumberView.setVisibility(View.VISIBLE);
        if (selectedLayout.frames.size() > capturedPaths.size()) {
            frameNumberView.setImageResource(selectedLayout.frames.get(this.capturedPaths.size()).resourceId);
        } else {
            frameNumberView.setImageResource(0);
        }
    }

    // Only one sticker is in edit mode at a time: the previous one is released before the new one
    // is marked.
    private void setActiveSticker(BeautyStickerView sticker) {
        if (this.activeSticker != null)
            this.activeSticker.setInEdit(false);
        this.activeSticker = sticker;
        sticker.setInEdit(true);
    }

    // The front camera gets a disabled button with the disabled icon; the back camera only
    // re-enables the button and keeps whatever icon it has.
    private void updateFlashButton() {
        if (magicEngine.isFrontCamera()) {
            flashButton.setEnabled(false);
            flashButton.setImageResource(R.drawable.record_flash_disable);
        } else {
            flashButton.setEnabled(true);
        }
    }

    // Covers only the three values the timer button cycles through, 0, 1000 and 3000 ms; any other
    // value leaves the icon unchanged.
    private void updateTimerIcon() {
        if (timerDuration == 0) {
            timerButton.setImageResource(R.drawable.timer_none);
        } else if (timerDuration == 1000) {
            timerButton.setImageResource(R.drawable.timer_1);
        } else if (timerDuration == 3000) {
            timerButton.setImageResource(R.drawable.timer_3);
        }
    }

    // Builds the category list from App.drawableList on each onResume. A category click fills
    // frameListView with that category's files and shows the item list; an item click adds the
    // sticker and returns to the category list.
    private void setupCategories() {
        BeautyCategoryAdapter beautyCategoryAdapter = new BeautyCategoryAdapter(this, ((App) getApplication()).drawableList);
        beautyCategoryAdapter.setOnItemClickListener( new BeautyCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BeautyCategoryAdapter.ItemHolder holder, int position) {
                selectedCategory = position;
                // When the item list is already showing, it stays as it is and only its adapter
                // changes below. Otherwise it slides up, and slideUpHideTop also hides the top
                // bar.
                if(stickerList.getVisibility() == View.VISIBLE) {
                    stickerList.setVisibility(View.VISIBLE);
                } else {
                    slideUpHideTop(stickerList);
                }


                frameListView.setVisibility(View.VISIBLE);
                // The category index becomes the folder part of each asset path, and the adapter
                // also gets it as a string.
                BeautyCategoryListAdapter listAdapter = new BeautyCategoryListAdapter(BeautyCameraActivity.this, ((App)getApplication()).allFileLists.get(selectedCategory), "" + selectedCategory);
                listAdapter.setOnItemClickListener(new BeautyCategoryListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BeautyCategoryListAdapter.ItemHolder itemHolder, int itemPosition) {
                        selectedItem = itemPosition;
                        onStickerSelected(selectedCategory + "/" + ((App)getApplication()).allFileLists.get(selectedCategory).get(selectedItem));
                        slideDownAndHide(stickerList);
                        categoryListView.setVisibility(View.VISIBLE);
                    }
                });
                frameListView.setAdapter(listAdapter);
            }
        });
        categoryListView.setVisibility(View.VISIBLE);
        categoryListView.setAdapter(beautyCategoryAdapter);
        // The item list starts hidden, so only the categories show until one is chosen.
        stickerList.setVisibility(View.GONE);
    }

    // Asks before leaving. The ad banner in the dialog's layout is loaded inside a try, so a
    // failed load still shows the dialog; OK finishes the activity and Cancel only dismisses.
    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.finish, null);
        try {
            AdRequest adRequest = (new AdRequest.Builder()).build();
            AdView adView = (AdView)view.findViewById(R.id.adView);
            adView.loadAd(adRequest);
        } catch (Exception exception) {}
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.exit));
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new MyOnClickListenerOk());
        builder.setNegativeButton(R.string.cancel, new MyOnClickListenerCancel());
        builder.show();
    }

    // Each call posts its own hide runnable 200 ms later, so rapid filter changes keep flashing
    // the label briefly.
    private void showFilterName(int position) {
        this.filterNameView.setText(BeautyFilterTypeHelper.getFilterName(this.filterTypes[position]));
        this.filterNameView.setVisibility(View.VISIBLE);
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                filterNameView.setVisibility(View.GONE);
            }
        }, 200L);
    }

    // Slides a panel up from its height to 0 and blocks the shutter while it moves. When it ends,
    // the shutter is clickable again and the top bar is hidden; the bottom bar stays.
    private void slideUpHideTop(final View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] { view.getHeight(), 0.0F });
        objectAnimator.setDuration(200L);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {}

            public void onAnimationEnd(Animator animator) {
                findViewById(R.id.btn_camera_shutter).setClickable(true);
                topLayout.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animator animator) {}

            public void onAnimationStart(Animator animator) {
                findViewById(R.id.btn_camera_shutter).setClickable(false);
                view.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.start();
    }

    // Opens a panel without touching either bar; slideDownShowBottom uses it after bottomLayout
    // has been shown again.
    private void slideUp(final View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] { view.getHeight(), 0.0F });
        objectAnimator.setDuration(200L);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
                findViewById(R.id.btn_camera_shutter).setClickable(true);
            }

            public void onAnimationEnd(Animator animator) {
                findViewById(R.id.btn_camera_shutter).setClickable(true);
            }

            public void onAnimationRepeat(Animator animator) {}

            public void onAnimationStart(Animator animator) {
                findViewById(R.id.btn_camera_shutter).setClickable(false);
                view.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.start();
    }

    // Opens the sticker or frames panel and hides both bars when the slide ends or is cancelled,
    // leaving room for the taller panel.
    private void slideUpHideBars(final View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] { view.getHeight(), 0.0F });
        objectAnimator.setDuration(200L);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
                findViewById(R.id.btn_camera_shutter).setClickable(true);
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }

            public void onAnimationEnd(Animator animator) {
                findViewById(R.id.btn_camera_shutter).setClickable(true);
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animator animator) {}

            public void onAnimationStart(Animator animator) {
                findViewById(R.id.btn_camera_shutter).setClickable(false);
                view.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.start();
    }

    // Switches between photo (1) and video (2). Only the switch to video changes the mode icon.
    private void toggleMode() {
        if (this.shutterMode == 1) {
            this.shutterMode = 2;
            this.modeButton.setImageResource(R.drawable.icon_camera);
        } else {
            this.shutterMode = 1;
        }
    }

    // The shutter stays disabled until afterCaptureRunnable re-enables it or the layout's last
    // shot opens the editor, so one save ends before the next starts. With providesResult the file
    // is a temp file and is returned unchanged.
    private void takePicture() {
        shutterButton.setEnabled(false);
        File file = BeautyImageUtility.getInstance().createImageFile(this);
        if (providesResult)
            file = BeautyImageUtility.getInstance().createTempImageFile(this);
        // The sticker's edit frame is turned off first, so it does not appear in the snapshot of
        // stickerLayer.
        if (stickerViews.size() > 0)
            activeSticker.setInEdit(false);
        magicEngine.savePicture(file, new SavePictureTask.OnPictureSaveListener() {
            public void onSaved(final String path) {
                if (providesResult) {
                    returnResult(path);
                } else {
                    // Scales the photo to the sticker layer's height and draws the layer over it
                    Bitmap photo = BitmapFactory.decodeFile(path);
                    Bitmap stickerSnapshot =  BeautyImageUtility.getInstance().captureView(stickerLayer);
                    // Worked example: a 1080x1920 photo (ratio 0.5625) over a 1080x2340 sticker
                    // snapshot is scaled to 1316x2340 (2340 * 0.5625 = 1316.25, truncated), so offset =
                    // (1316 - 1080) / 2 = 118, half the extra width, passed to overlayBitmaps as
                    // the offset.
                    float width = photo.getWidth();
                    float f2 = photo.getHeight();
                    float photoRatio = width / f2;
                    f2 = stickerSnapshot.getWidth();
                    float snapshotRatio = stickerSnapshot.getHeight();
                    snapshotRatio = f2 / snapshotRatio;
                    width = (stickerSnapshot.getHeight() * photoRatio);
                    int offset = ((int)width - stickerSnapshot.getWidth()) / 2;
                    Log.d("ratio1", String.valueOf(photoRatio));
                    Log.d("ratio2", String.valueOf(snapshotRatio));
                    // The photo is scaled to exactly the sticker layer's height, so only the width
                    // can differ from the snapshot. That difference is the offset computed above;
                    // snapshotRatio is only logged.
                    Bitmap scaledPhoto = Bitmap.createScaledBitmap(photo, (int)width, stickerSnapshot.getHeight(), true);
                    Bitmap merged =  BeautyImageUtility.getInstance().overlayBitmaps(scaledPhoto, stickerSnapshot, offset);
                    // The merged bitmap overwrites the file the engine just saved, so path now
                    // holds the photo with stickers.
                    BeautyImageUtility.getInstance().saveBitmapToFile(merged, path);
                    if(scaledPhoto != null && !scaledPhoto.isRecycled()) {
                        scaledPhoto.recycle();
                    }

                    if(stickerSnapshot != null && !stickerSnapshot.isRecycled()) {
                        stickerSnapshot.recycle();
                    }

                    if(merged != null && !merged.isRecycled()) {
                        merged.recycle();
                    }

                    // Each photo counts toward the layout. With a group of 2, the first shot
                    // leaves one path and goes to afterCaptureRunnable; the second makes the size
                    // 2 and opens the editor.
                    if (selectedLayout != null) {
                        capturedPaths.add(path);
                        if (capturedPaths.size() == selectedLayout.group.intValue()) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    openEditor(capturedPaths, selectedLayout.layoutId);

                                }
                            });
                            shutterButton.setEnabled(true);
                            return;
                        }
                    }
                    runOnUiThread(afterCaptureRunnable);
                }
            }
        });
    }

    // The animator runs and stops together with the engine's recording; the flag flips only after
    // the engine call.
    private void toggleRecording() {
        if (this.recording) {
            this.rotateAnimator.end();
            this.magicEngine.stopRecord();
        } else {
            this.rotateAnimator.start();
            this.magicEngine.startRecord();
        }
        this.recording = !this.recording;
    }

    // Wraps the base context with ViewPump so its interceptors apply to the views this activity
    // inflates.
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    // Loads a drawable from the assets, wraps it in a sticker view that fills stickerLayer,
    // registers it in stickerViews and plays a 500 ms zoom-in from 1.8x to 1x around its centre.
    // The new sticker becomes the one in edit mode.
    public void addSticker(final String assetPath) {

        final BeautyStickerView sticker = new BeautyStickerView(this);
        InputStream is = null;
        try {
            is = getAssets().open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The stream is read into a drawable here, so it can be closed straight afterwards.
        sticker.setImageDrawable(Drawable.createFromStream(is, null));
        try {
            if (is != null) is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Delete plays a scale-up from the centre and removes the sticker from both the list and
        // the layer. Edit moves edit mode to the touched sticker. Top moves the sticker to the end
        // of stickerViews.
        sticker.setOperationListener(new BeautyStickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                if (stickerViews.size() > 0)
                    sticker.setInEdit(false);

                Animation scale = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setFillAfter(true);
                scale.setDuration(500);
                sticker.startAnimation(scale);

                stickerViews.remove(sticker);
                stickerLayer.removeView(sticker);
            }

            @Override
            public void onEdit(BeautyStickerView beautyStickerView) {
                activeSticker.setInEdit(false);
                activeSticker = beautyStickerView;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onTop(BeautyStickerView beautyStickerView) {

                int index = stickerViews.indexOf(beautyStickerView);
                if (index != stickerViews.size() - 1) {
                    // remove(index) returns the sticker, and add puts it back at the end of the
                    // list; one already last is left where it is.
                    stickerViews.add(stickerViews.remove(index));
                }
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.END_OF);
        stickerLayer.addView(sticker, params);

        stickerViews.add(sticker);

        Animation scale = new ScaleAnimation(1.8f, 1, 1.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setFillAfter(true);
        scale.setDuration(500);
        sticker.startAnimation(scale);
        setActiveSticker(sticker);
    }

    ImageView frameNumberView;

    ImageView timerButton;

    // Single place where a filter takes effect: it stores the index, sets the engine filter and
    // shows the name. Swipes, the random button, the initial selection and adapter clicks all come
    // through here.
    private BeautyFilterAdapter.OnFilterChangeListener filterChangeListener = new BeautyFilterAdapter.OnFilterChangeListener() {
        @Override
        public void onFilterChanged(BeautyMagicFilterType type, int position) {
            currentFilterIndex = position;
            magicEngine.setFilter(type);
            showFilterName(currentFilterIndex);
        }
    };

    // Built again on each timer-button click but started only by afterCaptureRunnable. It is
    // non-null whenever timerDuration is non-zero, because changing the duration always builds it.
    private CountDownTimer timer;

    // Self-timer length in milliseconds, cycling 0, 1000, 3000.
    private int timerDuration;

    ImageView flashButton;

    // Sticker panel; opening it hides both bars.
    LinearLayout stickerContainer;

    // Panel holding the item grid of one sticker category; it slides over the category list.
    RelativeLayout stickerList;


    ImageView homeButton;

    ImageView gridButton;

    ImageView randomButton;

    TextView galleryButton;

    // Handles the single image picked through GalleryClickListener (request 102). A non-empty
    // selected_images list sends all returned extras to BeautySubActivity with the BeautyProEdit
    // action, then this screen closes.
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 102 && data != null && data.getExtras() != null && data.getExtras().containsKey("selected_images")) {
                ArrayList<String> arrayList = data.getExtras().getStringArrayList("selected_images");
                if (arrayList != null && arrayList.size() > 0) {
                    Bundle bundle = data.getExtras();
                    Intent intent = new Intent(this, BeautySubActivity.class);
                    intent.setAction(BeautyProEdit.class.getName());
                    if (bundle != null)
                        intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    finish();
                }
            }
        }
    }

    // Back closes the first open panel in the order filter, beauty, sticker, frames. Inside the
    // frames panel an open item list closes first. With nothing open, the exit dialog appears.
    public void onBackPressed() {
        if (this.stickerViews.size() > 0)
            this.activeSticker.setInEdit(false);
        if (this.filterLayout.getVisibility() == View.VISIBLE) {
            // Passing false as reopen makes slideDown show the top bar again instead of opening
            // another panel.
            slideDown(this.filterLayout, false, this.filterLayout);
            return;
        }
        if (this.beautyLayout.getVisibility() == View.VISIBLE) {
            slideDown(this.beautyLayout, false, this.beautyLayout);
            return;
        }
        if (this.stickerContainer.getVisibility() == View.VISIBLE) {
            slideDownShowBars(this.stickerContainer, false, this.stickerContainer);
            return;
        }
        if (this.framesContainer.getVisibility() == View.VISIBLE) {
            if (this.stickerList.getVisibility() == View.VISIBLE) {
                slideDownAndHide(this.stickerList);
                this.categoryListView.setVisibility(View.VISIBLE);
            } else {
                slideDownShowBars(this.framesContainer, false, this.framesContainer);
            }
            return;
        }
        showExitDialog();
    }

    // Sets up views and state. stickerLayer is bound and stickerViews and magicEngine are created
    // before initViews, which needs them. The layout list is then loaded and the first layout made
    // current.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        this.topLayout = findViewById(R.id.abc);
        this.backButton = findViewById(R.id.back);
        this.bottomLayout = findViewById(R.id.bottomlayout);
        ImageView imageView = (ImageView)findViewById(R.id.btnServerFrames);
        this.stickerContainer = findViewById(R.id.contSticker);
        this.frameNumberView = findViewById(R.id.ivFrameNumber);
        ImageView imageView1 = (ImageView)findViewById(R.id.ivSticker);
        this.timerButton = findViewById(R.id.ivTimer);
        this.stickerList = findViewById(R.id.liststicker);
        this.timerProgress = findViewById(R.id.progressBarForTimer);
        this.frameListView = findViewById(R.id.rvFrames);
        this.frameLayoutList = findViewById(R.id.rvFrames1);
        this.categoryListView = findViewById(R.id.rvFramesCategory);
        this.framesContainer = findViewById(R.id.rvFramesCont);
        this.stickerLayer = findViewById(R.id.stickertext);
        // The first shot is always taken by hand. With the timer on, each later shot is taken when
        // the countdown started after the previous save finishes. For a 3-shot layout at 3000 ms:
        // shot, 3 s, shot, 3 s, shot, then the editor opens.
        this.timerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cycles the self-timer through off, 1 s and 3 s
                if (timerDuration == 0) {
                    timerDuration = 1000;
                } else if (timerDuration == 1000) {
                    timerDuration = 3000;
                } else if (timerDuration == 3000) {
                    timerDuration = 0;
                }
                updateTimerIcon();
                // The tick interval is 1 ms, so the progress bar updates as often as the timer can
                // deliver.
                timer = new CountDownTimer(timerDuration, 1L) {
                    public void onFinish() {
                        if (timerProgress != null) {
                            takePicture();
                            timerProgress.setVisibility(View.INVISIBLE);
                        }
                    }

                    public void onTick(long millisUntilFinished) {
                        // Progress is the elapsed time: with timerDuration 3000 and 1200 ms left,
                        // it shows 1800 of 3000.
                        timerProgress.setProgress((int)(timerDuration - millisUntilFinished));
                    }
                };
            }
        });
        this.stickerViews = new ArrayList<>();
        this.magicEngine = new BeautyMagicEngine.Builder().build((MagicCameraView)findViewById(R.id.glsurfaceview_camera));
        initViews();
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // Without PROVIDE_RESULT, providesResult keeps its default false and photos go through
            // the sticker merge and the layout sequence.
            if (bundle != null && bundle.containsKey("PROVIDE_RESULT"))
                this.providesResult = bundle.getBoolean("PROVIDE_RESULT");
        }
        // Orientation 0 is LinearLayoutManager.HORIZONTAL.
        this.categoryListView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        this.frameListView.setLayoutManager(new GridLayoutManager(this, 3));
        this.capturedPaths = new ArrayList<>();
        // Only the layouts of the first saved category are offered, and the first of them is the
        // default. Both lists must be non-empty.
        this.layoutDefinitions = BeautySaveSerializableFile.getInstance().load(this).layoutCategories.get(0).layouts;
        this.selectedLayout = this.layoutDefinitions.get(0);
        new Handler();
        // With the mode button hidden, shutterMode stays 1 and the shutter takes photos.
        this.modeButton.setVisibility(View.GONE);
        this.homeButton = (ImageView)findViewById(R.id.home);
        this.gridButton = (ImageView)findViewById(R.id.grid);
        this.gridButton.setOnClickListener(this.controlClickListener);
        this.homeButton.setOnClickListener(new HomeClickListener());
        this.galleryButton = (TextView)findViewById(R.id.gallery);
        this.galleryButton.setOnClickListener(new GalleryClickListener());
        this.randomButton = (ImageView)findViewById(R.id.randaom);
        this.randomButton.setOnClickListener(new RandomFilterClickListener());
        this.frameLayoutList.setLayoutManager(new LinearLayoutManager(this, 0, false));
        if (this.layoutAdapter == null)
            this.layoutAdapter = new BeautyLayoutDefAdapter(this, this.layoutDefinitions, new LayoutPickedCallBack());
        this.backButton.setOnClickListener(new BackClickListener());
        this.frameLayoutList.setAdapter(this.layoutAdapter);
        // timerDuration is still 0 here, so the icon starts as timer_none.
        updateTimerIcon();
        if (this.providesResult) {
            this.stickerLayer.setOnTouchListener(new StickerLayerTouchListener());
            return;
        }
        this.stickerLayer.setOnTouchListener(new StickerLayerTouchListener());
    }

    // The shutter's permission request lands here. A single denied result goes to the superclass;
    // otherwise the pending action runs, a photo in mode 1 or recording in mode 2. An empty result
    // array also reaches the capture branch.
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 1 && grantResults[0] != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (this.shutterMode == 1) {
            takePicture();
        } else {
            toggleRecording();
        }
    }

    // A countdown still running would take a picture after the screen is gone.
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    // Returning to the screen restarts the current layout's sequence: the photo list is cleared,
    // the first frame's guide shows, and the sticker categories are rebuilt.
    protected void onResume() {
        super.onResume();
        this.capturedPaths.clear();
        updateFrameNumber();
        setupCategories();
    }

    // Runs on the UI thread after a photo that did not complete the layout. It shows the next
    // frame's guide, then either re-enables the shutter or, with the timer on, starts the
    // countdown that takes the next shot.
    private Runnable afterCaptureRunnable = new Runnable() {
        public void run() {
            updateFrameNumber();
            if (timerDuration == 0) {
                shutterButton.setEnabled(true);
            } else {
                timerProgress.setMax(timerDuration);
                timerProgress.setProgress(0);
                timerProgress.setVisibility(View.VISIBLE);
                timer.start();
            }
        }
    };

    // One listener for the toolbar and panel buttons, dispatched by view id. Panel buttons first
    // close any other open panel with reopen set, so the new panel opens once the old one is down;
    // pressing an open panel's own button closes it.
    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_flashlight_switch:
                    // toggleFlash returns the new flash state, and the icon follows it.
                    if (magicEngine.toggleFlash()) {
                        flashButton.setImageResource(R.drawable.record_flash_highlighted);
                    } else {
                        flashButton.setImageResource(R.drawable.record_flash_disable);
                    }
                    return;
                case R.id.grid:
                    if (splashView.getVisibility() == View.VISIBLE) {
                        splashView.setVisibility(View.GONE);
                        gridButton.setImageResource(R.drawable.grid_icon);
                    } else {
                        splashView.setVisibility(View.VISIBLE);
                        gridButton.setImageResource(R.drawable.gridicon1);
                    }
                    return;
                case R.id.btn_camera_mode:
                    toggleMode();
                    return;

                // Filter and beauty panels hid only the top bar, so they close through
                // slideDownShowBars, which reopens the sticker panel with both bars hidden. The
                // frames panel already hid both bars, so plain slideDown is enough there.
                case R.id.ivSticker:
                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        slideDownShowBars(filterLayout, true, stickerContainer);
                        return;
                    }
                    if (beautyLayout.getVisibility() == View.VISIBLE) {
                        slideDownShowBars(beautyLayout, true, stickerContainer);
                        return;
                    }
                    if (framesContainer.getVisibility() == View.VISIBLE) {
                        slideDown(framesContainer, true, stickerContainer);
                        return;
                    }
                    if (stickerContainer.getVisibility() == View.VISIBLE) {
                        slideDownShowBars(stickerContainer, false, stickerContainer);
                        return;
                    }
                    slideUpHideBars(stickerContainer);
                    return;

                case R.id.stickers:
                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        slideDownShowBars(filterLayout, true, framesContainer);
                        return;
                    }
                    if (beautyLayout.getVisibility() == View.VISIBLE) {
                        slideDownShowBars(beautyLayout, true, framesContainer);
                        return;
                    }
                    if (stickerContainer.getVisibility() == View.VISIBLE) {
                        slideDown(stickerContainer, true, framesContainer);
                        return;
                    }
                    if (framesContainer.getVisibility() == View.VISIBLE) {
                        slideDownShowBars(framesContainer, false, framesContainer);
                        return;
                    }
                    slideUpHideBars(framesContainer);
                    return;

                // Returns from a category's item list to the category list.
                case R.id.btnServerFrames:
                    slideDownAndHide(stickerList);
                    categoryListView.setVisibility(View.VISIBLE);
                    return;

                case R.id.btn_camera_shutter:
                    // Storage permission is asked first. Its request code is this view's id, and
                    // onRequestPermissionsResult takes the photo once the result arrives.
                    if (PermissionChecker.checkSelfPermission(BeautyCameraActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PermissionChecker.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(BeautyCameraActivity.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, view.getId());
                        return;
                    }
                    if (shutterMode == 1) {
                        takePicture();
                        return;
                    }
                    toggleRecording();
                    return;
                case R.id.btn_camera_switch:
                    magicEngine.switchCamera();
                    updateFlashButton();
                    return;
                // beauty and btn_camera_beauty run the same steps, so either button opens or
                // closes the beauty panel.
                case R.id.beauty:
                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        slideDown(filterLayout, true, beautyLayout);
                        return;
                    }
                    if (stickerContainer.getVisibility() == View.VISIBLE) {
                        slideDown(stickerContainer, true, beautyLayout);
                        return;
                    }
                    if (framesContainer.getVisibility() == View.VISIBLE) {
                        slideDown(framesContainer, true, beautyLayout);
                        return;
                    }
                    if (beautyLayout.getVisibility() == View.VISIBLE) {
                        slideDown(beautyLayout, false, beautyLayout);
                        return;
                    }
                    slideUpHideTop(beautyLayout);
                    return;
                case R.id.btn_camera_beauty:
                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        slideDown(filterLayout, true, beautyLayout);
                        return;
                    }
                    if (stickerContainer.getVisibility() == View.VISIBLE) {
                        slideDown(stickerContainer, true, beautyLayout);
                        return;
                    }
                    if (framesContainer.getVisibility() == View.VISIBLE) {
                        slideDown(framesContainer, true, beautyLayout);
                        return;
                    }
                    if (beautyLayout.getVisibility() == View.VISIBLE) {
                        slideDown(beautyLayout, false, beautyLayout);
                        return;
                    }
                    slideUpHideTop(beautyLayout);
                    return;
                case R.id.btn_camera_filter:
                    if (beautyLayout.getVisibility() == View.VISIBLE) {
                        slideDown(beautyLayout, true, filterLayout);
                        return;
                    }
                    if (stickerContainer.getVisibility() == View.VISIBLE) {
                        slideDown(stickerContainer, true, filterLayout);
                        return;
                    }
                    if (framesContainer.getVisibility() == View.VISIBLE) {
                        slideDown(framesContainer, true, filterLayout);
                        return;
                    }

                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        slideDown(filterLayout, false, filterLayout);
                        return;
                    }
                    slideUpHideTop(filterLayout);
                    return;
                default:
                    return;
            }
        }
    };

    // Any touch on the sticker layer ends editing of the active sticker. Returning false leaves
    // the event unconsumed, so the layer's own touch handling still runs.
    class StickerLayerTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (stickerViews.size() > 0) {
                activeSticker.setInEdit(false);
            }
            return false;
        }
    }

    // Level-0 button: highlights only beauty0 and sets beauty level 0.
    class Beauty0ClickListener implements View.OnClickListener {
        public void onClick(View view) {
            BeautyCameraActivity.this.beauty0.setBackgroundResource(R.drawable.circle2);
            BeautyCameraActivity.this.beauty1.setBackgroundResource(R.drawable.circle1);
            BeautyCameraActivity.this.beauty2.setBackgroundResource(R.drawable.circle1);
            BeautyCameraActivity.this.beauty3.setBackgroundResource(R.drawable.circle1);
            BeautyCameraActivity.this.beauty4.setBackgroundResource(R.drawable.circle1);
            BeautyCameraActivity.this.beauty5.setBackgroundResource(R.drawable.circle1);
            BeautyCameraActivity.this.magicEngine.setBeautyLevel(0);
        }
    }

    // Level-1 button: highlights only beauty1 and sets beauty level 1.
    class Beauty1ClickListener implements View.OnClickListener {
        public void onClick(View view) {
            BeautyCameraActivity.this.beauty0.setBackgroundResource(R.drawable.circle1);
            BeautyCameraActivity.this.beauty1.setBackgroundResource(R.drawable.circle2);
            BeautyCameraActivity.this.beauty2.setBackgroundResource(R.drawable.circle1);
            BeautyCameraActivity.this.beauty3.setBackgroundResource(R.drawable.circle1);
            BeautyCameraActivity.this.beauty4.setBackgroundResource(R.drawable.circle1);
            BeautyCameraActivity.this.beauty5.setBackgroundResource(R.drawable.circle1);
            BeautyCameraActivity.this.magicEngine.setBeautyLevel(1);
        }
    }

    // The adapter passes the picked BeautyLayoutDefinition; photos already taken for the old
    // layout are dropped so the count starts again at zero.
    class LayoutPickedCallBack implements BeautyICallBack {
        public void onResult(Object result) {
            capturedPaths.clear();
            selectedLayout = (BeautyLayoutDefinition)result;
            updateFrameNumber();
        }
    }

    class MyOnClickListenerCancel implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialogInterface, int which) {}
    }

    class MyOnClickListenerOk implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialogInterface, int which) {

            finish();
        }
    }

    // Shrinks a view's height linearly from startHeight: at interpolatedTime 0.5 a 300 px view is
    // 150 px tall. At exactly 1.0 it is set GONE instead of being given height 0.
    static class CollapseAnimation extends Animation {
        final int startHeight;

        final View targetView;

        CollapseAnimation(View view, int height) {
            this.targetView = view;
            this.startHeight = height;
        }

        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            if (interpolatedTime == 1.0F) {
                this.targetView.setVisibility(View.GONE);
            } else {
                this.targetView.getLayoutParams().height = this.startHeight - (int)(this.startHeight * interpolatedTime);
                this.targetView.requestLayout();
            }
        }

        /**
         * True because the animation resizes the view, not just its drawing.
         */
        public boolean willChangeBounds() {
            return true;
        }
    }


    // Collapses a view over one millisecond per dp of its measured height: 300 px at density 2.0
    // gives 150 dp, so the animation lasts 150 ms. The view must have been measured, or the height
    // and duration are 0.
    public static void collapse(View view) {
        int height = view.getMeasuredHeight();
        Animation animation = new CollapseAnimation(view, height);
        animation.setDuration((int)(height / (view.getContext().getResources().getDisplayMetrics()).density));
        view.startAnimation(animation);
    }

    // The on-screen back button follows the same panel-closing order as the system back key.
    class BackClickListener implements View.OnClickListener {
        public void onClick(View view) {
            onBackPressed();
        }
    }

    // Picks any filter index from 0 to length - 1, possibly the current one, and applies it
    // through filterChangeListener.
    class RandomFilterClickListener implements View.OnClickListener {
        public void onClick(View view) {

            Random random = new Random();
            BeautyCameraActivity beautyCameraActivity = BeautyCameraActivity.this;
            beautyCameraActivity.currentFilterIndex = random.nextInt(beautyCameraActivity.filterTypes.length + 0) + 0;
            filterAdapter.setSelectedPosition(currentFilterIndex);
            showFilterName(currentFilterIndex);
            filterChangeListener.onFilterChanged(BeautyCameraActivity.this.filterTypes[BeautyCameraActivity.this.currentFilterIndex], BeautyCameraActivity.this.currentFilterIndex);
        }
    }

    // Opens the gallery for exactly one image; the result comes back to onActivityResult under
    // request code 102.
    class GalleryClickListener implements View.OnClickListener {
        public void onClick(View view) {
            Intent intent = new Intent(BeautyCameraActivity.this, BeautyGalleryActivity.class);
            intent.putExtra("is_multi_select", true);
            intent.putExtra("exact_select_images", 1);
            intent.putExtra("max_select_images", 1);
            startActivityForResult(intent, 102);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    // Closes the screen directly, without the exit dialog that back shows.
    class HomeClickListener implements View.OnClickListener {
        public void onClick(View view) {
            finish();
        }
    }

}
