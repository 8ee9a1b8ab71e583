package com.telrania.bridally;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a new PNG file in the app's cache folder off the main thread, then hands the
 * file's path to the listener on the main thread. A cancelled task never calls the listener, and
 * neither does a failed write (it is only logged).
 */
public class SaveBitmapTask extends AsyncTask<Bitmap, Void, String> {

    public interface OnBitmapSavedListener {
        void onBitmapSaved(String path);
    }

    private final File mDir;
    private final OnBitmapSavedListener mListener;

    public SaveBitmapTask(Context context, OnBitmapSavedListener listener) {
        mDir = context.getApplicationContext().getCacheDir();
        mListener = listener;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        try {
            File file = File.createTempFile("image_", ".png", mDir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG keeps the transparency that crop and erase leave.
                bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getPath();
        } catch (IOException e) {
            Log.e("SaveBitmapTask", "saving failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            mListener.onBitmapSaved(path);
        }
    }
}
