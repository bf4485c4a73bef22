/*
 * Holds a single style resource identifier, set once when the class loads.
 */
package androidx.coordinatorlayout;

public final class R$style {

    public static final int a;

    static {
        a = 2131821247;
    }
}
