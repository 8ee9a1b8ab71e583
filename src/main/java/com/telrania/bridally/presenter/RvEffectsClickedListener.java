/*
 * Single-method callback that reports the list position of a clicked effects item.
 */
package com.telrania.bridally.presenter;

public interface RvEffectsClickedListener {
    void onRvEffectsClick(int position);
}
