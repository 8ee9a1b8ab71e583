package com.telrania.bridally;

import android.view.MotionEvent;
import android.view.View;

import com.telrania.bridally.presenter.MultiTouch;

/**
 * Drags the view it is set on with one finger and pinch-scales it with two. Every touch-down
 * reports to the MultiTouch callback first.
 */
public class MultiTouchListenerAlpha implements View.OnTouchListener {

    private final MultiTouch mMultiTouch;
    private float mLastX;
    private float mLastY;
    private float mLastSpan;

    public MultiTouchListenerAlpha(MultiTouch multiTouch) {
        this.mMultiTouch = multiTouch;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Points are taken in the parent's frame, so moving or scaling the view does not feed
        // back into the next step.
        MotionEvent ev = MotionEvent.obtain(event);
        ev.transform(view.getMatrix());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMultiTouch.onMultiTouch();
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastSpan = span(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down carries on the drag from where it is.
                int index = ev.getActionIndex() == 0 ? 1 : 0;
                mLastX = ev.getX(index);
                mLastY = ev.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1) {
                    float span = span(ev);
                    if (mLastSpan > 0) {
                        float scale = view.getScaleX() * span / mLastSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    mLastSpan = span;
                } else {
                    view.setTranslationX(view.getTranslationX() + ev.getX() - mLastX);
                    view.setTranslationY(view.getTranslationY() + ev.getY() - mLastY);
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                }
                break;
        }
        ev.recycle();
        return true;
    }

    private static float span(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }
}
