/*
 * Single-method callback that reports the position of the sticker to delete.
 */
package com.telrania.bridally.presenter;

public interface StickerDeleteListener {
    void onDelete(int position);
}
