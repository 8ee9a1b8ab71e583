package com.telrania.bridally;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telrania.bridally.baseutils.HideStatusBar;
import com.telrania.bridally.view.EraseView;

/**
 * Erases parts of an image by touch. The image comes from "android.intent.extra.IMAGE_PATH", or,
 * when that is absent, from the bitmap handed in through bitmapinformation. Done puts the result
 * in finalbitmap, saves it and returns its path with the "isStickerMode" extra it was started
 * with. Back returns without a result.
 */
public class EraseCropActivity extends AppCompatActivity {

    /** The erased image, read by the caller after RESULT_OK. */
    public static Bitmap finalbitmap;
    private static Bitmap sBitmap;

    private EraseView mEraseView;
    private SaveBitmapTask mSaveBitmapTask;

    /**
     * Hands in the image to erase when no path is given.
     */
    public static void bitmapinformation(Bitmap bitmap) {
        sBitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideStatusBar.hideStatusBar(this);
        setContentView(R.layout.activity_erase_crop);

        mEraseView = findViewById(R.id.erase_view);
        Bitmap bitmap = sBitmap;
        String path = getIntent().getStringExtra("android.intent.extra.IMAGE_PATH");
        if (path != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            bitmap = new BitmapResizer().resizeBitmap(path, metrics.widthPixels, metrics.heightPixels);
        }
        if (bitmap == null) {
            Toast.makeText(this, "image is not supported", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mEraseView.setBitmap(bitmap);

        findViewById(R.id.image_done).setOnClickListener(v -> {
            finalbitmap = mEraseView.getBitmap();
            mSaveBitmapTask = new SaveBitmapTask(this, savedPath -> {
                setResult(RESULT_OK, new Intent()
                        .putExtra("android.intent.extra.IMAGE_PATH", savedPath)
                        .putExtra("isStickerMode", getIntent().getBooleanExtra("isStickerMode", false)));
                finish();
            });
            mSaveBitmapTask.execute(finalbitmap);
        });
    }

    @Override
    protected void onDestroy() {
        // A save still running must not set a result on a screen that is gone.
        if (mSaveBitmapTask != null && !mSaveBitmapTask.isCancelled()) {
            mSaveBitmapTask.cancel(true);
        }
        super.onDestroy();
    }
}
