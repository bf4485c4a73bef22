package droid.beautycam.beautyselfielivecamera.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.baseclass.BeautyBaseActivity;
import droid.beautycam.beautyselfielivecamera.magic.adapter.BeautyFilterAdapter;
import droid.beautycam.beautyselfielivecamera.magic.helper.BeautyFilterTypeHelper;
import droid.beautycam.beautyselfielivecamera.model.BeautyFrame;
import droid.beautycam.beautyselfielivecamera.utility.BeautyImageUtility;
import droid.beautycam.magicfilter.BeautyMagicEngine;
import droid.beautycam.magicfilter.filter.helper.BeautyMagicFilterFactory;
import droid.beautycam.magicfilter.filter.helper.BeautyMagicFilterType;
import droid.beautycam.magicfilter.utils.ICallBack;
import droid.beautycam.magicfilter.widget.MagicImageView;

/**
 * Filter screen. It previews a frame built from BeautyBaseActivity.selectedFrame, and the shared
 * frame's bitmap changes only when attachCallback's result arrives.
 */
public class BeautyFilterFrag extends Fragment {

    RecyclerView filterList;
    MagicImageView magicPreview;

    private BeautyFrame frame;
    private BeautyImageUtility imageUtility;

    private Bitmap filteredBitmap;

    private BeautyFilterAdapter.OnFilterChangeListener filterChangeListener = new FilterPickListener();


    private void initEngine() {
        BeautyMagicEngine.Builder builder = new BeautyMagicEngine
                .Builder();

        builder.build(magicPreview);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initializing filters list
        BeautyMagicFilterFactory.init();
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        BeautyFilterAdapter mAdapter = new BeautyFilterAdapter(getActivity(), BeautyFilterTypeHelper.FILTER_TYPES);
        filterList.setAdapter(mAdapter);
        mAdapter.setOnFilterChangeListener(filterChangeListener);

        // The engine is built on magicPreview before any bitmap is set on it.
        initEngine();

        // A frame with enabled set reuses its bitmap. Otherwise the image is decoded from
        // imagePath, applying rotation and zOrder.
        filteredBitmap = frame.enabled ? frame.bitmap :
                imageUtility.decodeScaledWithExif(frame.imagePath, frame.rotation, frame.zOrder);

        // Seting filteredBitmap to Image view
        magicPreview.setImageBitmap(filteredBitmap);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This frame is built from the shared selectedFrame. The shared frame's bitmap is replaced
        // only in ReturnResultRunnable.
        frame = new BeautyFrame(BeautyBaseActivity.selectedFrame);
        imageUtility = BeautyImageUtility.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // With a null parent, layout attributes on the root element of frag_filter are ignored.
        View view = inflater.inflate(R.layout.frag_filter, null, false);

        magicPreview = view.findViewById(R.id.magicImageView);
        filterList = view.findViewById(R.id.rvFilters);
        return view;
    }


    @Override
    public void onDestroyView() {
        magicPreview.release();
        super.onDestroyView();
    }


    // Setting filter on the filteredBitmap based on the selected one

    class FilterPickListener implements BeautyFilterAdapter.OnFilterChangeListener {

        @Override
        public void onFilterChanged(BeautyMagicFilterType type, int position) {
            // Skips setFilter when the tapped type is already the current filter.
            if (BeautyMagicFilterFactory.getCurrentFilterType() != type)
                BeautyMagicEngine.getInstance().setFilter(type);
        }
    }

    /**
     * Asks the preview for the filtered bitmap. The answer arrives later in FilteredBitmapCallBack.
     */
    public void attachCallback() {
        magicPreview.requestBitmap(new FilteredBitmapCallBack());
    }
    // Receives the filtered bitmap and hands it back to the parent activity using setResult.

    class FilteredBitmapCallBack implements ICallBack {

        @Override
        public void onResult(Object response) {
            // The bitmap is stored before the UI work is posted, so ReturnResultRunnable reads the new one.
            frame.bitmap = (Bitmap) response;

            getActivity().runOnUiThread(new ReturnResultRunnable());
        }

        class ReturnResultRunnable implements Runnable {

            public void run() {
                // The shared frame is updated before setResult, so the caller sees the filtered
                // bitmap once RESULT_OK comes back.
                BeautyBaseActivity.selectedFrame.bitmap = frame.bitmap;
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().supportFinishAfterTransition();
            }
        }
    }


}
