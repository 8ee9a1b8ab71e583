// Small stand-in for the TextSticker sticker library (com.TextSticker), written for this project
// (no maker's code). Icon event that removes the current sticker when released.
package com.TextSticker;

import android.view.MotionEvent;

/**
 * Icon event that removes the current sticker when released.
 */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
