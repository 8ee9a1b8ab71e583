/*
 * Hosts the free-crop editor. The image path from the launching intent is scaled to fit the screen
 * below the action bar and handed to FreeCropView. Five tool buttons drive the view's reset,
 * rotate, flip, blur and crop operations, and the view reports back through ImageTouchListener.
 * Blur is offered only after the view reports the image as cropped, and the seek bar then sets its
 * strength. When the view completes, the bitmap goes to SaveBitmapTask, and the saved path is
 * returned to the caller as an OK result before the activity finishes.
 */
package com.telrania.bridally.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telrania.bridally.BitmapResizer;
import com.telrania.bridally.R;
import com.telrania.bridally.SaveBitmapTask;
import com.telrania.bridally.baseutils.HideStatusBar;
import com.telrania.bridally.baseutils.SizeUtils;
import com.telrania.bridally.view.FreeCropView;

import me.drakeet.support.toast.ToastCompat;

public final class FreeCropActivity extends AppCompatActivity implements FreeCropView.ImageTouchListener {

    private FreeCropView mFreeCropView;
    private ImageView mImageReset, mImageRotate, mImageFlip, mImageBlur, mImageCrop, mImageInstruction;
    private TextView mTextReset, mTextRotate, mTextFlip, mTextBlur, mTextCrop;
    /**
     * Tint for the highlighted tool and tint for every other tool. Both are read in onCreate
     * before the first setColorFilterForMainCategory call, which depends on them.
     */
    private int mActivatedColor, mDeactivatedColor;
    /**
     * The resized source image. It stays null when no path extra arrived or resizing failed.
     */
    Bitmap mBitmap;
    private SeekBar mSbBlur;
    /**
     * Kept so that onDestroy can cancel a save that is still running.
     */
    private SaveBitmapTask mSaveBitmapTask;
    private Dialog mAdDialog;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideStatusBar.hideStatusBar(this);

        setContentView(R.layout.activity_free_crop);

        mActivatedColor = getResources().getColor(R.color.selected_color);
        mDeactivatedColor = getResources().getColor(R.color.white);

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        mImageReset = findViewById(R.id.image_reset);
        mImageRotate = findViewById(R.id.image_rotate);
        mImageFlip = findViewById(R.id.image_flip);
        mImageBlur = findViewById(R.id.image_blur);
        mImageCrop = findViewById(R.id.image_crop);

        mTextReset = findViewById(R.id.text_reset);
        mTextRotate = findViewById(R.id.text_rotate);
        mTextFlip = findViewById(R.id.text_flip);
        mTextBlur = findViewById(R.id.text_blur);
        mTextCrop = findViewById(R.id.text_crop);

        // The value -1 matches no case, so every tool starts un-highlighted. The icons and labels
        // must be looked up above before this call.
        setColorFilterForMainCategory(-1);

        mImageInstruction = findViewById(R.id.image_instruction);

        mFreeCropView = findViewById(R.id.fcv);
        // Touch, completion and instruction-visibility callbacks from the view come back to this
        // activity.
        mFreeCropView.setListener(getInstance());

        // The same extra key sends the saved path back in returnImagePath. If the extra is
        // absent, the view never gets a bitmap.
        final String imagePath = getIntent().getStringExtra("android.intent.extra.IMAGE_PATH");

