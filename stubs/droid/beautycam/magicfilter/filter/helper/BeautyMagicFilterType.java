package droid.beautycam.magicfilter.filter.helper;

// Stands in for the maker's GPU camera/filter engine (a camera device and an OpenGL renderer, not
// rebuilt). The filters; BeautyMagicEngine gives each one its ColorMatrix. NONE leaves the pixels as
// they are.
public enum BeautyMagicFilterType {
    NONE, WARM, COOL, SEPIA, MONO, VINTAGE, VIVID, FADE, ROSE, NIGHT
}
