package com.telrania.bridally.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted and centred in the view; touch strokes erase it to transparency where
 * they pass. The erasing is done on a copy of the image at its own size.
 */
public class EraseView extends View {

    /** Stroke width on screen, in pixels. */
    private static final float STROKE_WIDTH = 40f;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    /** The current stroke, in image pixels. */
    private final Path mPath = new Path();
    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();

    public EraseView(Context context) {
        super(context);
        init();
    }

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mCanvas = new Canvas(mBitmap);
        invalidate();
    }

    /**
     * The image with the erased parts transparent.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            updateMatrix();
            canvas.drawBitmap(mBitmap, mMatrix, null);
        }
    }

    private void updateMatrix() {
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f,
                (getHeight() - mBitmap.getHeight() * scale) / 2f);
        mMatrix.invert(mInverse);
        // The stroke keeps its on-screen width whatever the image's scale.
        mErasePaint.setStrokeWidth(STROKE_WIDTH / scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        mInverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(point[0], point[1]);
                // A tap without a move still erases a dot.
                mPath.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                mPath.lineTo(point[0], point[1]);
                break;
            default:
                return true;
        }
        mCanvas.drawPath(mPath, mErasePaint);
        invalidate();
        return true;
    }
}
