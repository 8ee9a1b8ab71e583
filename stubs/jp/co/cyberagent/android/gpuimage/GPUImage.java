// Small stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage), written for this
// project (no maker's code). It keeps the image and the filter, computes the filtered image on
// the CPU and shows it, scaled to fit, as the GLSurfaceView's background.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;

/**
 * Applies a {@link GPUImageFilter} to a bitmap.
 */
public class GPUImage {

    /**
     * How the image is fitted into the view; only CENTER_INSIDE (whole image, kept in proportion)
     * is used.
     */
    public enum ScaleType {CENTER_INSIDE}

    private GLSurfaceView mGLSurfaceView;
    private Bitmap mBitmap;
    private GPUImageFilter mFilter = new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);

    public GPUImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        mGLSurfaceView = view;
        requestRender();
    }

    /**
     * The image is always drawn CENTER_INSIDE, the only scale type there is.
     */
    public void setScaleType(ScaleType scaleType) {
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
        requestRender();
    }

    /**
     * Shows the image with the filter's current settings on the view, if both are set.
     */
    public void requestRender() {
        if (mGLSurfaceView != null && mBitmap != null) {
            mGLSurfaceView.setBackground(new FrameDrawable(getBitmapWithFilterApplied()));
        }
    }

    /**
     * Returns a new bitmap: the image with the filter applied.
     */
    public Bitmap getBitmapWithFilterApplied() {
        int width = mBitmap.getWidth(), height = mBitmap.getHeight();
        int[] pixels = new int[width * height];
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        mFilter.apply(pixels, width, height);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws a bitmap as large as fits in the bounds, centred, in proportion.
     */
    private static class FrameDrawable extends Drawable {

        private final Bitmap mFrame;
        private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        FrameDrawable(Bitmap frame) {
            mFrame = frame;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float scale = Math.min(bounds.width() / (float) mFrame.getWidth(), bounds.height() / (float) mFrame.getHeight());
            float w = mFrame.getWidth() * scale, h = mFrame.getHeight() * scale;
            canvas.drawBitmap(mFrame, null, new RectF(bounds.centerX() - w / 2, bounds.centerY() - h / 2,
                    bounds.centerX() + w / 2, bounds.centerY() + h / 2), mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
