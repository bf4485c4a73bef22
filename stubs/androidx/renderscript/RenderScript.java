package androidx.renderscript;

import android.content.Context;

// Stands in for the unserved androidx.renderscript: the context the CPU stand-ins run in.
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** The CPU context holds nothing to release. */
    public void destroy() {
    }
}
