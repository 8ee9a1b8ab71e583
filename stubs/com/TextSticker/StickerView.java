// Small stand-in for the TextSticker sticker library (com.TextSticker), written for this project
// (no maker's code). A view that draws stickers, selects one by touch, drags it, pinches it, and
// runs the corner icons of the selected one.
package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers, newest on top. The selected (current) sticker gets a border and the icons at its
 * corners unless the view is locked; a locked view ignores touches. A constrained view keeps each
 * dragged sticker's centre inside the view.
 */
public class StickerView extends View {

    private static final int NONE = 0, DRAG = 1, ZOOM_WITH_TWO_FINGER = 2, ICON = 3;

    /**
     * Reports what happens to the stickers.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        /**
         * A touch went down where there is no sticker; the selection is cleared.
         */
        void onStickerNotClicked();
    }

    private final List<Sticker> mStickers = new ArrayList<>();
    private final List<BitmapStickerIcon> mIcons = new ArrayList<>();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mDownMatrix = new Matrix();
    private final int mTouchSlop;
    private final float mIconRadius;
    private boolean mLocked;
    private boolean mConstrained;
    private Sticker mCurrentSticker;
    private BitmapStickerIcon mCurrentIcon;
    private OnStickerOperationListener mListener;
    private int mMode = NONE;
    private float mDownX, mDownY;
    private PointF mMidPoint = new PointF();
    private float mOldDistance, mOldRotation;
    private Sticker mLastClickedSticker;
    private long mLastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIconRadius = 14 * getResources().getDisplayMetrics().density;
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(2);
    }

    public void setIcons(@NonNull List<BitmapStickerIcon> icons) {
        mIcons.clear();
        mIcons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        mConstrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        mListener = listener;
    }

    public Sticker getCurrentSticker() {
        return mCurrentSticker;
    }

    /**
     * Adds the sticker centred, scaled to half the view's size, and selects it. Before the view is
     * laid out the adding waits for the layout.
     */
    public void addSticker(@NonNull Sticker sticker) {
        if (ViewCompat.isLaidOut(this)) {
            addStickerNow(sticker);
        } else {
            post(() -> addStickerNow(sticker));
        }
    }

    private void addStickerNow(Sticker sticker) {
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        if (sticker.getWidth() > 0 && sticker.getHeight() > 0) {
            float scale = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
            matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        }
        mStickers.add(sticker);
        mCurrentSticker = sticker;
        if (mListener != null) {
            mListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : mStickers) {
            sticker.draw(canvas);
        }
        if (mCurrentSticker == null || mLocked) {
            return;
        }
        float[] c = mCurrentSticker.getMappedCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], mBorderPaint);
        canvas.drawLine(c[0], c[1], c[4], c[5], mBorderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], mBorderPaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], mBorderPaint);
        for (BitmapStickerIcon icon : mIcons) {
            icon.draw(canvas, c[icon.getPosition() * 2], c[icon.getPosition() * 2 + 1], mIconRadius);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mCurrentSticker != null && mMode == DRAG && event.getPointerCount() == 2) {
                    mMidPoint = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mOldDistance = distance(mMidPoint, event.getX(1), event.getY(1));
                    mOldRotation = rotation(mMidPoint, event.getX(1), event.getY(1));
                    mDownMatrix.set(mCurrentSticker.getMatrix());
                    mMode = ZOOM_WITH_TWO_FINGER;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mMode == ZOOM_WITH_TWO_FINGER) {
                    finishZoom();
                    mMode = NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        return true;
    }

    /**
     * Finds the icon or sticker under the touch. With neither, the touch is left to the views
     * beneath.
     */
    private boolean onTouchDown(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        mCurrentIcon = findIcon(mDownX, mDownY);
        if (mCurrentIcon != null) {
            mMode = ICON;
            mDownMatrix.set(mCurrentSticker.getMatrix());
            mMidPoint = mCurrentSticker.getMappedCenter();
            mOldDistance = distance(mMidPoint, mDownX, mDownY);
            mOldRotation = rotation(mMidPoint, mDownX, mDownY);
            mCurrentIcon.onActionDown(this, event);
            return true;
        }
        mCurrentSticker = findSticker(mDownX, mDownY);
        invalidate();
        if (mCurrentSticker == null) {
            mMode = NONE;
            if (mListener != null) {
                mListener.onStickerNotClicked();
            }
            return false;
        }
        mMode = DRAG;
        mDownMatrix.set(mCurrentSticker.getMatrix());
        if (mListener != null) {
            mListener.onStickerTouchedDown(mCurrentSticker);
        }
        return true;
    }

    private void onTouchMove(MotionEvent event) {
        if (mMode == ICON) {
            mCurrentIcon.onActionMove(this, event);
        } else if (mMode == DRAG && mCurrentSticker != null) {
            Matrix matrix = mCurrentSticker.getMatrix();
            matrix.set(mDownMatrix);
            matrix.postTranslate(event.getX() - mDownX, event.getY() - mDownY);
            if (mConstrained) {
                constrain(mCurrentSticker);
            }
        } else if (mMode == ZOOM_WITH_TWO_FINGER && event.getPointerCount() >= 2) {
            zoomAndRotate(event.getX(1), event.getY(1));
        }
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        if (mMode == ICON) {
            mCurrentIcon.onActionUp(this, event);
        } else if (mMode == DRAG && mCurrentSticker != null && mListener != null) {
            if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                mListener.onStickerClicked(mCurrentSticker);
                if (mCurrentSticker == mLastClickedSticker
                        && event.getEventTime() - mLastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    mLastClickedSticker = null;
                    mListener.onStickerDoubleTapped(mCurrentSticker);
                } else {
                    mLastClickedSticker = mCurrentSticker;
                    mLastClickTime = event.getEventTime();
                }
            } else {
                mListener.onStickerDragFinished(mCurrentSticker);
            }
        }
        mMode = NONE;
        mCurrentIcon = null;
        invalidate();
    }

    /**
     * Scales and turns the current sticker about its centre as the zoom icon is dragged.
     */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        zoomAndRotate(event.getX(), event.getY());
    }

    void finishZoom() {
        if (mCurrentSticker != null && mListener != null) {
            mListener.onStickerZoomFinished(mCurrentSticker);
        }
    }

    void removeCurrentSticker() {
        if (mCurrentSticker == null) {
            return;
        }
        Sticker removed = mCurrentSticker;
        mStickers.remove(removed);
        mCurrentSticker = null;
        if (mListener != null) {
            mListener.onStickerDeleted(removed);
        }
        invalidate();
    }

    void flipCurrentSticker(boolean horizontally) {
        if (mCurrentSticker == null) {
            return;
        }
        mCurrentSticker.flip(horizontally);
        if (mListener != null) {
            mListener.onStickerFlipped(mCurrentSticker);
        }
        invalidate();
    }

    private void zoomAndRotate(float x, float y) {
        if (mCurrentSticker == null || mOldDistance == 0) {
            return;
        }
        float scale = distance(mMidPoint, x, y) / mOldDistance;
        Matrix matrix = mCurrentSticker.getMatrix();
        matrix.set(mDownMatrix);
        matrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
        matrix.postRotate(rotation(mMidPoint, x, y) - mOldRotation, mMidPoint.x, mMidPoint.y);
    }

    private void constrain(Sticker sticker) {
        PointF center = sticker.getMappedCenter();
        float dx = Math.max(0, -center.x) - Math.max(0, center.x - getWidth());
        float dy = Math.max(0, -center.y) - Math.max(0, center.y - getHeight());
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (mCurrentSticker == null) {
            return null;
        }
        float[] c = mCurrentSticker.getMappedCorners();
        for (BitmapStickerIcon icon : mIcons) {
            PointF center = new PointF(c[icon.getPosition() * 2], c[icon.getPosition() * 2 + 1]);
            if (distance(center, x, y) <= mIconRadius) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            if (mStickers.get(i).contains(x, y)) {
                return mStickers.get(i);
            }
        }
        return null;
    }

    private static float distance(PointF from, float x, float y) {
        return (float) Math.hypot(x - from.x, y - from.y);
    }

    private static float rotation(PointF from, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - from.y, x - from.x));
    }
}
