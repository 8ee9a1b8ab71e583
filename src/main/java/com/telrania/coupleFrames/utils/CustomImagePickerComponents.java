package com.telrania.coupleFrames.utils;

import android.content.Context;

import com.esafirm.imagepicker.features.ImagePickerComponents;

/**
 * The app's components for the image picker: the application context it reads picked content
 * with, and whether that content is copied into the cache folder (else the files folder).
 */
public class CustomImagePickerComponents implements ImagePickerComponents {

    private final Context mContext;
    private final boolean mUseCacheDir;

    public CustomImagePickerComponents(Context context, boolean useCacheDir) {
        mContext = context.getApplicationContext();
        mUseCacheDir = useCacheDir;
    }

    @Override
    public Context getAppContext() {
        return mContext;
    }

    @Override
    public boolean getUseCacheDir() {
        return mUseCacheDir;
    }
}
