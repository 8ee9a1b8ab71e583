package com.telrania.bridally.baseutils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes taken from the current theme.
 */
public class SizeUtils {

    private final Context mContext;

    public SizeUtils(Context context) {
        mContext = context;
    }

    /**
     * The theme's action bar height in pixels, or 0 when the theme sets none.
     */
    public int getActionBarHeight() {
        TypedValue value = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, mContext.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
