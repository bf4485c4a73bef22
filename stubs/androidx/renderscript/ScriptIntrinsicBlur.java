package androidx.renderscript;

// Stands in for the unserved androidx.renderscript: a gaussian blur computed on the CPU, one
// horizontal and one vertical pass per channel, edges clamped (sigma = 0.4 * radius + 0.6, as the
// intrinsic's).
public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Lets go of the input allocation. */
    public void destroy() {
        input = null;
    }

    public void forEach(Allocation output) {
        int w = input.width, h = input.height, r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] rows = new int[w * h];
        pass(input.pixels, rows, kernel, w, h, 1, w);
        pass(rows, output.pixels, kernel, h, w, w, 1);
    }

    // Blurs lines of n pixels `step` apart; `count` lines, each starting `next` after the last.
    private static void pass(int[] in, int[] out, float[] kernel, int n, int count, int step, int next) {
        int r = kernel.length / 2;
        for (int line = 0; line < count; line++) {
            int base = line * next;
            for (int i = 0; i < n; i++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int p = in[base + Math.min(n - 1, Math.max(0, i + k)) * step];
                    float f = kernel[k + r];
                    a += f * (p >>> 24);
                    red += f * ((p >> 16) & 0xFF);
                    g += f * ((p >> 8) & 0xFF);
                    b += f * (p & 0xFF);
                }
                out[base + i * step] = Math.round(a) << 24 | Math.round(red) << 16 | Math.round(g) << 8 | Math.round(b);
            }
        }
    }
}
