package droid.beautycam.beautyselfielivecamera;

public final class R$styleable {

    /**
     * Attribute resource IDs, set once on class load. Order matters, since styled attributes are
     * looked up by position.
     */
    public static final int[] styleableAttrs;

    static {
        styleableAttrs = new int[] {2130903524, 2130903525, 2130903526, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535};
    }
}
