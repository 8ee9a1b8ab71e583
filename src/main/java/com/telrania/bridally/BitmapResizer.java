package com.telrania.bridally;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file no larger than a given size, keeping its aspect ratio.
 */
public class BitmapResizer {

    /**
     * Decodes the file at path scaled down to fit inside width x height (smaller images keep their
     * size). Returns null when the file cannot be decoded.
     */
    public Bitmap resizeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        // Subsample by powers of two first, so a large photo is never decoded at full size.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
