package droid.beautycam.magicfilter.utils;

// Stands in for the maker's GPU camera/filter engine (a camera device and an OpenGL renderer, not
// rebuilt). MagicImageView.requestBitmap hands its rendered bitmap to onResult.
public interface ICallBack {
    void onResult(Object result);
}
