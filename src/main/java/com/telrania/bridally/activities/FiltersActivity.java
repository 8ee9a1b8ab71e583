/*
 * Runs a photo editing screen: an image path from the launching intent is resized to the display,
 * drawn on a GLSurfaceView through GPUImage, and changed with adjustment sliders or preset colour
 * effects. A horizontal tool bar built by RvFiltersAdapter picks the tool. Each adjustment tool
 * restores the base image through getAndSetBitmap, shows its own SeekBar, installs a new filter
 * and wraps it in mFilterAdjuster, which that SeekBar's listener then drives. The Effects tool
 * shows a second bar, whose clicks arrive in onRvEffectsClick and swap the filter. Save hands the
 * filtered bitmap to FinalView and opens it from the interstitial callback.
 */
package com.telrania.bridally.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.BitmapResizer;
import com.telrania.bridally.R;
import com.telrania.bridally.adapters.RvEffectsAdapter;
import com.telrania.bridally.admobAds.AdsFunctionsKt;
import com.telrania.bridally.applicationClasses.GPUImageFilterTools;
import com.telrania.bridally.backgroundtasks.SaveFinalBitmapTask;
import com.telrania.bridally.baseutils.HideStatusBar;
import com.telrania.bridally.model.DisplaySpecification;
import com.telrania.bridally.presenter.RvEffectsClickedListener;
import com.squareup.picasso.Picasso;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import me.drakeet.support.toast.ToastCompat;

public class FiltersActivity extends AppCompatActivity implements RvEffectsClickedListener {

    /**
     * Renders the current base bitmap with the current filter onto the surface view; every slider,
     * tool and effect change goes through it.
     */
    private GPUImage mGPUImage;
    /**
     * mBitmap is the image currently handed to mGPUImage, and originalBitmap keeps the first
     * resized image so getAndSetBitmap can return to it.
     */
    private Bitmap mBitmap, originalBitmap;
    private GPUImageFilter mGPUImageFilter;
    /**
     * Wraps the filter of the active adjustment tool; it stays null until a slider tool is chosen,
     * so the slider listeners check it before adjusting.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageFilterTools.FilterType mFilterType;

    private RecyclerView mRvEffects, mRvFilters;

    private SeekBar mSbBrightness, mSbContrast, mSbSaturation, mSbVignette;

    private int mFocusedColor, mUnFocusedColor, mDisplayWidth;
    private SaveFinalBitmapTask mSaveFinalBitmapTask;

    private Dialog mAdDialog;

    /**
     * Effect list indexed by the effects bar position minus one, because position 0 of that bar is
     * the unfiltered passthrough handled in onRvEffectsClick.
     */
    private final GPUImageFilterTools.FilterType[] mArrFilterTypes = {
            GPUImageFilterTools.FilterType.ACV_FUGU,
            GPUImageFilterTools.FilterType.ACV_DANHUANG,
            GPUImageFilterTools.FilterType.ACV_DANLAN,
            GPUImageFilterTools.FilterType.ACV_AIMEI,
            GPUImageFilterTools.FilterType.ACV_GAOLENG,
            GPUImageFilterTools.FilterType.ACV_HUAIJIU,
            GPUImageFilterTools.FilterType.ACV_JIAOPIAN,
            GPUImageFilterTools.FilterType.ACV_KEAI,
            GPUImageFilterTools.FilterType.ACV_LOMO,
            GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG,
            GPUImageFilterTools.FilterType.ACV_NUANXIN,
            GPUImageFilterTools.FilterType.ACV_QINGXIN,
            GPUImageFilterTools.FilterType.ACV_RIXI,
            GPUImageFilterTools.FilterType.ACV_WENNUAN,
            GPUImageFilterTools.FilterType.ACV_CURVES01,
            GPUImageFilterTools.FilterType.ACV_CURVES02,
            GPUImageFilterTools.FilterType.ACV_CURVES03,
            GPUImageFilterTools.FilterType.ACV_AQUA,
            GPUImageFilterTools.FilterType.ACV_ARROW,
            GPUImageFilterTools.FilterType.AV_BERRY,
            GPUImageFilterTools.FilterType.ACV_GREEN,
            GPUImageFilterTools.FilterType.ACV_MIXED,
            GPUImageFilterTools.FilterType.ACV_YELLOW,
            GPUImageFilterTools.FilterType.ACV_ZEEBRA
    };
    /**
     * When 1, the next getAndSetBitmap keeps the rendered result as the new base image instead of
     * going back to originalBitmap; case 4 of the tool bar resets it to 0.
     */
    int effectMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar before the layout is set, so the content takes the full screen.
        HideStatusBar.hideStatusBar(this);

        setContentView(R.layout.activity_filters);

