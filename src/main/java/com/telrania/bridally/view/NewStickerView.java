package com.telrania.bridally.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the photo. It fills its parent and draws its bitmap fitted to the view, moved,
 * scaled and rotated about its centre, with its own alpha and a border while selected. A touch on
 * the bitmap reports to the listener and then drags (one finger) or pinch-scales (two fingers);
 * a touch beside it or on its transparent pixels is left to the views underneath. The key names
 * the sticker's kind.
 */
public class NewStickerView extends View {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private Bitmap mBitmap;
    private String mKeyValue;
    private OnStickerTouchListener mListener;
    private boolean mBorderVisible;
    private int mRotation;
    /** Offset of the bitmap centre from the view centre, and the scale on top of the fit. */
    private float mDx;
    private float mDy;
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;
    private float mLastSpan;

    public NewStickerView(Context context) {
        super(context);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(Color.WHITE);
    }

    /**
     * Swaps the picture; position, scale and rotation stay, so a replaced sticker keeps its
     * place.
     */
    public void setBitmap(Bitmap bitmap, String key) {
        mBitmap = bitmap;
        mKeyValue = key;
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getKeyValue() {
        return mKeyValue;
    }

    public void setKeyValue(String keyValue) {
        mKeyValue = keyValue;
    }

    public void setListener(OnStickerTouchListener listener) {
        mListener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        mBorderVisible = visible;
        invalidate();
    }

    /** 0 (clear) to 255 (opaque). */
    public int getBitmapAlpha() {
        return mPaint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidate();
    }

    /** Degrees, clockwise. */
    public int getRotationOfView() {
        return mRotation;
    }

    public void setRotationOfView(int rotation) {
        mRotation = rotation;
        invalidate();
    }

    /** Mirrors the bitmap itself left to right, so getBitmap returns the flipped picture. */
    public void flipBitmap() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1f, 1f);
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        invalidate();
    }

    private Matrix updateMatrix() {
        mMatrix.reset();
        if (mBitmap != null) {
            float fit = Math.min((float) getWidth() / mBitmap.getWidth(),
                    (float) getHeight() / mBitmap.getHeight()) * mScale;
            mMatrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
            mMatrix.postScale(fit, fit);
            mMatrix.postRotate(mRotation);
            mMatrix.postTranslate(getWidth() / 2f + mDx, getHeight() / 2f + mDy);
        }
        return mMatrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, updateMatrix(), mPaint);
        if (mBorderVisible) {
            canvas.save();
            canvas.concat(mMatrix);
            float[] scale = new float[9];
            mMatrix.getValues(scale);
            // Keeps the stroke the same on screen whatever the sticker's scale.
            float s = (float) Math.hypot(scale[Matrix.MSCALE_X], scale[Matrix.MSKEW_Y]);
            float stroke = mBorderPaint.getStrokeWidth();
            mBorderPaint.setStrokeWidth(stroke / s);
            canvas.drawRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mBorderPaint);
            mBorderPaint.setStrokeWidth(stroke);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnBitmap(event.getX(), event.getY())) {
                    return false;
                }
                if (mListener != null) {
                    mListener.onStickerTouch(this);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    if (mLastSpan > 0) {
                        mScale *= span / mLastSpan;
                    }
                    mLastSpan = span;
                } else {
                    mDx += event.getX() - mLastX;
                    mDy += event.getY() - mLastY;
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                invalidate();
                break;
        }
        return true;
    }

    private boolean isOnBitmap(float x, float y) {
        if (mBitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        updateMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()).contains(point[0], point[1])
                && Color.alpha(mBitmap.getPixel((int) point[0], (int) point[1])) != 0;
    }

    private static float span(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    /** Told when the sticker's bitmap is touched. */
    public interface OnStickerTouchListener {
        void onStickerTouch(NewStickerView view);
    }
}
