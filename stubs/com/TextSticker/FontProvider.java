// Small stand-in for the TextSticker sticker library (com.TextSticker), written for this project
// (no maker's code). Lists the .ttf fonts in the app's assets and loads them.
package com.TextSticker;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fonts are the ".ttf" files at the top of the assets, named without the extension.
 */
public class FontProvider {

    private static final String EXTENSION = ".ttf";

    private final Resources mResources;

    public FontProvider(Resources resources) {
        mResources = resources;
    }

    /**
     * Font names in alphabetical order; empty when the assets cannot be listed.
     */
    public List<String> getFontNames() {
        List<String> names = new ArrayList<>();
        try {
            String[] files = mResources.getAssets().list("");
            if (files != null) {
                for (String file : files) {
                    if (file.endsWith(EXTENSION)) {
                        names.add(file.substring(0, file.length() - EXTENSION.length()));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(names);
        return names;
    }

    Typeface getTypeface(String name) {
        return Typeface.createFromAsset(mResources.getAssets(), name + EXTENSION);
    }
}
