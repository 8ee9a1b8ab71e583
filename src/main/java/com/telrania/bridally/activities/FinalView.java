package com.telrania.bridally.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.telrania.bridally.R;
import com.telrania.bridally.backgroundtasks.SaveFinalBitmapTask;
import com.telrania.bridally.baseutils.HideStatusBar;

import java.io.File;

import me.drakeet.support.toast.ToastCompat;

/**
 * The finished picture: shows the image given to bitmapInformation, saves sharebitmap as a PNG in
 * the pictures folder on opening and shares that file from the Share button.
 */
public class FinalView extends AppCompatActivity {

    /**
     * The image to save and share; the saving screen sets it before it starts this one.
     */
    public static Bitmap sharebitmap;

    private static Bitmap sFinalBitmap;

    private SaveFinalBitmapTask mSaveFinalBitmapTask;
    /**
     * Null until the save has finished.
     */
    private File mSavedFile;

    /**
     * Hands the image to show to the next FinalView.
     */
    public static void bitmapInformation(Bitmap bitmap) {
        sFinalBitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HideStatusBar.hideStatusBar(this);

        setContentView(R.layout.activity_final_view);

        ((ImageView) findViewById(R.id.image_final)).setImageBitmap(sFinalBitmap);

        mSaveFinalBitmapTask = new SaveFinalBitmapTask(this, sharebitmap, file -> {
            mSavedFile = file;
            showToast(file != null ? "Saved to " + file.getAbsolutePath() : "Unable to save the image");
        });
        mSaveFinalBitmapTask.execute();

        findViewById(R.id.btn_share).setOnClickListener(v -> {
            if (mSavedFile == null) {
                showToast("Please wait, the image is not saved yet");
                return;
            }
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mSavedFile);
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share via"));
        });
    }

    @Override
    protected void onDestroy() {
        // Cancel a running save so it does not call back into a closed screen.
        if (mSaveFinalBitmapTask != null) {
            mSaveFinalBitmapTask.cancel(true);
        }
        super.onDestroy();
    }

    private void showToast(String message) {
        // On API 25, ToastCompat is used so a rejected window token is only logged.
        if (Build.VERSION.SDK_INT == 25) {
            ToastCompat.makeText(this, message, Toast.LENGTH_SHORT).setBadTokenListener(toast -> Log.e("failed toast", message)).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
