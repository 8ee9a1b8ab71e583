// Small stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage), written for this
// project (no maker's code): a tone curve read from an Adobe curve (.acv) file, applied on the CPU.
package jp.co.cyberagent.android.gpuimage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Maps each colour channel through its own curve and then through the composite (RGB) curve.
 * Until a curve file is read every curve leaves the values as they are.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {

    /**
     * Lookup tables of 256 entries: composite, red, green, blue.
     */
    private final int[][] mCurves = new int[4][];

    public GPUImageToneCurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        for (int c = 0; c < 4; c++) {
            mCurves[c] = curve(new int[]{0, 255}, new int[]{0, 255});
        }
    }

    /**
     * Reads an .acv file: big-endian shorts giving the version, the number of curves (composite,
     * red, green, blue, in that order; missing ones stay straight), then for each curve its point
     * count and per point the output and the input value (0..255). Closes the stream.
     */
    public void setFromCurveFileInputStream(InputStream input) {
        try (DataInputStream in = new DataInputStream(input)) {
            in.readShort();
            int count = in.readShort();
            for (int c = 0; c < count; c++) {
                int points = in.readShort();
                int[] outputs = new int[points], inputs = new int[points];
                for (int i = 0; i < points; i++) {
                    outputs[i] = in.readShort();
                    inputs[i] = in.readShort();
                }
                if (c < 4 && points > 0) {
                    mCurves[c] = curve(inputs, outputs);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the points (in rising input order) by straight lines, flat before the first and after
     * the last one.
     */
    private static int[] curve(int[] inputs, int[] outputs) {
        int[] table = new int[256];
        int n = inputs.length;
        for (int x = 0, k = 0; x < 256; x++) {
            while (k < n - 1 && x > inputs[k + 1]) {
                k++;
            }
            float y;
            if (x <= inputs[0]) {
                y = outputs[0];
            } else if (k == n - 1) {
                y = outputs[n - 1];
            } else {
                y = outputs[k] + (outputs[k + 1] - outputs[k]) * (float) (x - inputs[k]) / (inputs[k + 1] - inputs[k]);
            }
            table[x] = Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }

    @Override
    void apply(int[] pixels, int width, int height) {
        int[] rgb = mCurves[0];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | rgb[mCurves[1][p >> 16 & 255]] << 16
                    | rgb[mCurves[2][p >> 8 & 255]] << 8 | rgb[mCurves[3][p & 255]];
        }
    }
}
