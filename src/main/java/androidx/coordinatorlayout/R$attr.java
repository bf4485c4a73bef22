/*
 * Holds a single attribute resource identifier, set once when the class loads.
 */
package androidx.coordinatorlayout;

public final class R$attr {

    public static final int a;

    static {
        a = 2130903242;
    }
}
