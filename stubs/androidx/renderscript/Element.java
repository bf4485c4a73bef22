package androidx.renderscript;

// Stands in for the unserved androidx.renderscript: the only element used, 4 bytes per pixel (ARGB).
public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
