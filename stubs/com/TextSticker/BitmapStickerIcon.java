// Small stand-in for the TextSticker sticker library (com.TextSticker), written for this project
// (no maker's code). An icon drawn at one corner of the selected sticker, running its event.
package com.TextSticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * Corner positions: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom.
 */
public class BitmapStickerIcon implements StickerIconEvent {

    private final Drawable mDrawable;
    private final int mPosition;
    private StickerIconEvent mIconEvent;

    public BitmapStickerIcon(Drawable drawable, int position) {
        mDrawable = drawable;
        mPosition = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        mIconEvent = iconEvent;
    }

    int getPosition() {
        return mPosition;
    }

    void draw(Canvas canvas, float x, float y, float radius) {
        if (mDrawable != null) {
            mDrawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
            mDrawable.draw(canvas);
        }
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (mIconEvent != null) {
            mIconEvent.onActionDown(stickerView, event);
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (mIconEvent != null) {
            mIconEvent.onActionMove(stickerView, event);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (mIconEvent != null) {
            mIconEvent.onActionUp(stickerView, event);
        }
    }
}
