/*
 * Small stand-in for the AmniX skin smoothness SDK, written for this project (no maker's code).
 * It keeps one stored bitmap and works on the CPU: smoothing is a self-guided filter (a blur that
 * keeps edges) whose radius and strength grow with the value (0..1000), and whitening lightens
 * every colour towards white by an amount that grows with the value (0..20).
 */
package com.amnix.skinsmoothness;

import android.graphics.Bitmap;

public class AmniXSkinSmooth {

    private static final AmniXSkinSmooth sInstance = new AmniXSkinSmooth();

    private Bitmap mBitmap;
    private float mSmoothness, mWhiteness;

    public static AmniXSkinSmooth getInstance() {
        return sInstance;
    }

    /**
     * Keeps a copy of bitmap to work on, and recycles the given one when asked.
     */
    public synchronized void storeBitmap(Bitmap bitmap, boolean recycle) {
        mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) bitmap.recycle();
    }

    /**
     * Starts a run with neither effect set.
     */
    public synchronized void initSdk() {
        mSmoothness = 0;
        mWhiteness = 0;
    }

    /**
     * The start calls only set the levels; the work is done once, in getBitmapAndFree.
     */
    public synchronized void startFullBeauty(float smoothness, float whiteness) {
        mSmoothness = smoothness;
        mWhiteness = whiteness;
    }

    public synchronized void startSkinSmoothness(float smoothness) {
        mSmoothness = smoothness;
    }

    public synchronized void startSkinWhiteness(float whiteness) {
        mWhiteness = whiteness;
    }

    /**
     * Returns the stored bitmap smoothed and whitened by the set levels, and forgets it. Null
     * when nothing is stored.
     */
    public synchronized Bitmap getBitmapAndFree() {
        Bitmap bitmap = mBitmap;
        mBitmap = null;
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        smooth(pixels, w, h, Math.min(Math.max(mSmoothness / 1000f, 0f), 1f));
        whiten(pixels, Math.min(Math.max(mWhiteness / 20f, 0f), 1f));
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public synchronized void unInitSdk() {
        mBitmap = null;
        mSmoothness = 0;
        mWhiteness = 0;
    }

    /**
     * Guided filter with each colour channel as its own guide: flat areas take the local mean,
     * while strong edges (local variance well above eps) are kept.
     */
    private static void smooth(int[] pixels, int w, int h, float strength) {
        if (strength <= 0) return;
        int radius = 1 + Math.round(strength * 9);
        float eps = 0.05f * strength * 255 * 255;
        int n = w * h;
        float[] in = new float[n], sq = new float[n], a = new float[n], b = new float[n];
        for (int shift = 16; shift >= 0; shift -= 8) {
            for (int i = 0; i < n; i++) {
                in[i] = (pixels[i] >> shift) & 0xFF;
                sq[i] = in[i] * in[i];
            }
            float[] mean = boxMean(in, w, h, radius), meanSq = boxMean(sq, w, h, radius);
            for (int i = 0; i < n; i++) {
                float var = meanSq[i] - mean[i] * mean[i];
                a[i] = var / (var + eps);
                b[i] = (1 - a[i]) * mean[i];
            }
            float[] meanA = boxMean(a, w, h, radius), meanB = boxMean(b, w, h, radius);
            for (int i = 0; i < n; i++) {
                int v = Math.min(255, Math.max(0, Math.round(meanA[i] * in[i] + meanB[i])));
                pixels[i] = (pixels[i] & ~(0xFF << shift)) | (v << shift);
            }
        }
    }

    /**
     * Mean over the (2 radius + 1) square around each pixel, cut at the borders, from a summed
     * area table.
     */
    private static float[] boxMean(float[] src, int w, int h, int radius) {
        int stride = w + 1;
        double[] sum = new double[stride * (h + 1)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                sum[(y + 1) * stride + x + 1] = src[y * w + x] + sum[y * stride + x + 1]
                        + sum[(y + 1) * stride + x] - sum[y * stride + x];
            }
        }
        float[] mean = new float[w * h];
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - radius), y1 = Math.min(h, y + radius + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - radius), x1 = Math.min(w, x + radius + 1);
                double s = sum[y1 * stride + x1] - sum[y0 * stride + x1] - sum[y1 * stride + x0] + sum[y0 * stride + x0];
                mean[y * w + x] = (float) (s / ((x1 - x0) * (y1 - y0)));
            }
        }
        return mean;
    }

    /**
     * Moves each colour channel towards white, up to half way at full strength. Alpha is kept.
     */
    private static void whiten(int[] pixels, float strength) {
        if (strength <= 0) return;
        float k = 0.5f * strength;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, bl = p & 0xFF;
            r += Math.round((255 - r) * k);
            g += Math.round((255 - g) * k);
            bl += Math.round((255 - bl) * k);
            pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | bl;
        }
    }
}
