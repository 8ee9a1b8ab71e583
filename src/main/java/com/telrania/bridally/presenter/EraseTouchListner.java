/*
 * Callback taking a boolean; BeautyView calls it with true when a painting touch goes down.
 */
package com.telrania.bridally.presenter;

public interface EraseTouchListner {
    void onEraseTouch(boolean value);
}
