// Small stand-in for the TextSticker sticker library (com.TextSticker), written for this project
// (no maker's code). What a corner icon does as it is pressed, dragged and released.
package com.TextSticker;

import android.view.MotionEvent;

/**
 * The action behind a {@link BitmapStickerIcon}; it works on the view's current sticker.
 */
public interface StickerIconEvent {
    default void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    default void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    void onActionUp(StickerView stickerView, MotionEvent event);
}
