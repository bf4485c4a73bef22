/*
 * Shows the finished collage screen. It inherits the collage layout from BeautyPhotoGridFrag,
 * plays an animated hint on the preview image, and offers save, share, edit and back actions.
 * Saving renders frameLayout to a bitmap, writes it to a new image file, registers it with the
 * media scanner and keeps the path in savedPath. Each share action and the edit action reuse
 * savedPath when it is set and otherwise save first. After a fresh save, the edit action waits 500
 * ms on a Handler before OpenEditorRunnable hands the path to BeautyProEdit.
 */
package droid.beautycam.beautyselfielivecamera.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.baseclass.BeautyBaseActivity;
import droid.beautycam.beautyselfielivecamera.magic.ui.BeautyCameraActivity;
import droid.beautycam.beautyselfielivecamera.utility.BeautyImageUtility;

import java.util.ArrayList;

public class BeautyMainFrag extends BeautyPhotoGridFrag implements View.OnClickListener {
    ImageView previewImage;
    /**
     * Path of the last successful save. It stays null until saveImage succeeds, and every action
     * checks it to decide whether a save is needed first.
     */
    private String savedPath;
    String privacyUrl = "https://privacy.example/";

    /**
     * If the capture returns null or the write returns no path, savedPath keeps its old value and
     * no toast appears, so callers that read savedPath right after this call can still see null.
     */
    private void saveImage() {
        final Bitmap bitmap = imageUtility.captureView(frameLayout);
        if (bitmap != null) {
            String path = imageUtility.saveBitmapToFile(bitmap, BeautyImageUtility.getInstance().createImageFile(getActivity()).getPath());
            if (path != null) {
                imageUtility.scanMediaFile(getActivity(), path);
                savedPath = path;
                Toast.makeText(getActivity(), "Saved Successfully", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Glide loads savedPath into the preview and shows the black_alpha colour as a placeholder
        // until the image is ready.
        DrawableRequestBuilder<String> load = Glide.with(getActivity()).load(savedPath);
        load.placeholder(R.color.black_alpha);
        load.into(previewImage);
        Toast.makeText(getActivity(), "Touch to adjust each image!", Toast.LENGTH_LONG).show();
    }

    /**
     * Finishes the host activity, then starts the camera. FLAG_ACTIVITY_CLEAR_TOP closes any
     * activities above an existing BeautyCameraActivity in the task and delivers the intent to it,
     * instead of stacking a second camera.
     */
    public void openCamera() {
        getActivity().supportFinishAfterTransition();
        Intent intent = new Intent(getActivity(), BeautyCameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        new Handler();
    }

    /**
     * The host must be a BeautyBaseActivity that has a support action bar, because the cast and
     * the hide call depend on it.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.frag_main, viewGroup, false);
        ((BeautyBaseActivity) getActivity()).getSupportActionBar().hide();
        previewImage = inflate.findViewById(R.id.editpage);
        ProgressBar progressBar = inflate.findViewById(R.id.progressBar);
        previewImage.setOnClickListener(this);
        inflate.findViewById(R.id.share).setOnClickListener(this);
        inflate.findViewById(R.id.shareInsta).setOnClickListener(this);
        inflate.findViewById(R.id.sharewhatsapp).setOnClickListener(this);
        inflate.findViewById(R.id.shareFacebook).setOnClickListener(this);
        inflate.findViewById(R.id.back).setOnClickListener(this);
        inflate.findViewById(R.id.privacy).setOnClickListener(this);

        inflate.findViewById(R.id.save).setOnClickListener(this);
        // The image_change resource is cast to AnimationDrawable before start, so it must be an
        // animation-list drawable.
        previewImage.setBackgroundResource(R.drawable.image_change);
        ((AnimationDrawable) previewImage.getBackground()).start();
        return inflate;
    }

    /**
     * Dispatches on the clicked view's id. The four share cases follow one pattern: share the
     * saved file if one exists, otherwise save and then share.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                openCamera();
                return;
            case R.id.privacy:
                utilityMethods.openPrivacyPolicy(getActivity(), privacyUrl);
                return;
            case R.id.editpage:
                if (savedPath != null) {
                    final ArrayList arrayList = new ArrayList();
                    arrayList.add(savedPath);
                    Bundle bundle = new Bundle();
                    // OpenEditorRunnable builds the same one-element list under the same key.
                    bundle.putStringArrayList("selected_images", arrayList);
                    ((BeautyBaseActivity) getActivity()).startSubActivity(BeautyProEdit.class.getName(), bundle);
                    getActivity().supportFinishAfterTransition();
                    return;
                }
                // Otherwise the view is saved first, and the editor opens 500 ms later through
                // OpenEditorRunnable.
                saveImage();

                new Handler().postDelayed(new OpenEditorRunnable(),500);
                return;
            case R.id.save:
                saveImage();
                return;
            case R.id.share:
                if (savedPath != null) {
                    utilityMethods.shareImage(getActivity(), savedPath, null);
                    return;
                }
                // saveImage runs synchronously on this thread, so after a successful save
                // savedPath is already set when the share call below reads it.
                saveImage();
                utilityMethods.shareImage(getActivity(), savedPath, null);
                return;
            case R.id.shareFacebook:
                if (savedPath != null) {
                    utilityMethods.shareViaFacebook(getActivity(), savedPath, previewImage);
                    return;
                }
                saveImage();
                utilityMethods.shareViaFacebook(getActivity(), savedPath, previewImage);
                return;
            case R.id.shareInsta:

                if (savedPath != null) {
                    utilityMethods.shareViaInstagram(getActivity(), savedPath, previewImage);
                    return;
                }
                saveImage();
                utilityMethods.shareViaInstagram(getActivity(), savedPath, previewImage);
                return;
            case R.id.sharewhatsapp:
                if (savedPath != null) {
                    utilityMethods.shareViaWhatsapp(getActivity(), savedPath, previewImage);
                    return;
                }
                saveImage();
                utilityMethods.shareViaWhatsapp(getActivity(), savedPath, previewImage);
                return;
        }
    }

    /**
     * Runs on the main thread 500 ms after saveImage. If that save produced no path, savedPath is
     * still null and the editor is not opened.
     */
    class OpenEditorRunnable implements Runnable {
        @Override
        public void run() {
            if (savedPath != null) {
                final ArrayList arrayList = new ArrayList();
                arrayList.add(savedPath);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("selected_images", arrayList);
                ((BeautyBaseActivity) getActivity()).startSubActivity(BeautyProEdit.class.getName(), bundle);
                getActivity().supportFinishAfterTransition();
            }
        }
    }

}
