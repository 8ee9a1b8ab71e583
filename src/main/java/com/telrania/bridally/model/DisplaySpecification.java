/*
 * Reads the screen's pixel width and height from the context's display metrics once, at
 * construction; the getters then return those stored values.
 */
package com.telrania.bridally.model;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The display size in pixels, read once when created.
 */
public class DisplaySpecification {

    private final int mDisplayWidth;
    private final int mDisplayHeight;

    public DisplaySpecification(Context context) {
        // The fields are final, so a later rotation or resize changes nothing until a new instance
        // is made.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }
}
