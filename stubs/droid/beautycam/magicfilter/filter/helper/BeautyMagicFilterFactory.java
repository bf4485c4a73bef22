package droid.beautycam.magicfilter.filter.helper;

// Stands in for the maker's GPU camera/filter engine (a camera device and an OpenGL renderer, not
// rebuilt). It holds the filter the engine renders with; BeautyMagicEngine.setFilter sets it.
public class BeautyMagicFilterFactory {

    private static BeautyMagicFilterType currentFilterType = BeautyMagicFilterType.NONE;

    /** A filter screen (or a newly built engine) starts with no filter. */
    public static void init() {
        currentFilterType = BeautyMagicFilterType.NONE;
    }

    public static void reset() {
        currentFilterType = BeautyMagicFilterType.NONE;
    }

    public static BeautyMagicFilterType getCurrentFilterType() {
        return currentFilterType;
    }

    public static void setCurrentFilterType(BeautyMagicFilterType type) {
        currentFilterType = type;
    }
}
