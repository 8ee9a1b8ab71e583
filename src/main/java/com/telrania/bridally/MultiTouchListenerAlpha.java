package com.telrania.bridally;

import android.view.MotionEvent;
import android.view.View;

import com.telrania.bridally.presenter.MultiTouch;

/**
 * Drags the view it is set on with one finger and pinch-scales it with two, as MultiTouchListener
 * does. Every touch-down reports to the MultiTouch callback first.
 */
public class MultiTouchListenerAlpha extends MultiTouchListener {

    private final MultiTouch mMultiTouch;

    public MultiTouchListenerAlpha(MultiTouch multiTouch) {
        this.mMultiTouch = multiTouch;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mMultiTouch.onMultiTouch();
        }
        return super.onTouch(view, event);
    }
}
