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
    public void C0(View view, Bundle savedInstanceState) {

        ((BeautyBaseActivity) j()).z().u(R.string.app_name);
        ((BeautyBaseActivity) j()).z().s(true);
        super.C0(view, savedInstanceState);


        frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);

        frameHolder = (FrameLayout) view.findViewById(R.id.frame);

        utilityMethods.init(j());
    }

    @Override
    public void d0(Bundle savedInstanceState) {
        super.d0(savedInstanceState);
        // selectedImages stays null when the arguments lack the "selected_images" key.
        if (o() != null && o().containsKey("selected_images"))
            selectedImages = o().getStringArrayList("selected_images");

        // C0 calls utilityMethods.init, so this assignment has to come first.
        utilityMethods = BeautyAppUtilityMethods.getInstance();
        imageUtility = BeautyImageUtility.getInstance();
    }

    @Override
    public void i0() {
        clearLayoutDefinition();
        super.i0();
    }

    @Override
    public void k0() {
        ((BeautyBaseActivity) j()).setMenuVisible(false);
        super.k0();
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
     * Needs frameLayout from C0 and a non-null layoutSize to be set first.
     */
    protected ViewGroup.LayoutParams applyLayout(BeautyLayoutDefinition template) {
        template.fitToView(frameLayout, layoutSize);
        return frameLayout.getLayoutParams();
    }


}
