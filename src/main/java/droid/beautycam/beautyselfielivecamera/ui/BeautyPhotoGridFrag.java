/*
 * Builds a collage of photo frames inside frameHolder and keeps it updated. When frameHolder is
 * first laid out, CollageLayoutListener records its size minus the status bar height and calls
 * applyLayout. applyLayout creates collageFrame and adds one clipped view per BeautyFrame of the
 * chosen BeautyLayoutDefinition, giving selected images to frames in order. Frames with flipped
 * set become blurred background fills. The other frames are touch image views filled through
 * Glide, and a bitmap decoded in the background is cached on the frame. Tapping a frame selects it
 * and offers a camera retake, whose result comes back through setFramePath or setFrameBitmap.
 */
package droid.beautycam.beautyselfielivecamera.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.component.BeautyBlurBuilder;
import droid.beautycam.beautyselfielivecamera.component.BeautyCustomClipView;
import droid.beautycam.beautyselfielivecamera.component.BeautyTouchImageView;
import droid.beautycam.beautyselfielivecamera.magic.ui.BeautyCameraActivity;
import droid.beautycam.beautyselfielivecamera.model.BeautyFrame;
import droid.beautycam.beautyselfielivecamera.model.BeautyLayoutDefinition;
import droid.beautycam.beautyselfielivecamera.model.BeautySaveSerializableFile;
import droid.beautycam.beautyselfielivecamera.utility.BeautyICallBack;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("NewApi")
public class BeautyPhotoGridFrag extends BaseCollageFragment {
    /**
     * Layout used on the first layout pass. onCreate picks it from the first layout category
     * loaded for the current number of selected images.
     */
    private BeautyLayoutDefinition defaultLayout;
    /**
     * When it equals "ACTION_EDIT", the next setFrameBitmap enables the selected frame and clears
     * this field.
     */
    private String pendingAction;
    /**
     * Frame the user last tapped. setFrameBitmap and setFramePath act on it and do nothing while
     * it is null.
     */
    private BeautyFrame selectedFrame;
    /**
     * Horizontal factor from definition units to pixels. applyLayout sets it, and loadFrameImage
     * uses it to size decodes.
     */
    private float scale = 1.0f;
    /**
     * Margin and corner radius are kept here so that applyLayout can reapply them after every
     * rebuild.
     */
    private int frameMargin = 3;
    private int clipRadius = 0;
    private int hideOverlays;
    /**
     * With no cached bitmap, or a recycled one, the target size is scale times the frame's width
     * and height, stored in frame.rotation and frame.zOrder; for example, scale 2.5 and a 200 by
     * 120 frame gives 500 by 300. Glide then fills the view and an async decode is started at that
     * size. With a live cached bitmap, the view is set from it directly and no load runs.
     */
    private void loadFrameImage(BeautyFrame frame) {
        if (frame.bitmap == null || frame.bitmap.isRecycled()) {
            frame.rotation = (int) (this.scale * ((float) frame.width) * 1.0f);
            frame.zOrder = (int) (this.scale * ((float) frame.height) * 1.0f);
            Math.max(frame.rotation, frame.zOrder);

            DrawableRequestBuilder<String> load = Glide.with(getActivity()).load(frame.imagePath);
            load.placeholder(R.color.black);

            load.override(frame.rotation, frame.zOrder);
            load.into(frame.imageView);
            // Glide fills the view right away. The async decode later stores frame.bitmap through
            // FrameBitmapCallBack, so the next call can reuse it.
            frame.loadTask = imageUtility.decodeBitmapAsync(new FrameBitmapCallBack(frame), frame.imagePath, frame.rotation, frame.zOrder);

        } else {
            frame.imageView.setImageBitmap(frame.bitmap);
        }
    }

