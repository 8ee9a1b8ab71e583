// Small stand-in for the TextSticker sticker library (com.TextSticker), written for this project
// (no maker's code). Icon event that scales and rotates the current sticker about its centre while dragged.
package com.TextSticker;

import android.view.MotionEvent;

/**
 * Icon event that scales and rotates the current sticker about its centre while dragged.
 */
public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.finishZoom();
    }
}
