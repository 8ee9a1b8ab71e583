package com.telrania.bridally.backgroundtasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the finished image as a PNG into the app's pictures folder off the main thread, then
 * hands the file, or null if it could not be written, to the listener.
 */
public class SaveFinalBitmapTask extends AsyncTask<Void, Void, File> {

    public interface OnSavedListener {
        void onSaved(File file);
    }

    private final Context mContext;
    private final Bitmap mBitmap;
    private final OnSavedListener mOnSavedListener;

    public SaveFinalBitmapTask(Context context, Bitmap bitmap, OnSavedListener onSavedListener) {
        mContext = context.getApplicationContext();
        mBitmap = bitmap;
        mOnSavedListener = onSavedListener;
    }

    @Override
    protected File doInBackground(Void... voids) {
        if (mBitmap == null) {
            return null;
        }
        File folder = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(folder, "Bridally_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        mOnSavedListener.onSaved(file);
    }
}
