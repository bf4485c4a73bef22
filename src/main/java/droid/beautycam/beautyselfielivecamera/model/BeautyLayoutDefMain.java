/*
 * Root of the saved catalogue, holding the layout categories and sticker categories that
 * BeautySaveSerializableFile writes and reads as one serialized object.
 */
package droid.beautycam.beautyselfielivecamera.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BeautyLayoutDefMain implements Serializable {

    public ArrayList<BeautyLayoutDefinitionCategory> layoutCategories;
    public ArrayList<BeautyStickerCategory> stickerCategories;

    public BeautyLayoutDefMain(ArrayList<BeautyLayoutDefinitionCategory> layoutCategories, ArrayList<BeautyStickerCategory> stickerCategories) {
        this.layoutCategories = layoutCategories;
        this.stickerCategories = stickerCategories;
    }

}
