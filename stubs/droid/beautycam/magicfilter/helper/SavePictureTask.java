package droid.beautycam.magicfilter.helper;

// Stands in for the maker's GPU camera/filter engine (a camera device and an OpenGL renderer, not
// rebuilt). Only the listener is used: BeautyMagicEngine.savePicture writes the JPEG itself.
public class SavePictureTask {

    public interface OnPictureSaveListener {
        /** Called on the main thread with the absolute path of the written JPEG. */
        void onSaved(String path);
    }
}
