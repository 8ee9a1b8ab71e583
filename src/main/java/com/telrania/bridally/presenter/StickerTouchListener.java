/*
 * Callback with no arguments, invoked when a sticker receives a touch.
 */
package com.telrania.bridally.presenter;

public interface StickerTouchListener {
    void onTouch();
}
