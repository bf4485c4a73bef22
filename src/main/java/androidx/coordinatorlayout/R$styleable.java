/*
 * Groups attribute identifiers into two arrays and defines int constants that match positions in
 * them. b and c are 0 and 1, the two positions of a; e through k run 0 to 6, the seven positions
 * of d.
 */
package androidx.coordinatorlayout;

public final class R$styleable {

    public static final int[] a;

    public static final int b;

    public static final int c;

    public static final int[] d;

    public static final int e;

    public static final int f;

    public static final int g;

    public static final int h;

    public static final int i;

    public static final int j;

    public static final int k;

    static {
        a = new int[] {2130903408, 2130903629};
        b = 0;
        c = 1;
        // The first entry is the platform layout_gravity attribute, so position 0, the value of e,
        // refers to it.
        d = new int[] {android.R.attr.layout_gravity, 2130903415, 2130903416, 2130903417, 2130903461, 2130903470, 2130903471};
        e = 0;
        f = 1;
        g = 2;
        h = 3;
        i = 4;
        j = 5;
        k = 6;
    }
}
