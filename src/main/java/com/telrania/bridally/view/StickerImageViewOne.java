/*
 * Turns touch input into changes on the sticker view itself and reports them to the rest of the
 * app. A press on the delete corner removes the view from its parent and hands its former child
 * index to the delete listener. Any other press stores that index in BackgroundsActivity.sPosition
 * and calls the touch listener. Moves act only while enabled: one finger shifts the view by
 * raw-screen steps, and two fingers scale it by the ratio of their distances. enable and disable
 * switch both the drawn controls and the move handling.
 */
package com.telrania.bridally.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.telrania.bridally.R;
import com.telrania.bridally.activities.BackgroundsActivity;
import com.telrania.bridally.presenter.StickerDeleteListener;
import com.telrania.bridally.presenter.StickerTouchListener;

/**
 * An overlay or sticker image placed on the photo, centred in its FrameLayout. While enabled it
 * shows a border and a delete control at its top-left corner, moves with one finger and scales with
 * two. Its index is its place among its parent's children.
 */
public class StickerImageViewOne extends AppCompatImageView {

    /**
     * Starting width and height in pixels, before the caller enlarges it.
     */
    private static final int START_SIZE = 100;

    /**
     * Called with the child index after the view has already left its parent.
     */
    private final StickerDeleteListener mStickerDeleteListener;
    private final StickerTouchListener mStickerTouchListener;
    private final Paint mBorderPaint = new Paint();
    private final Drawable mDeleteDrawable;
    /**
     * Side of the delete control, 24 dp in pixels: at density 2 it is 48, which also gives 24 px
     * of padding on each side.
     */
    private final int mControlSize;
    /**
     * Gates the border, the delete control and all moving and scaling; a press still selects the
     * sticker while this is false.
     */
    private boolean mControlsEnabled;
    /**
     * Raw screen position of the previous event, so each move adds only the step made since then.
     */
    private float mLastRawX, mLastRawY;
    /**
     * Finger distance at the last pinch step, in screen pixels; it stays 0 until a second finger
     * goes down, which keeps moves as plain drags.
     */
    private float mOldDistance;

    public StickerImageViewOne(Context context, StickerDeleteListener stickerDeleteListener,
                               StickerTouchListener stickerTouchListener) {
        super(context);
        mStickerDeleteListener = stickerDeleteListener;
        mStickerTouchListener = stickerTouchListener;
        mDeleteDrawable = ContextCompat.getDrawable(context, R.drawable.icon_sticker_delete);
        mControlSize = (int) (24 * getResources().getDisplayMetrics().density);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(2);
        // Half a control of padding on every side keeps the image inside the border, so the corner
        // icon sits half over the border.
        setPadding(mControlSize / 2, mControlSize / 2, mControlSize / 2, mControlSize / 2);
        setScaleType(ScaleType.FIT_CENTER);
        setLayoutParams(new FrameLayout.LayoutParams(START_SIZE, START_SIZE, Gravity.CENTER));
    }

    public void enable() {
        mControlsEnabled = true;
        invalidate();
    }

    public void disable() {
        mControlsEnabled = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mControlsEnabled) {
            float inset = mControlSize / 2f;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mBorderPaint);
            if (mDeleteDrawable != null) {
                // Bounds are set on each draw, which pins the icon to the same top-left square
                // that the touch test checks.
                mDeleteDrawable.setBounds(0, 0, mControlSize, mControlSize);
                mDeleteDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Read before any removal, because indexOfChild gives -1 once the view has left
                // its parent.
                int index = ((ViewGroup) getParent()).indexOfChild(this);
                // Local coordinates: a press inside the control square counts as a delete only
                // while the controls are shown.
                if (mControlsEnabled && event.getX() < mControlSize && event.getY() < mControlSize) {
                    ((ViewGroup) getParent()).removeView(this);
                    mStickerDeleteListener.onDelete(index);
                    return true;
                }
                // A press outside the control, or any press while disabled, selects this sticker.
                BackgroundsActivity.sPosition = index;
                mStickerTouchListener.onTouch();
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Taken on every second finger, even while disabled, but only moves made while
                // enabled use it.
                mOldDistance = pointerDistance(event) * getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mControlsEnabled) {
                    break;
                }
                if (event.getPointerCount() >= 2 && mOldDistance > 0) {
                    // Pointer positions are in this view's scaled frame, so distances are scaled
                    // back to screen pixels.
                    float distance = pointerDistance(event) * getScaleX();
                    // The scale grows by the distance ratio: at scale 1, a pinch that widens from
                    // 100 to 150 px gives 1.5.
                    setScaleX(getScaleX() * distance / mOldDistance);
                    // Y copies X so the sticker keeps its aspect ratio.
                    setScaleY(getScaleX());
                    mOldDistance = distance;
                } else {
                    // Raw coordinates do not move with the view, so the delta is the real finger
                    // step; local ones would shift as the translation changes.
                    setTranslationX(getTranslationX() + event.getRawX() - mLastRawX);
                    setTranslationY(getTranslationY() + event.getRawY() - mLastRawY);
                }
                // Also updated after pinch steps, so a drag that follows measures from the latest
                // position rather than from the press.
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Distance between the first two pointers in local coordinates; both callers reach it only
     * with at least two pointers down.
     */
    private static float pointerDistance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
