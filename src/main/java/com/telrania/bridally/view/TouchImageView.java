package com.telrania.bridally.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows its image fitted and centred, like FIT_CENTER; one finger drags the image and two fingers
 * pinch-scale it around their midpoint.
 */
public class TouchImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    private float mFocusX, mFocusY, mSpan;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Every new image (bitmap, resource or Picasso drawable) starts fitted again.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to the largest size that fits the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // The field is still null while the ImageView constructor runs.
        if (mMatrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float lastX = mFocusX, lastY = mFocusY, lastSpan = mSpan;
            track(event);
            mMatrix.postTranslate(mFocusX - lastX, mFocusY - lastY);
            if (lastSpan > 0 && mSpan > 0) {
                mMatrix.postScale(mSpan / lastSpan, mSpan / lastSpan, mFocusX, mFocusY);
            }
            setImageMatrix(mMatrix);
        } else {
            // A finger went down or up: start again from the fingers that stay on the screen.
            track(event);
        }
        return true;
    }

    /**
     * Stores the midpoint of the fingers that stay down and their mean distance from it (0 for a
     * single finger).
     */
    private void track(MotionEvent event) {
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float sumX = 0, sumY = 0, sumSpan = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        mFocusX = sumX / count;
        mFocusY = sumY / count;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumSpan += Math.hypot(event.getX(i) - mFocusX, event.getY(i) - mFocusY);
            }
        }
        mSpan = count > 1 ? sumSpan / count : 0;
    }
}
