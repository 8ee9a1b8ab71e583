package com.telrania.bridally.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted and centred in the view and lets the user trace a free-hand outline over
 * it. Crop keeps what lies inside the outline (transparent outside, trimmed to its bounds). The
 * screen has no done control, so a crop press on an image that is already cropped completes the
 * job: the cropped (and maybe blurred) image goes to {@link ImageTouchListener#onCompleted}.
 */
public class FreeCropView extends View {

    /**
     * Callbacks to the hosting screen.
     */
    public interface ImageTouchListener {
        /** A touch went down on the view. */
        void onImageTouch();

        /** The finished crop, ready to be saved. */
        void onCompleted(Bitmap bitmap);

        /** Visibility of the screen's instruction image (View.VISIBLE, GONE...). */
        int getVisibilityOfImageInstruction();
    }

    private ImageTouchListener mListener;
    private Bitmap mOriginalBitmap;
    /** The image shown: the original turned, flipped, cropped and blurred as asked. */
    private Bitmap mBitmap;
    /** The crop before any blur, so each blur strength starts from the sharp cut. */
    private Bitmap mCroppedBitmap;
    /** The outline, in image pixels. */
    private final Path mPath = new Path();
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FreeCropView(Context context) {
        super(context);
        init();
    }

    public FreeCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FreeCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setColor(Color.WHITE);
        mOutlinePaint.setStrokeWidth(4f);
        mOutlinePaint.setPathEffect(new DashPathEffect(new float[]{12f, 8f}, 0f));
    }

    public void setListener(ImageTouchListener listener) {
        mListener = listener;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        mOriginalBitmap = bitmap;
        onResetClick();
    }

    public boolean isImageCropped() {
        return mCroppedBitmap != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(mBitmap, mMatrix, null);
        if (!mPath.isEmpty()) {
            Path path = new Path();
            mPath.transform(mMatrix, path);
            canvas.drawPath(path, mOutlinePaint);
        }
    }

    /**
     * Fits the image inside the view, centred.
     */
    private void updateMatrix() {
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f,
                (getHeight() - mBitmap.getHeight() * scale) / 2f);
        mMatrix.invert(mInverse);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        // The screen hears of the touch while its instruction is still showing, so it can hide it.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mListener != null
                && mListener.getVisibilityOfImageInstruction() == View.VISIBLE) {
            mListener.onImageTouch();
        }
        // A cropped image takes no new outline; reset starts over.
        if (isImageCropped()) {
            return true;
        }
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        mInverse.mapPoints(point);
        float x = Math.max(0, Math.min(mBitmap.getWidth(), point[0]));
        float y = Math.max(0, Math.min(mBitmap.getHeight(), point[1]));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                mPath.close();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Crops to the outline; on an image already cropped, hands the result to the listener. Without
     * an outline nothing happens.
     */
    public void onCropClick() {
        if (isImageCropped()) {
            if (mListener != null) {
                mListener.onCompleted(mBitmap);
            }
            return;
        }
        RectF bounds = new RectF();
        mPath.computeBounds(bounds, true);
        Rect area = new Rect();
        bounds.roundOut(area);
        if (mPath.isEmpty() || !area.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) || area.isEmpty()) {
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        canvas.translate(-area.left, -area.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(mPath, paint);
        // SRC_IN keeps the image only where the filled outline was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mBitmap, 0, 0, paint);
        mCroppedBitmap = cropped;
        mBitmap = cropped;
        mPath.reset();
        invalidate();
    }

    /**
     * Softens the cut edge of a cropped image: the outline's alpha is blurred over a radius that
     * grows with strength (strength / 4 pixels, at least 1) and fades the image towards the edge.
     * Does nothing before a crop.
     */
    public void setBlur(int strength) {
        if (!isImageCropped()) {
            return;
        }
        int w = mCroppedBitmap.getWidth();
        int h = mCroppedBitmap.getHeight();
        int[] pixels = new int[w * h];
        mCroppedBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] alpha = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            alpha[i] = pixels[i] >>> 24;
        }
        int radius = Math.max(1, strength / 4);
        int[] blurred = boxBlur(boxBlur(alpha, w, h, radius, true), w, h, radius, false);
        for (int i = 0; i < pixels.length; i++) {
            int a = (pixels[i] >>> 24) * blurred[i] / 255;
            pixels[i] = (a << 24) | (pixels[i] & 0xFFFFFF);
        }
        mBitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        invalidate();
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns; outside the image counts as 0, so
     * values near the border fall off too.
     */
    private static int[] boxBlur(int[] in, int w, int h, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int sum = 0;
            for (int i = 0; i <= Math.min(radius, length - 1); i++) {
                sum += in[index(line, i, w, horizontal)];
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = sum / size;
                int add = i + radius + 1;
                int remove = i - radius;
                if (add < length) {
                    sum += in[index(line, add, w, horizontal)];
                }
                if (remove >= 0) {
                    sum -= in[index(line, remove, w, horizontal)];
                }
            }
        }
        return out;
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    /**
     * Turns the image by 90 degrees clockwise; the outline is cleared.
     */
    public void onRotateClick() {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        transform(matrix);
    }

    /**
     * Mirrors the image left to right; the outline is cleared.
     */
    public void onFlipClick() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transform(matrix);
    }

    private void transform(Matrix matrix) {
        if (mBitmap == null) {
            return;
        }
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        if (mCroppedBitmap != null) {
            mCroppedBitmap = Bitmap.createBitmap(mCroppedBitmap, 0, 0, mCroppedBitmap.getWidth(),
                    mCroppedBitmap.getHeight(), matrix, true);
        }
        mPath.reset();
        invalidate();
    }

    /**
     * Restores the original image and clears the outline and the crop.
     */
    public void onResetClick() {
        mBitmap = mOriginalBitmap;
        mCroppedBitmap = null;
        mPath.reset();
        invalidate();
    }
}
