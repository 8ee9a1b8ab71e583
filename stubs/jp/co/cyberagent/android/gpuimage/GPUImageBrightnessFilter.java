// Small stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage), written for this
// project (no maker's code): brightness computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Adds the brightness (-1..1, 0 leaves the image as it is) to each colour channel.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float mBrightness;

    public GPUImageBrightnessFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    @Override
    void apply(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = argb(p >>> 24, (p >> 16 & 255) / 255f + mBrightness,
                    (p >> 8 & 255) / 255f + mBrightness, (p & 255) / 255f + mBrightness);
        }
    }
}
