// Small stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage), written for this
// project (no maker's code): a black vignette computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Darkens pixels towards black by their distance from the centre, in coordinates where the image
 * spans 0..1: nothing nearer than the start, fully black from the end, smoothly in between.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {

    private final float mVignetteEnd = 0.75f;
    private float mVignetteStart = 0.75f;

    public GPUImageVignetteFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public void setVignetteStart(float vignetteStart) {
        mVignetteStart = vignetteStart;
    }

    @Override
    void apply(int[] pixels, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f) / width - 0.5f, dy = (y + 0.5f) / height - 0.5f;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                float t = mVignetteEnd <= mVignetteStart ? (distance < mVignetteStart ? 0f : 1f)
                        : Math.max(0f, Math.min(1f, (distance - mVignetteStart) / (mVignetteEnd - mVignetteStart)));
                float keep = 1f - t * t * (3f - 2f * t);
                int i = y * width + x, p = pixels[i];
                pixels[i] = argb(p >>> 24, (p >> 16 & 255) / 255f * keep,
                        (p >> 8 & 255) / 255f * keep, (p & 255) / 255f * keep);
            }
        }
    }
}
