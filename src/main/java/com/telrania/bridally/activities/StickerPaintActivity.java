/*
 * Lets the user paint hair color onto an image shown in a KtStickerPaintView, then returns a saved
 * copy to the caller. onCreate loads the image named by the IMAGE_PATH extra, fills a horizontal
 * list of color swatches and highlights single mode. Toolbar taps go through
 * onStickerPaintActivityClick, which forwards undo, redo and mode changes to the paint view. The
 * done action hides the brush, takes a snapshot of the view and hands it to SaveBitmapTask. That
 * task's callback returns the saved path as RESULT_OK and finishes the activity.
 */
package com.telrania.bridally.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.R;
import com.telrania.bridally.SaveBitmapTask;
import com.telrania.bridally.baseutils.HideStatusBar;
import com.telrania.bridally.view.CircleImageView;
import com.telrania.bridally.view.KtStickerPaintView;

public class StickerPaintActivity extends Activity {

    /**
     * Toolbar icons and their labels; setColorFilter tints them in pairs to show which item was
     * last used.
     */
    private ImageView mImageUndo, mImageRedo, mImageSingleMode, mImageMultiMode, mImageDone;
    private TextView mTextUndo, mTextRedo, mTextSingleMode, mTextMultiMode, mTextDone;
    private RecyclerView mRvHairColors;
    private KtStickerPaintView mStickerPaintView;
    private SaveBitmapTask mSaveBitmapTask;
    /**
     * Tint for the active toolbar item and swatch label, and for every other one; both are
     * resolved once in onCreate before any view is tinted.
     */
    private int mActivatedColor, mDeactivatedColor;

    /**
     * Tints for the swatch circles. Each index matches the same index in mArrHairColors and in the
     * hair_color_names string array, so all three must keep the same order.
     */
    private final int[] mArrHairThumbnailColors = {
            R.color.colorBrownThumbnail,
            R.color.colorCoffeeThumbnail,
            R.color.colorMochaThumbnail,
            R.color.colorPeanutThumbnail,
            R.color.colorCarobThumbnail,
            R.color.colorHickoryThumbnail,
            R.color.colorWoodThumbnail,
            R.color.colorPecanThumbnail,
            R.color.colorWalnutThumbnail,
            R.color.colorCaramelThumbnail,
            R.color.colorGingerBreadThumbnail,
            R.color.colorSyrupThumbnail,
            R.color.colorChocolateThumbnail,
            R.color.colorTortillaThumbnail,
            R.color.colorUmberThumbnail,
            R.color.colorTawnyThumbnail,
            R.color.colorBrunetteThumbnail,
            R.color.colorCinnamonThumbnail,
            R.color.colorPennyThumbnail,
            R.color.colorCedarThumbnail
    };

    /**
     * Brush colors applied when a swatch is tapped: entry i is the paint color for thumbnail i.
     */
    private final int mArrHairColors[] = {
            R.color.colorBrown,
            R.color.colorCoffee,
            R.color.colorMocha,
            R.color.colorPeanut,
            R.color.colorCarob,
            R.color.colorHickory,
            R.color.colorWood,
            R.color.colorPecan,
            R.color.colorWalnut,
            R.color.colorCaramel,
            R.color.colorGingerBread,
            R.color.colorSyrup,
            R.color.colorChocolate,
            R.color.colorTortilla,
            R.color.colorUmber,
            R.color.colorTawny,

            R.color.colorBrunette,
            R.color.colorCinnamon,
            R.color.colorPenny,
            R.color.colorCedar
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideStatusBar.hideStatusBar(this);
        setContentView(R.layout.activity_sticker_paint);

        mActivatedColor = ContextCompat.getColor(this, R.color.selected_color);
        mDeactivatedColor = ContextCompat.getColor(this, R.color.white);

        mImageUndo = findViewById(R.id.image_undo);
        mImageRedo = findViewById(R.id.image_redo);
        mImageSingleMode = findViewById(R.id.image_single_mode);
        mImageMultiMode = findViewById(R.id.image_multi_mode);
        mImageDone = findViewById(R.id.image_done);

        mTextUndo = findViewById(R.id.text_undo);
        mTextRedo = findViewById(R.id.text_redo);
        mTextSingleMode = findViewById(R.id.text_single_mode);
        mTextMultiMode = findViewById(R.id.text_multi_mode);
        mTextDone = findViewById(R.id.text_done);

        // Must run after the toolbar views are found, because setColorFilter touches all of them;
        // it highlights single mode before any tap.
        setColorFilter(R.id.ll_single_mode);

        mRvHairColors = findViewById(R.id.rv_hair_colors);
        mRvHairColors.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRvHairColors.setAdapter(new RvHairColorsAdapter());

        mStickerPaintView = findViewById(R.id.sticker_paint_view);

        Intent intent = getIntent();
        // With no extra, nothing is set on the view here. An unreadable file makes decodeFile
        // return null, and that null is passed on to setBitmap.
        String path = intent.getStringExtra("android.intent.extra.IMAGE_PATH");
        if (path != null) {
            mStickerPaintView.setBitmap(BitmapFactory.decodeFile(path));
        }
    }