        try {
            Resources resources = getResources();

            // The display size sets both the size the input image is scaled down to and the width
            // of each tool bar cell.
            DisplaySpecification spec = new DisplaySpecification(getApplicationContext());
            mDisplayWidth = spec.getDisplayWidth();
            int displayHeight = spec.getDisplayHeight();

            mFocusedColor = resources.getColor(R.color.selected_color);
            mUnFocusedColor = resources.getColor(R.color.white);

            // Preloads the interstitial that the Save tool shows later; the load callback does
            // nothing and returns null.
            AdsFunctionsKt.loadInterstitial(this, resources.getString(R.string.ad_mob_full), it -> null);


            mRvFilters = findViewById(R.id.rv_filters);
            RecyclerView.LayoutManager rvFiltersLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRvFilters.setLayoutManager(rvFiltersLayoutManager);
            // The tool bar adapter is an inner class, so it reads mDisplayWidth and the slider
            // fields of this activity; mDisplayWidth is set before this point.
            mRvFilters.setAdapter(new RvFiltersAdapter());

            mSbBrightness = findViewById(R.id.sb_brightness);
            mSbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (mFilterAdjuster != null) {
                        // Shifts the slider value up by 20 before it reaches the adjuster, for
                        // example progress 0 gives 20 and progress 80 gives 100.
                        mFilterAdjuster.adjust(progress + 20);
                    }
                    // Asks for a redraw even when no adjuster exists yet, so the surface still
                    // refreshes.
                    mGPUImage.requestRender();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            mSbContrast = findViewById(R.id.sb_contrast);
            mSbContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (mFilterAdjuster != null) {
                        // Sets a floor of 15 on the contrast value: progress 10 is sent as 15, and
                        // progress 40 stays 40.
                        mFilterAdjuster.adjust(progress >= 15 ? progress : 15);
                    }
                    mGPUImage.requestRender();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            mSbSaturation = findViewById(R.id.sb_saturation);
            mSbSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mFilterAdjuster != null) {
                        // Saturation passes the raw progress with no offset or limit.
                        mFilterAdjuster.adjust(progress);
                    }
                    mGPUImage.requestRender();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            mSbVignette = findViewById(R.id.sb_vignette);
            mSbVignette.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mFilterAdjuster != null) {
                        // Caps the vignette value at 70: progress 90 is sent as 70, and progress
                        // 50 stays 50.
                        mFilterAdjuster.adjust(progress > 70 ? 70 : progress);
                    }
                    mGPUImage.requestRender();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            SurfaceView surfaceView = findViewById(R.id.sv_filters);
            mGPUImage = new GPUImage(this);
            // The layout view is cast to GLSurfaceView, so sv_filters must be a GLSurfaceView in
            // activity_filters or the cast throws and the catch below finishes the activity.
            mGPUImage.setGLSurfaceView((GLSurfaceView) surfaceView);
            // CENTER_INSIDE fits the whole image inside the surface without cropping.
            mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

            Intent intent = getIntent();
            String imagePath = intent.getStringExtra("path");
            // With no "path" extra nothing is loaded, mBitmap and originalBitmap stay null and the
            // screen opens with no image.
            if (imagePath != null) {
                BitmapResizer bitmapResizer = new BitmapResizer();
                // Scales the file to fit the display size so the GPU texture stays within screen
                // dimensions; a null result means the decode or resize failed.
                mBitmap = bitmapResizer.resizeBitmap(imagePath, mDisplayWidth, displayHeight);
                // Both fields point at the same bitmap object, so the original is kept by
                // reference rather than as a copy.
                originalBitmap = mBitmap;
                if (mBitmap != null) {
                    mGPUImage.setImage(mBitmap);
                } else {
                    finish();
                    showToast("Exception in Resizing Bitmap!");
                }
            }

            mRvEffects = findViewById(R.id.rv_effects);
            RecyclerView.LayoutManager rvEffectsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRvEffects.setLayoutManager(rvEffectsLayoutManager);
            // This activity is both the context and the click listener, so taps on effect items
            // come back to onRvEffectsClick; the argument 1 is passed through as given.
            mRvEffects.setAdapter(new RvEffectsAdapter(getLayoutInflater(), this, 1, this));

            //ad dialog initialization
            mAdDialog = new Dialog(this);
            mAdDialog.setContentView(R.layout.dialog_ad);
            // The ad dialog cannot be dismissed with back or an outside tap.
            mAdDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapters lets the inner RvFiltersAdapter and its views stop referring to
        // this activity once it is destroyed.
        if (mRvFilters != null) {
            mRvFilters.setAdapter(null);
        }
        if (mRvEffects != null) {
            mRvEffects.setAdapter(null);
        }
        // Cancels a running save task with interruption so it does not keep working after the
        // screen is gone.
        if (mSaveFinalBitmapTask != null && !mSaveFinalBitmapTask.isCancelled()) {
            mSaveFinalBitmapTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it asks first, and only the Exit button calls
        // finish.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialog);
        builder.setTitle("Exit?")
                .setMessage("Are you sure want to exit?")
                .setIcon(R.mipmap.ic_launcher);

        builder.setPositiveButton("Exit", (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void onRvEffectsClick(int position) {
        GPUImageFilter filterForClickedType;
        if (position == 0) {
            // Position 0 builds a plain GPUImageFilter from a vertex shader that passes positions
            // and texture coordinates through and a fragment shader that samples the texture
            // unchanged, which shows the image with no effect.
            filterForClickedType = new GPUImageFilter("" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}", "" +
                    "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}");
        } else {
            // Other positions map to mArrFilterTypes shifted by one, for example position 1 gives
            // ACV_FUGU and position 24 gives ACV_ZEEBRA.
            filterForClickedType = GPUImageFilterTools.createFilterForType(this, mArrFilterTypes[position - 1]);
        }
        mGPUImage.setFilter(filterForClickedType);
    }

    public class RvFiltersAdapter extends RecyclerView.Adapter<RvFiltersAdapter.ViewHolder> {

        /**
         * Index of the highlighted tool; -1 means none is highlighted, so every item starts in the
         * unfocused colour.
         */
        private int selectedPosition = -1;

        /**
         * The label and icon arrays are matched by index, and the switch in onBindViewHolder
         * relies on the same order: 0 to 3 are sliders, 4 is Effects and 5 is Save.
         */
        private final String[] mArrFiltersText = new String[]{"Brightness", "Contrast", "Saturation", "Vignette", "Effects", "Save"};
        private final int[] mArrFiltersImage = new int[]{R.drawable.braightness, R.drawable.contrast, R.drawable.saturation, R.drawable.vignette, R.drawable.effects, R.drawable.icon_save};

        class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView mTextItemFilters;
            private final ImageView mImageItemFilters;
            private final LinearLayout mLlItemFilters;

            ViewHolder(View itemView) {
                super(itemView);

                mLlItemFilters = itemView.findViewById(R.id.ll_item_filters);
                mImageItemFilters = itemView.findViewById(R.id.image_item_filters);
                mTextItemFilters = itemView.findViewById(R.id.text_item_filters);

                // Gives each cell one sixth of the display width so all six tools fit across, for
                // example a 1080 pixel display gives 180 pixel cells.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mDisplayWidth / 6, ViewGroup.LayoutParams.MATCH_PARENT);
                mLlItemFilters.setLayoutParams(layoutParams);

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_filters, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Picasso.get()
                    .load(mArrFiltersImage[position])
                    .into(holder.mImageItemFilters);
            holder.mTextItemFilters.setText(mArrFiltersText[position]);
            holder.mLlItemFilters.setOnClickListener(v -> {
                try {
                    hideAll();
                    // Reads the position at click time rather than the bound position, so the
                    // right tool runs even if the row was rebound since.
                    switch (holder.getAdapterPosition()) {
                        case 0:
                            if (mSbBrightness != null) {
                                // Resets the base image before the new filter is installed, so the
                                // brightness filter starts from originalBitmap unless effectMode
                                // asks to keep the rendered result.
                                getAndSetBitmap();
                                mSbBrightness.setVisibility(View.VISIBLE);
                                mFilterType = GPUImageFilterTools.FilterType.BRIGHTNESS;
                                mGPUImageFilter = GPUImageFilterTools.createFilterForType(FiltersActivity.this, mFilterType);
                                mGPUImage.setFilter(mGPUImageFilter);

                                // A new adjuster replaces the one from the previous tool, so the
                                // slider listeners only move the filter that is now installed.
                                mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageFilter);
                                if (mFilterAdjuster != null) {
                                    // Applies the slider's current position right away with the
                                    // same +20 offset as its listener, so the image matches the
                                    // slider when the tool opens.
                                    mFilterAdjuster.adjust(mSbBrightness.getProgress() + 20);
                                }
                                mGPUImage.requestRender();
                            }
                            break;
                        case 1:
                            if (mSbContrast != null) {
                                getAndSetBitmap();
                                mSbContrast.setVisibility(View.VISIBLE);
                                mFilterType = GPUImageFilterTools.FilterType.CONTRAST;
                                mGPUImageFilter = GPUImageFilterTools.createFilterForType(FiltersActivity.this, mFilterType);
                                mGPUImage.setFilter(mGPUImageFilter);

                                mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageFilter);
                                if (mFilterAdjuster != null) {
                                    // Uses the same floor of 15 as the contrast listener, so
                                    // reopening the tool gives the same result as dragging to that
                                    // position.
                                    mFilterAdjuster.adjust(mSbContrast.getProgress() >= 15 ? mSbContrast.getProgress() : 15);
                                }
                                mGPUImage.requestRender();
                            }
                            break;
                        case 2:
                            if (mSbSaturation != null) {
                                getAndSetBitmap();
                                mSbSaturation.setVisibility(View.VISIBLE);
                                mFilterType = GPUImageFilterTools.FilterType.SATURATION;
                                mGPUImageFilter = GPUImageFilterTools.createFilterForType(FiltersActivity.this, mFilterType);
                                mGPUImage.setFilter(mGPUImageFilter);

                                mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageFilter);
                                if (mFilterAdjuster != null) {
                                    mFilterAdjuster.adjust(mSbSaturation.getProgress());
                                }
                                mGPUImage.requestRender();
                            }
                            break;
                        case 3:
                            if (mSbVignette != null) {
                                getAndSetBitmap();
                                mSbVignette.setVisibility(View.VISIBLE);
                                mFilterType = GPUImageFilterTools.FilterType.VIGNETTE;
                                mGPUImageFilter = GPUImageFilterTools.createFilterForType(FiltersActivity.this, mFilterType);
                                mGPUImage.setFilter(mGPUImageFilter);

                                mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageFilter);
                                if (mFilterAdjuster != null) {
                                    // Uses the same cap of 70 as the vignette listener.
                                    mFilterAdjuster.adjust(mSbVignette.getProgress() <= 70 ? mSbVignette.getProgress() : 70);
                                }
                                mGPUImage.requestRender();
                            }
                            break;
                        case 4:
                            if (mRvEffects != null) {
                                // Shows the effects bar and resets effectMode before restoring the
                                // base image, so the effects are applied to originalBitmap.
                                mRvEffects.setVisibility(View.VISIBLE);
                                effectMode = 0;
                                getAndSetBitmap();
                            }
                            break;
                        case 5:
                            // Renders the filtered image and hands it to FinalView through its
                            // static members, which must be set before FinalView is started.
                            FinalView.bitmapInformation(mGPUImage.getBitmapWithFilterApplied());
                            FinalView.sharebitmap = mGPUImage.getBitmapWithFilterApplied();
                            {
                                // FinalView is started and this screen finished inside the
                                // callback given to showInterstitial; the callback returns null as
                                // its result.
                                AdsFunctionsKt.showInterstitial(FiltersActivity.this,
                                        getResources().getString(R.string.ad_mob_full), it -> {
                                            Intent intent = new Intent(FiltersActivity.this, FinalView.class);
                                            startActivity(intent);

                                            FiltersActivity.this.finish();
                                            return null;
                                        });
                            }
                            break;
                    }

                    // Saving the position and rebinding every row moves the focused colour from
                    // the old tool to the clicked one.
                    selectedPosition = holder.getAdapterPosition();
                    notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The highlight is applied on every bind, so recycled rows take the right colour and
            // do not keep an old one.
            holder.mImageItemFilters.setColorFilter(selectedPosition == position ? mFocusedColor : mUnFocusedColor);
            holder.mTextItemFilters.setTextColor(selectedPosition == position ? mFocusedColor : mUnFocusedColor);
        }

        @Override
        public int getItemCount() {
            // The item count follows the label array, so the icon array must be at least as long.
            return mArrFiltersText.length;
        }
    }

    /**
     * Hides every tool control so that only the control of the clicked tool is visible afterwards.
     */
    private void hideAll() {
        // Hides nothing unless all five views exist; if any is null, all of them stay as they are.
        if (mSbBrightness != null && mSbContrast != null && mSbSaturation != null && mSbVignette != null && mRvEffects != null) {
            mSbBrightness.setVisibility(View.GONE);
            mSbContrast.setVisibility(View.GONE);
            mSbSaturation.setVisibility(View.GONE);
            mSbVignette.setVisibility(View.GONE);
            mRvEffects.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the image that the next filter works on: with effectMode 1 the rendered output becomes
     * the new base and the flag is cleared, otherwise originalBitmap is restored, which drops
     * earlier filter results.
     */
    private void getAndSetBitmap() {
        try {
            if (effectMode == 1) {
                mBitmap = mGPUImage.getBitmapWithFilterApplied();
                mGPUImage.setImage(mBitmap);
                effectMode = 0;
            } else {
                mBitmap = originalBitmap;
                mGPUImage.setImage(mBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showToast(String message) {
        // On API 25 (N_MR1) the toast goes through ToastCompat, whose bad token listener logs the
        // message instead of letting the failure crash the app.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat.makeText(this, message, Toast.LENGTH_SHORT).setBadTokenListener(toast -> Log.e("failed toast", message)).show();
        } else {
            Toast.makeText(FiltersActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
