// Small stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage), written for this
// project (no maker's code): saturation computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Mixes each pixel with its grey (luminance) value: saturation 0 gives grey, 1 leaves the image
 * as it is, 2 doubles the colour.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {

    private float mSaturation = 1f;

    public GPUImageSaturationFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }

    @Override
    void apply(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float r = (p >> 16 & 255) / 255f, g = (p >> 8 & 255) / 255f, b = (p & 255) / 255f;
            float grey = 0.2125f * r + 0.7154f * g + 0.0721f * b;
            pixels[i] = argb(p >>> 24, grey + (r - grey) * mSaturation,
                    grey + (g - grey) * mSaturation, grey + (b - grey) * mSaturation);
        }
    }
}
