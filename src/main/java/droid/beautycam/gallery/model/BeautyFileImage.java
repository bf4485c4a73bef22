/*
 * Holds one image's media-store metadata and flattens it into an Android Parcel and back.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order: id,
 * displayName, dateTaken, path, bucketName, size, type, width, height. The selected flag is not
 * written, so a copy rebuilt from a Parcel starts unselected.
 */
package droid.beautycam.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import droid.beautycam.beautyselfielivecamera.utility.BeautyAppUtilityMethods;

public class BeautyFileImage implements Parcelable {
    /**
     * Selection marker set and cleared by the photos screen; it is not parceled, so it reads false
     * after a parcel round trip.
     */
    public boolean selected;
    public int height;
    public long id;
    public String displayName;
    public long dateTaken;
    public String path;
    public String bucketName;
    public long size;
    public String type;
    public int width;
    /**
     * Android's Parcelable machinery looks up this static field by the name CREATOR to rebuild
     * instances.
     */
    public static final Creator<BeautyFileImage> CREATOR = new MyCreator();

    public BeautyFileImage(String type, long id, String displayName, long dateTaken, String path,
                           String bucketName, long duration, long size, int width, int height, int bucketId) {
        BeautyAppUtilityMethods.getInstance();

        this.id = id;
        this.displayName = displayName;
        this.dateTaken = dateTaken;
        this.path = path;
        this.bucketName = bucketName;
        this.size = size;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor; changing one
        // side only shifts values into the wrong fields.
        dest.writeLong(this.id);
        dest.writeString(this.displayName);
        dest.writeLong(this.dateTaken);
        dest.writeString(this.path);
        dest.writeString(this.bucketName);
        dest.writeLong(this.size);
        dest.writeString(this.type);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them, leaving selected at its default
     * false.
     */
    private BeautyFileImage(Parcel in) {
        this.id = in.readLong();
        this.displayName = in.readString();
        this.dateTaken = in.readLong();
        this.path = in.readString();
        this.bucketName = in.readString();
        this.size = in.readLong();
        this.type = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    static class MyCreator implements Parcelable.Creator<BeautyFileImage> {
        @Override
        public BeautyFileImage createFromParcel(Parcel source) {
            return new BeautyFileImage(source);
        }

        @Override
        public BeautyFileImage[] newArray(int size) {
            // Returns an array of nulls of the requested length, for use when a typed array is
            // unparceled.
            return new BeautyFileImage[size];
        }
    }
}
