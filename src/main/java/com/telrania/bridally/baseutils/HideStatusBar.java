package com.telrania.bridally.baseutils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Makes an activity full screen, so the status bar is hidden. Call it before setContentView.
 */
public class HideStatusBar {

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