    @Override
    protected void onDestroy() {
        // Detaches the adapter so the list stops binding rows, and cancels a save task that is
        // still pending or running.
        mRvHairColors.setAdapter(null);
        if (mSaveBitmapTask != null && !mSaveBitmapTask.isCancelled()) mSaveBitmapTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Dispatches on the clicked view's id. Each branch first moves the highlight, then acts on the
     * paint view; ids not listed do nothing.
     */
    public void onStickerPaintActivityClick(View view) {
        switch (view.getId()) {
            case R.id.ll_undo:
                setColorFilter(R.id.ll_undo);
                mStickerPaintView.onUndoClick();
                break;

            case R.id.ll_redo:
                setColorFilter(R.id.ll_redo);
                mStickerPaintView.onRedoClick();
                break;

            case R.id.ll_single_mode:
                setColorFilter(R.id.ll_single_mode);
                mStickerPaintView.setMultiColorMode(false);
                break;

            case R.id.ll_multi_mode:
                setColorFilter(R.id.ll_multi_mode);
                mStickerPaintView.setMultiColorMode(true);
                break;

            case R.id.ll_done:
                setColorFilter(R.id.ll_done);
                // Hide the brush so it is not captured in the saved bitmap.
                mStickerPaintView.setBrushVisibility(false);
                // getDrawingCache only renders the view while caching is enabled. The snapshot is
                // made and passed to the task before caching is turned off again, and the brush
                // stays hidden afterwards.
                mStickerPaintView.setDrawingCacheEnabled(true);

                mSaveBitmapTask = new SaveBitmapTask(this, imagePath -> {
                    // The saved path goes back under the same extra key the image path arrived
                    // with.
                    setResult(RESULT_OK, new Intent().putExtra("android.intent.extra.IMAGE_PATH", imagePath));
                    finish();
                });
                mSaveBitmapTask.execute(Bitmap.createBitmap(mStickerPaintView.getDrawingCache()));
                mStickerPaintView.setDrawingCacheEnabled(false);
                break;
        }
    }

    /**
     * Swatch list. mViewPosition records the tapped row so that only its label gets the active
     * color.
     */
    private class RvHairColorsAdapter extends RecyclerView.Adapter<RvHairColorsAdapter.ViewHolder> {

        /**
         * The item count comes from this array, so its length bounds the indexes used in both
         * color arrays.
         */
        private final String[] mArrHairColorNames = getResources().getStringArray(R.array.hair_color_names);
        /**
         * Row 0 starts highlighted, but no brush color is applied until a tap.
         */
        private int mViewPosition = 0;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_hair_colors, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // SCREEN blends the tint over the circle's image. If the name array is longer than
                // the color arrays, the lookup throws here and the row is shown without tint or
                // name.
                holder.mCiv.setColorFilter(ContextCompat.getColor(StickerPaintActivity.this, mArrHairThumbnailColors[position]), PorterDuff.Mode.SCREEN);
                holder.mTextName.setText(mArrHairColorNames[position]);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            holder.mLl.setOnClickListener(v -> {
                try {
                    // Reads the holder's current position at tap time, so a row that moved since
                    // binding still picks its own color. NO_POSITION (-1) throws and lands in the
                    // catch.
                    mStickerPaintView.setBrushColor(ContextCompat.getColor(StickerPaintActivity.this, mArrHairColors[holder.getAdapterPosition()]));
                    mViewPosition = holder.getAdapterPosition();
                    // Rebinds every row so the old label loses its highlight and the new one gains
                    // it.
                    notifyDataSetChanged();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            });
            // Set outside the try so a recycled holder always has its label color reset.
            holder.mTextName.setTextColor(mViewPosition == position ? mActivatedColor : mDeactivatedColor);
        }

        @Override
        public int getItemCount() {
            return mArrHairColorNames.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final CircleImageView mCiv;
            private final TextView mTextName;
            private final LinearLayout mLl;

            ViewHolder(View view) {
                super(view);
                mLl = view.findViewById(R.id.ll);
                mCiv = view.findViewById(R.id.civ_hair_color);
                mTextName = view.findViewById(R.id.text_name);
            }
        }
    }

    /**
     * Resets all five icons and labels to the inactive tint, then tints only the item that matches
     * viewId; an unknown id leaves all of them inactive. Example: ll_redo turns mImageRedo and
     * mTextRedo to the selected color.
     */
    private void setColorFilter(int viewId) {
        mImageUndo.setColorFilter(mDeactivatedColor);
        mImageRedo.setColorFilter(mDeactivatedColor);
        mImageSingleMode.setColorFilter(mDeactivatedColor);
        mImageMultiMode.setColorFilter(mDeactivatedColor);
        mImageDone.setColorFilter(mDeactivatedColor);

        mTextUndo.setTextColor(mDeactivatedColor);
        mTextRedo.setTextColor(mDeactivatedColor);
        mTextSingleMode.setTextColor(mDeactivatedColor);
        mTextMultiMode.setTextColor(mDeactivatedColor);
        mTextDone.setTextColor(mDeactivatedColor);

        switch (viewId) {
            case R.id.ll_undo:
                mImageUndo.setColorFilter(mActivatedColor);
                mTextUndo.setTextColor(mActivatedColor);
                break;

            case R.id.ll_redo:
                mImageRedo.setColorFilter(mActivatedColor);
                mTextRedo.setTextColor(mActivatedColor);
                break;

            case R.id.ll_single_mode:
                mImageSingleMode.setColorFilter(mActivatedColor);
                mTextSingleMode.setTextColor(mActivatedColor);
                break;

            case R.id.ll_multi_mode:
                mImageMultiMode.setColorFilter(mActivatedColor);
                mTextMultiMode.setTextColor(mActivatedColor);
                break;

            case R.id.ll_done:
                mImageDone.setColorFilter(mActivatedColor);
                mTextDone.setTextColor(mActivatedColor);
                break;
        }
    }
}