        if (imagePath != null) {

            try {
                int width = displayMetrics.widthPixels;
                // The target box is the full display width and the display height less the action
                // bar height. For example, a 1080x1920 display with a 168px bar gives 1080x1752.
                int height = displayMetrics.heightPixels - new SizeUtils(FreeCropActivity.this).getActionBarHeight();

                BitmapResizer bitmapResizer = new BitmapResizer();
                mBitmap = bitmapResizer.resizeBitmap(imagePath, width, height);

                if (mBitmap != null) {
                    mFreeCropView.setOriginalBitmap(mBitmap);
                } else {
                    // The activity closes when resizing returns null or throws.
                    finish();
                    showToast("Exception in Resizing Bitmap!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                showToast("Exception in Resizing Bitmap!");
            }
        }

        mSbBlur = findViewById(R.id.sb_blur);
        mSbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Before a crop, any progress change only shows a reminder toast. A progress of 0
                // is skipped, so the view keeps its previous blur level.
                if (mFreeCropView.isImageCropped()) {
                    if (progress > 0) {
                        mFreeCropView.setBlur(progress);
                    }
                } else {
                    showToast();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mAdDialog = new Dialog(getInstance());
        mAdDialog.setContentView(R.layout.dialog_ad);
        mAdDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        if (mSaveBitmapTask != null) {
            if (!mSaveBitmapTask.isCancelled()) {
                // Passing true allows a running save to be interrupted as well as cancelled.
                mSaveBitmapTask.cancel(true);
            }
        }

        if (mAdDialog != null) {
            if (mAdDialog.isShowing()) {
                mAdDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onImageTouch() {

        // Hides the instruction overlay on the first touch; later touches find it gone and do
        // nothing.
        if (mImageInstruction.getVisibility() == View.VISIBLE) {
            mImageInstruction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompleted(Bitmap bitmap) {
        // The view hands over its finished bitmap here, and saving it eventually ends the activity
        // through returnImagePath.
        saveImage(bitmap);
    }

    @Override
    public int getVisibilityOfImageInstruction() {
        // Lets the view ask whether the instruction overlay is still shown.
        return mImageInstruction.getVisibility();
    }

    // A failing action falls through to the next one in the list
    public void onCropMainCategoryClick(View v) {
        // Every tool tap hides the blur bar first, and only the blur case shows it again.
        mSbBlur.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.ll_reset:
                try {
                    setColorFilterForMainCategory(1);
                    mFreeCropView.onResetClick();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            case R.id.ll_rotate:
                try {
                    setColorFilterForMainCategory(2);
                    mFreeCropView.onRotateClick();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            case R.id.ll_flip:
                try {
                    setColorFilterForMainCategory(3);
                    mFreeCropView.onFlipClick();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            case R.id.ll_blur:
                try {
                    setColorFilterForMainCategory(4);

                    if (mFreeCropView.isImageCropped()) {
                        mSbBlur.setVisibility(View.VISIBLE);
                        // Both the bar and the view are set to 40. This keeps them in step even
                        // when the bar already sat at 40, where setProgress fires no change
                        // callback.
                        mSbBlur.setProgress(40);
                        mFreeCropView.setBlur(40);
                    } else {
                        showToast();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            case R.id.ll_crop:
                try {
                    setColorFilterForMainCategory(5);
                    // This case has no return; the break below ends the switch.
                    mFreeCropView.onCropClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void showToast() {
        showToast("Please Crop the Image...");
    }

    /**
     * Resets all five icons and labels to the deactivated tint, then tints one tool: 1 reset, 2
     * rotate, 3 flip, 4 blur, 5 crop. Any other value leaves all five deactivated.
     */
    private void setColorFilterForMainCategory(int position) {
        mImageReset.setColorFilter(mDeactivatedColor);
        mImageRotate.setColorFilter(mDeactivatedColor);
        mImageFlip.setColorFilter(mDeactivatedColor);
        mImageBlur.setColorFilter(mDeactivatedColor);
        mImageCrop.setColorFilter(mDeactivatedColor);

        mTextReset.setTextColor(mDeactivatedColor);
        mTextRotate.setTextColor(mDeactivatedColor);
        mTextFlip.setTextColor(mDeactivatedColor);
        mTextBlur.setTextColor(mDeactivatedColor);
        mTextCrop.setTextColor(mDeactivatedColor);

        switch (position) {
            case 1:
                mImageReset.setColorFilter(mActivatedColor);
                mTextReset.setTextColor(mActivatedColor);
                break;
            case 2:
                mImageRotate.setColorFilter(mActivatedColor);
                mTextRotate.setTextColor(mActivatedColor);
                break;
            case 3:
                mImageFlip.setColorFilter(mActivatedColor);
                mTextFlip.setTextColor(mActivatedColor);
                break;
            case 4:
                mImageBlur.setColorFilter(mActivatedColor);
                mTextBlur.setTextColor(mActivatedColor);
                break;
            case 5:
                mImageCrop.setColorFilter(mActivatedColor);
                mTextCrop.setTextColor(mActivatedColor);
        }
    }

    /**
     * Called from onCompleted. The task is stored so that onDestroy can cancel it.
     */
    private void saveImage(Bitmap bitmap) {
        // When saving ends, the task hands the saved path to returnImagePath.
        mSaveBitmapTask = new SaveBitmapTask(getInstance(), this::returnImagePath);
        mSaveBitmapTask.execute(bitmap);
    }

    /**
     * Sends the path back under the same extra key the input arrived with, marks the result OK and
     * closes the editor.
     */
    private void returnImagePath(String path) {
        mIntent = new Intent();
        mIntent.putExtra("android.intent.extra.IMAGE_PATH", path);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    private void showToast(String msg) {
        // Only on API 25 (N_MR1) is the toast shown through ToastCompat, whose bad-token listener
        // logs the message under "failed toast". Every other API level uses a plain Toast.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat.makeText(this, msg, Toast.LENGTH_SHORT)
                    .setBadTokenListener(t -> Log.e("failed toast", msg))
                    .show();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the outer activity for calls that need it as a Context or listener.
     */
    private FreeCropActivity getInstance() {
        return FreeCropActivity.this;
    }
}
