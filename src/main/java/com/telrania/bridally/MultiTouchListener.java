package com.telrania.bridally;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that drags the view it is set on with one finger and scales it with a
 * two-finger pinch.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private float mLastX, mLastY;
    private float mStartSpan, mStartScale;

    /**
     * Event coordinates are in the view's own scaled space, so moves and spans are multiplied by
     * the view's scale to get screen distances.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                mStartScale = view.getScaleX();
                mStartSpan = getSpan(event) * mStartScale;
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (mStartSpan > 0) {
                        float scale = mStartScale * getSpan(event) * view.getScaleX() / mStartSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else {
                    // The view moves with the finger, so the touch point keeps its place in it.
                    view.setTranslationX(view.getTranslationX() + (event.getX() - mLastX) * view.getScaleX());
                    view.setTranslationY(view.getTranslationY() + (event.getY() - mLastY) * view.getScaleY());
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays becomes the drag anchor, so the view does not jump.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
        }
        return true;
    }

    private static float getSpan(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
