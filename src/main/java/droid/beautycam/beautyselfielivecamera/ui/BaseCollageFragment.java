package droid.beautycam.beautyselfielivecamera.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.baseclass.BeautyBaseActivity;
import droid.beautycam.beautyselfielivecamera.model.BeautyLayoutDefinition;
import droid.beautycam.beautyselfielivecamera.utility.BeautyAppUtilityMethods;
import droid.beautycam.beautyselfielivecamera.utility.BeautyImageUtility;

import java.util.ArrayList;

/**
 * Base for collage screens. It reads "selected_images" from its arguments and holds the layout
 * state shared by subclasses.
 */
public class BaseCollageFragment extends Fragment {




    protected BeautyLayoutDefinition layoutDefinition;
    protected FrameLayout collageFrame;
    protected Point layoutSize;

    protected BeautyAppUtilityMethods utilityMethods;
    protected BeautyImageUtility imageUtility;

    protected FrameLayout frameHolder;

    FrameLayout frameLayout;

    protected ArrayList<String> selectedImages;







    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ((BeautyBaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((BeautyBaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onViewCreated(view, savedInstanceState);


        frameLayout = view.findViewById(R.id.frameLayout);

        frameHolder = view.findViewById(R.id.frame);

        utilityMethods.init(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // selectedImages stays null when the arguments lack the "selected_images" key.
        if (getArguments() != null && getArguments().containsKey("selected_images"))
            selectedImages = getArguments().getStringArrayList("selected_images");

        // onViewCreated calls utilityMethods.init, so this assignment has to come first.
        utilityMethods = BeautyAppUtilityMethods.getInstance();
        imageUtility = BeautyImageUtility.getInstance();
    }

    @Override
    public void onDestroy() {
        clearLayoutDefinition();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        ((BeautyBaseActivity) getActivity()).setMenuVisible(false);
        super.onDestroyView();
    }

    /**
     * Does nothing when layoutDefinition is null. The field is not cleared afterwards, so a second
     * call releases the same definition again.
     */
    protected void clearLayoutDefinition() {
        if (layoutDefinition != null)
            layoutDefinition.releaseResources();
    }


    /**
     * Needs frameLayout from onViewCreated and a non-null layoutSize to be set first.
     */
    protected ViewGroup.LayoutParams applyLayout(BeautyLayoutDefinition template) {
        template.fitToView(frameLayout, layoutSize);
        return frameLayout.getLayoutParams();
    }


}
