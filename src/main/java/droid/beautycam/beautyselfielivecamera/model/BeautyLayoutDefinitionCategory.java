/*
 * Groups layouts under a name; BeautySaveSerializableFile builds the single "Grid" category and
 * replaces its layouts list when filtering or merging.
 */
package droid.beautycam.beautyselfielivecamera.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BeautyLayoutDefinitionCategory implements Serializable {

    public String name;
    public ArrayList<BeautyLayoutDefinition> layouts;

    public BeautyLayoutDefinitionCategory(String name, ArrayList<BeautyLayoutDefinition> layouts){
        this.name = name;
        this.layouts = layouts;
    }
}
