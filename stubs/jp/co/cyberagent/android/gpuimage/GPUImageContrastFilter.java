// Small stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage), written for this
// project (no maker's code): contrast computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Spreads each colour channel away from mid grey by the contrast factor (1 leaves the image as
 * it is, below 1 flattens it, above 1 strengthens it).
 */
public class GPUImageContrastFilter extends GPUImageFilter {

    private float mContrast = 1f;

    public GPUImageContrastFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    @Override
    void apply(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = argb(p >>> 24, ((p >> 16 & 255) / 255f - 0.5f) * mContrast + 0.5f,
                    ((p >> 8 & 255) / 255f - 0.5f) * mContrast + 0.5f,
                    ((p & 255) / 255f - 0.5f) * mContrast + 0.5f);
        }
    }
}