    /**
     * Does nothing for a null view or for an observer that is no longer alive, so in those cases
     * the collage is never laid out from here.
     */
    private void addLayoutListener(final View view) {
        if (view != null) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new CollageLayoutListener(view));
            }
        }
    }

    /**
     * Only the positive button acts, through RetakeClickListener. The neutral button has no
     * listener, so it just closes the dialog.
     */
    private void showRetakeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.retakeForThisGrid);
        builder.setPositiveButton(R.string.yes, new RetakeClickListener());
        builder.setNeutralButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        builder.create().show();
    }

    /**
     * Frame position and size are in definition units, multiplied by f horizontally and f2
     * vertically; with f = 2, a frame whose left is 50 is placed at X = 100. The view tree is a
     * positioned FrameLayout holding a BeautyCustomClipView, which holds the image view, and
     * setFrameMargin and setClipRadius rely on that parent chain.
     */
    private void addFrameView(BeautyFrame frame, float f, float f2, String imagePath, FrameLayout collage) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (frame.width.floatValue() * f), (int) (frame.height.floatValue() * f2));
        FrameLayout frameLayout2 = new FrameLayout(getActivity());
        frameLayout2.setX(f * ((float) frame.left));
        frameLayout2.setY(f2 * ((float) frame.top));
        frameLayout2.setLayoutParams(params);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout beautyCustomClipView = new BeautyCustomClipView(frame, getActivity());
        beautyCustomClipView.setLayoutParams(params2);
        ImageView beautyTouchImageView;
        if (frame.flipped) {
            // Background frame: a blurred copy of the image, enlarged to cover the frame
            beautyTouchImageView = new ImageView(getActivity());
            Bitmap bitmap = imageUtility.decodeScaledWithExif(imagePath, params.width, params.height);
            Bitmap blurBitmap = BeautyBlurBuilder.blurBitmap(getActivity(), bitmap);
            float ratio = ((float) blurBitmap.getWidth()) / ((float) blurBitmap.getHeight());
            float width;
            float height;
            // Finds a size that keeps the blur's aspect ratio and covers the frame on both axes.
            // For example, a 400 by 200 blur (ratio 2) in a 300 by 300 frame takes height 300 and
            // width 600, which already covers the width.
            if (blurBitmap.getWidth() > blurBitmap.getHeight()) {
                height = (float) params.height;
                width = height * ratio;
                if (width < ((float) params.width)) {
                    width = (float) params.width;
                    height = width / ratio;
                }
            } else {
                width = (float) params.width;
                height = width / ratio;
                if (height < ((float) params.height)) {
                    height = (float) params.height;
                    width = height * ratio;
                }
            }
            // Enlarging by 1.2 and centring gives negative offsets. In the example, 600 by 300
            // becomes 720 by 360, with left (300 - 720) / 2 = -210 and top (300 - 360) / 2 = -30.
            width *= 1.2f;
            height *= 1.2f;
            float left = (((float) params.width) - width) / 2.0f;
            float top = (((float) params.height) - height) / 2.0f;
            Bitmap createBitmap = Bitmap.createScaledBitmap(blurBitmap, (int) width, (int) height, true);
            // An opaque white mask is built at the enlarged size and then scaled to the frame
            // size. With SRC_IN, the blurred image is kept only where the mask is opaque, so only
            // the centred part that falls inside the frame is drawn.
            Bitmap createBitmap2 = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            createBitmap2.eraseColor(-1);
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(createBitmap2, params.width, params.height, true);
            Bitmap copy = createScaledBitmap.copy(createScaledBitmap.getConfig(), true);
            Canvas canvas = new Canvas(copy);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(createBitmap, left, top, paint);
            // The enlarged blur is no longer needed once it has been drawn into copy, which
            // becomes the frame's cached bitmap.
            createBitmap.recycle();
            beautyTouchImageView.setImageBitmap(copy);
            frame.bindImage(imagePath, beautyTouchImageView);
            frame.bitmap = copy;
            // onCreate sets hideOverlays to 0, so background frames are shown unless it changes later.
            if (this.hideOverlays != 0) {
                beautyTouchImageView.setVisibility(View.GONE);
            }
        } else {
            // Regular frame: an interactive image view filled by loadFrameImage. A tap selects
            // this frame and asks about a retake.
            beautyTouchImageView = new BeautyTouchImageView(getActivity());
            frame.bindImage(imagePath, beautyTouchImageView);
            beautyTouchImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            loadFrameImage(frame);
            beautyTouchImageView.setOnClickListener(new FrameClickListener(frame));
        }
        beautyCustomClipView.addView(beautyTouchImageView);
        frameLayout2.addView(beautyCustomClipView);
        collage.addView(frameLayout2);
    }

    protected void applyLayout(BeautyLayoutDefinition beautyLayoutDefinition, boolean force) {
        // Rebuilds only when the definition changes or force is set. Old views are removed and a
        // new collageFrame replaces them.
        if (beautyLayoutDefinition != this.layoutDefinition || force) {
            clearLayoutDefinition();
            this.layoutDefinition = beautyLayoutDefinition;
            this.frameHolder.removeAllViews();
            ViewGroup.LayoutParams layoutParams = applyLayout(beautyLayoutDefinition);
            this.collageFrame = new FrameLayout(getActivity());
            this.collageFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Drawable d = beautyLayoutDefinition.loadDrawable(getResources());
            if (d != null) {
                this.collageFrame.setForeground(d);
            }
            this.frameHolder.addView(this.collageFrame);
            // Pixel-per-unit factors for each axis. For example, an area 1080 pixels wide with a
            // definition 540 wide gives f = 2. Only the horizontal factor is kept in scale.
            float f = layoutParams.width / beautyLayoutDefinition.width;
            float f2 = layoutParams.height / beautyLayoutDefinition.height;
            this.scale = f;
            for (int i = 0; i < beautyLayoutDefinition.frames.size(); i++) {
                BeautyFrame baseWeightFrame;
                baseWeightFrame = beautyLayoutDefinition.frames.get(i);
                // Frames beyond the number of selected images reuse the first image. For example,
                // with 2 images and 3 frames, frame index 2 gets image 0. At least one selected
                // image is required.
                String str = this.selectedImages.size() - 1 < i ? this.selectedImages.get(0) : this.selectedImages.get(i);
                addFrameView(baseWeightFrame, f, f2, str, this.collageFrame);
                if (baseWeightFrame.extra == null) {
                    baseWeightFrame.flipped.booleanValue();
                }
            }
            // Catches clicks on the collage background so that they do nothing.
            this.collageFrame.setOnClickListener(new IgnoreClickListener());
            // Must run after the loop, because both setters look up the parents of the frame views
            // created above.
            setFrameMargin(this.frameMargin);
            setClipRadius(this.clipRadius);
        }
    }

    /**
     * The layout listener goes on frameHolder so that the collage is only built once the holder
     * has a measured size.
     */
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        addLayoutListener(this.frameHolder);
        this.frameHolder.setBackgroundResource(R.color.white);
    }

    /**
     * Needs layoutDefinition with its views already built. Background frames are skipped, so they
     * keep filling their area with no margin.
     */
    public void setFrameMargin(int margin) {
        this.frameMargin = margin;
        for (int i2 = 0; i2 < this.layoutDefinition.frames.size(); i2++) {
            if (!((BeautyFrame) this.layoutDefinition.frames.get(i2)).flipped.booleanValue()) {
                BeautyCustomClipView imageView = (BeautyCustomClipView) ((BeautyFrame) this.layoutDefinition.frames.get(i2)).imageView.getParent();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.setMargins(this.frameMargin, this.frameMargin, this.frameMargin, this.frameMargin);
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Turns on child clipping and sets the corner radius on each regular frame's clip view, then
     * invalidates it so it redraws with the new radius. Background frames keep square corners.
     */
    public void setClipRadius(int radius) {
        this.clipRadius = radius;
        for (int i2 = 0; i2 < this.layoutDefinition.frames.size(); i2++) {
            BeautyFrame beautyFrame = this.layoutDefinition.frames.get(i2);
            if (!beautyFrame.flipped.booleanValue()) {
                BeautyCustomClipView beautyCustomClipView = (BeautyCustomClipView) beautyFrame.imageView.getParent();
                beautyCustomClipView.setClipChildren(true);
                beautyCustomClipView.cornerRadius = radius;
                beautyCustomClipView.invalidate();
            }
        }
    }

    /**
     * Relies on selectedImages being filled by the time this runs. An "id" argument selects the
     * layout with that layoutId from the first category. If no layout matches, the first layout is
     * kept.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ArrayList arrayList = BeautySaveSerializableFile.getInstance().loadForGroup(getActivity(), this.selectedImages.size()).layoutCategories.get(0).layouts;
        this.defaultLayout = (BeautyLayoutDefinition) arrayList.get(0);
        this.hideOverlays = 0;
        if (getArguments() != null && getArguments().containsKey("id")) {
            int layoutId = getArguments().getInt("id");
            // A single image with id 0 switches to layout 1 when the image is square. The image is
            // decoded at 100 by 100 only to compare its width and height.
            if (this.selectedImages.size() == 1 && layoutId == 0) {
                Bitmap bitmap = imageUtility.decodeScaledWithExif((String) this.selectedImages.get(0), 100, 100);
                if (bitmap != null && bitmap.getWidth() == bitmap.getHeight()) {
                    layoutId = 1;
                }
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                BeautyLayoutDefinition layout = (BeautyLayoutDefinition) it.next();
                if (layout.layoutId.intValue() == layoutId) {
                    this.defaultLayout = layout;
                    return;
                }
            }
        }
    }

    /**
     * Stores the bitmap on the selected frame and then displays it through loadFrameImage, which
     * uses the bitmap directly when it is not null and not recycled.
     */
    public void setFrameBitmap(Bitmap bitmap) {
        if (this.selectedFrame != null) {
            this.selectedFrame.bitmap = bitmap;
            if (this.pendingAction != null && this.pendingAction.equals("ACTION_EDIT")) {
                this.selectedFrame.enabled = Boolean.valueOf(true);
                this.pendingAction = null;
            }
            loadFrameImage(this.selectedFrame);
        }
    }

    /**
     * Decodes the new path at the size loadFrameImage last stored in rotation and zOrder, then
     * hands the bitmap to setFrameBitmap to cache and show it.
     */
    public void setFramePath(String path) {
        if (this.selectedFrame != null) {
            this.selectedFrame.imagePath = path;
            setFrameBitmap(this.imageUtility.loadScaledBitmap(path, this.selectedFrame.rotation,
                    this.selectedFrame.zOrder));
        }
    }

    class FrameClickListener implements View.OnClickListener {
        final BeautyFrame frame;

        FrameClickListener(BeautyFrame frame) {
            this.frame = frame;
        }

        @Override
        public void onClick(View view) {
            selectedFrame = this.frame;
            showRetakeDialog();
        }
    }

    /**
     * Removes itself first, so each registration runs once; removeGlobalOnLayoutListener covers
     * API levels below 16. The first pass uses defaultLayout without force. Later passes, when a
     * layout already exists, force a rebuild at the new size.
     */
    class CollageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final View view;

        CollageLayoutListener(View view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= 16) {
                this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            BaseCollageFragment fragment = BeautyPhotoGridFrag.this;
            int statusBarHeight = utilityMethods.getStatusBarHeight(BeautyPhotoGridFrag.this.getActivity());
            fragment.layoutSize = new Point(this.view.getWidth(), this.view.getHeight() - statusBarHeight);
            BeautyLayoutDefinition beautyLayoutDefinition = layoutDefinition;
            boolean force = false;
            if (beautyLayoutDefinition == null) {
                beautyLayoutDefinition = defaultLayout;
            } else {
                force = true;
            }
            applyLayout(beautyLayoutDefinition, force);

        }
    }

    /**
     * Starts the camera with PROVIDE_RESULT and request code 103 through the activity's
     * startActivityForResult, so the result is delivered to the activity, not to this fragment.
     */
    class RetakeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("PROVIDE_RESULT", true);
            Intent intent = new Intent(getActivity(), BeautyCameraActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivityForResult(intent, 103);
        }
    }

    /**
     * Only caches the decoded bitmap on its frame and does not redraw. The cached bitmap is shown
     * the next time loadFrameImage runs for that frame.
     */
    class FrameBitmapCallBack implements BeautyICallBack {
        final BeautyFrame frame;

    FrameBitmapCallBack(BeautyFrame frame) {
        this.frame = frame;
    }
        @Override
        public void onResult(Object o) {
            // A null result is ignored, as is a result arriving while getActivity() returns null.
            if (o != null && getActivity() != null) {
                this.frame.bitmap = (Bitmap) o;
            }
        }
    }
class IgnoreClickListener implements View.OnClickListener {


    // Consumes clicks on the collage background without any action
    @Override
    public void onClick(View view) {
    }
}
}
