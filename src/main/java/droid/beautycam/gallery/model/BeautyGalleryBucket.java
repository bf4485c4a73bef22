/*
 * Groups the images that share one bucket name, using the path of the first image as the cover;
 * images and count are filled in later by the photos fragment's grouping pass.
 */
package droid.beautycam.gallery.model;

import java.util.ArrayList;

public class BeautyGalleryBucket {
    public String coverPath;
    public String bucketName;
    public ArrayList<BeautyFileImage> images;
    public int count;

    public BeautyGalleryBucket(String bucketName, String coverPath) {
        this.bucketName = bucketName;
        this.coverPath = coverPath;
    }
}
