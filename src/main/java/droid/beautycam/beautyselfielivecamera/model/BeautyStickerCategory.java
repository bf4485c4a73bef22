/*
 * A sticker category stored inside the saved root object; its only state is the sticker list.
 */
package droid.beautycam.beautyselfielivecamera.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BeautyStickerCategory implements Serializable {

    public ArrayList<Object> stickers;

    public BeautyStickerCategory(Integer id,String name, ArrayList<Object> stickers){
        this.stickers = stickers;
    }
}
