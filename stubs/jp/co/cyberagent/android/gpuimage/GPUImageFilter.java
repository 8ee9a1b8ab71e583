// Small stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage), written for this
// project (no maker's code). The host cannot run OpenGL ES, so a filter here works on ARGB pixels
// on the CPU; the shader strings are only kept. This base filter leaves every pixel unchanged.
package jp.co.cyberagent.android.gpuimage;

/**
 * A filter that copies each pixel unchanged. Subclasses change the pixels in {@link #apply}.
 */
public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private final String mVertexShader, mFragmentShader;

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * Filters the ARGB pixels of a width x height image in place.
     */
    void apply(int[] pixels, int width, int height) {
    }

    /**
     * Clamps a colour channel given as 0..1 and returns it as 0..255.
     */
    static int toChannel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }

    static int argb(int alpha, float red, float green, float blue) {
        return alpha << 24 | toChannel(red) << 16 | toChannel(green) << 8 | toChannel(blue);
    }
}
