// Small stand-in for the TextSticker sticker library (com.TextSticker), written for this project
// (no maker's code). Icon event that mirrors the current sticker top-bottom when released.
package com.TextSticker;

import android.view.MotionEvent;

/**
 * Icon event that mirrors the current sticker top-bottom when released.
 */
public class FlipVerticallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(false);
    }
}
