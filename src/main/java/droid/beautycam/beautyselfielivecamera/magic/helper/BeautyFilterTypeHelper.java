package droid.beautycam.beautyselfielivecamera.magic.helper;

import droid.beautycam.magicfilter.filter.helper.BeautyMagicFilterType;

/**
 * The filters in list order (NONE first) and the name a list row shows for each.
 */
public class BeautyFilterTypeHelper {

    public static final BeautyMagicFilterType[] FILTER_TYPES = BeautyMagicFilterType.values();

    /** NONE is "Original"; any other type is its name with only the first letter capital. */
    public static String getFilterName(BeautyMagicFilterType type) {
        if (type == BeautyMagicFilterType.NONE) {
            return "Original";
        }
        String name = type.name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }
}
