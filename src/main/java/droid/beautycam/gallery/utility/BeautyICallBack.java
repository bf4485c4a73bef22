package droid.beautycam.gallery.utility;

/**
 * Receives the item a gallery row was tapped for (a bucket or an image).
 */
public interface BeautyICallBack {
    void onCallback(Object obj);
}
