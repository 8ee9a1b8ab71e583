/*
 * Shows one image from a file path, scaled to screen width, and lets the user decorate it with GPU
 * filter effects, downloaded overlay and sticker images, and editable text stickers, then captures
 * the composed frame for FinalView. A horizontal category bar switches between four editing modes,
 * and each mode first resets the others through hideViews. At creation, overlay and sticker
 * catalogues are fetched from Parse records whose JSON files are loaded with Volley, and they are
 * shown in a full-screen picker dialog whose adapter picks its list from a cond value. Picking a
 * package either decodes its images from a folder on external storage or fetches the package item
 * list, saves every image to that folder and then decodes it. The fields folderName, packageID,
 * mListUrls and mListNames carry state between these steps, so they must be set before the tasks
 * that read them run.
 */
package com.telrania.bridally.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TextSticker.BitmapStickerIcon;
import com.TextSticker.DeleteIconEvent;
import com.TextSticker.FlipHorizontallyEvent;
import com.TextSticker.FlipVerticallyEvent;
import com.TextSticker.FontProvider;
import com.TextSticker.FontsAdapter;
import com.TextSticker.Sticker;
import com.TextSticker.StickerView;
import com.TextSticker.TextSticker;
import com.TextSticker.ZoomIconEvent;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.bridally.POJO.OverlayCategoryPojo;
import com.telrania.bridally.POJO.StickerCategoryPojo;
import com.telrania.bridally.POJO.SubBannerOverlayPojo;
import com.telrania.bridally.R;
import com.telrania.bridally.adapters.RvEffectsAdapter;
import com.telrania.bridally.applicationClasses.BridallyApplication;
import com.telrania.bridally.applicationClasses.GPUImageFilterTools;
import com.telrania.bridally.applicationClasses.GPUImageFilterTools.FilterType;
import com.telrania.bridally.backgroundtasks.SaveFinalBitmapTask;
import com.telrania.bridally.baseutils.HideStatusBar;
import com.telrania.bridally.presenter.StickerTouchListener;
import com.telrania.bridally.view.StickerImageViewOne;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import me.drakeet.support.toast.ToastCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.telrania.bridally.admobAds.AdsFunctionsKt.loadInterstitial;
import static com.telrania.bridally.admobAds.AdsFunctionsKt.showInterstitial;

public class BackgroundsActivity extends AppCompatActivity implements StickerTouchListener
{

    /**
     * Labels of the main category bar. Index i here pairs with arrBgMainCategoryImages[i] and with
     * case i of the click switch in RvMainCategoryAdapter: 0 effects, 1 overlays, 2 stickers, 3
     * text.
     */
    private final String[] arrBgMainCategoryText = new String[]{"Effects", "Overlays", "Stickers", "Text"};
    /**
     * Icons of the text toolbar. Position i triggers case i of the click switch in RvTextAdapter,
     * so reordering this array changes which action each icon performs.
     */
    private final int[] mArrTextBtn =
            new int[]{R.drawable.icon_text_add, R.drawable.icon_text_bold, R.drawable.icon_text_italic,
                    R.drawable.icon_text_underline, R.drawable.icon_text_font, R.drawable.icon_text_color,
                    R.drawable.icon_text_size, R.drawable.icon_text_shadow, R.drawable.icon_text_opacity};
    // GpuImage libraries
    private final FilterType[] mArrFilterTypes =
            new FilterType[]{FilterType.ACV_FUGU, FilterType.ACV_DANHUANG, FilterType.ACV_DANLAN,
                    FilterType.ACV_AIMEI, FilterType.ACV_GAOLENG, FilterType.ACV_HUAIJIU, FilterType.ACV_JIAOPIAN,
                    FilterType.ACV_KEAI, FilterType.ACV_LOMO, FilterType.ACV_MORENJIAQIANG, FilterType.ACV_NUANXIN,
                    FilterType.ACV_QINGXIN, FilterType.ACV_RIXI, FilterType.ACV_WENNUAN, FilterType.ACV_CURVES01,
                    FilterType.ACV_CURVES02, FilterType.ACV_CURVES03, FilterType.ACV_AQUA, FilterType.ACV_ARROW,
                    FilterType.AV_BERRY, FilterType.ACV_GREEN, FilterType.ACV_MIXED, FilterType.ACV_YELLOW,
                    FilterType.ACV_ZEEBRA};
    /**
     * Adapter position of the category last tapped in the picker grid, written by the click
     * handlers in RvOverlaysOrStickersAdapter. RvMainCategoryAdapter declares its own pos and does
     * not touch this one.
     */
    private int pos;
    /**
     * Full-screen picker dialog that holds mRvOverlays. Category taps dismiss it before loading,
     * and it is shown again once a list or the decoded bitmaps are ready.
     */
    private Dialog mDialog;
    private FrameLayout mFlSave;
    private RecyclerView mRvMainCategory;
    private RecyclerView mRvOverlays;
    private GPUImage mGPUImage;
    /**
     * Either "/.PixelOverlays/" or "/.PixelStickers/", chosen when a category is tapped. Appended
     * to the external storage root and packageID, it names the package folder that isPathExists,
     * saveImage and showServerOverlay all use, so it must be set before any of them runs.
     */
    private String folderName;
    private SaveFinalBitmapTask mSaveFinalBitmapTask;
    /**
     * Package id of the category last tapped. It is the last part of the package folder path and
     * the argument passed to LoadStickersFromDiskTask.
     */
    private String packageID;
    /**
     * Screen width in pixels. It sets the image scale in onCreate and the width of each main
     * category item.
     */
    private int mDisplayWidth;
    private RelativeLayout mRlAdContainer;
    private ImageView mImageMain;
    private final List<OverlayCategoryPojo> mListOverlays = new ArrayList<>();
    /**
     * Items of one overlay or sticker package. A category tap clears it and the package JSON
     * response refills it; it backs the picker when cond is 1.
     */
    private final List<SubBannerOverlayPojo> mListSubStickersOrSubOverlays = new ArrayList<>();
    private final List<StickerCategoryPojo> mListStickers = new ArrayList<>();
    /**
     * Bitmaps decoded from the current package folder by showServerOverlay; it backs the picker
     * when cond is 2.
     */
    private final List<Bitmap> mListBitmap = new ArrayList<>();
    /**
     * Image URLs of the package being downloaded. Index j pairs with mListNames[j], which gives
     * the file name each image is saved under.
     */
    private final List<String> mListUrls = new ArrayList<>();
    private Intent mIntent;
    LinearLayout mLlSave;
    private final List<String> mListNames = new ArrayList<>();
    private LinearLayout mLlMainCategory;
    /**
     * Holds the text stickers; the text toolbar and sliders act on its current sticker only when
     * that sticker is a TextSticker.
     */
    private StickerView mStickerView;
    private ImageView mImageEffectsDone;
    /**
     * Text sticker built in onCreate and replaced on each text update. The font picker checks that
     * it is non-null before styling the current sticker.
     */
    private TextSticker mSticker;
    private TextView mTextLine;
    private RecyclerView mRvText;
    private LinearLayout shadowLayout;
    private LinearLayout opacityLayout;
    private String updatedText;
    private String currentText;
    private LinearLayout sizeLayout;
    private FrameLayout mFlSticker;
    /**
     * Bitmap stickers placed in mFlSticker, in the order they were added. sPosition and mCount are
     * indexes into this list.
     */
    private final List<StickerImageViewOne> mListStickerImageViewOne = new ArrayList<>();
    /**
     * Index of the bitmap sticker that onTouch enabled last. It lets onTouch skip work when
     * sPosition has not changed.
     */
    private int mCount;

    private LinearLayout mLlEffects;
    private RecyclerView mRvEffects;
    /**
     * Index of the active bitmap sticker. Being static, it outlives this activity, which is why
     * onDestroy sets it back to 0.
     */
    public static int sPosition;
    /**
     * Current working image: the scaled source at first, then the filtered result each time
     * effects are confirmed.
     */
    private Bitmap mBitmap;

    /**
     * Icons of the main category bar; its length is the bar's item count.
     */
    private final int[] arrBgMainCategoryImages = new int[]{R.drawable.effects, R.drawable.icon_overlays, R.drawable.icon_stickers, R.drawable.icon_text};
    private FontProvider fontProvider;
    /**
     * Tints for the selected and unselected items of the category bar.
     */
    private int activatedColor;
    private int deactivatedColor;
    /**
     * Adapter currently attached to mRvOverlays. A new one with a different cond replaces it
     * whenever the picker switches list.
     */
    private RvOverlaysOrStickersAdapter mRvOverlaysOrStickersAdapter;
    private Dialog mAdDialog;
    private GLSurfaceView mSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is hidden before the layout is set, so the content is laid out without
        // it.
        super.onCreate(savedInstanceState);
        HideStatusBar.hideStatusBar(BackgroundsActivity.this);
        setContentView(R.layout.activity_backgrounds);

        // Both tints are read once here so each bind of the category bar can reuse them.
        activatedColor = getResources().getColor(R.color.selected_color);
        deactivatedColor = getResources().getColor(R.color.white);

        // Starts loading the interstitial that the save button shows later. The callback ignores
        // its argument and returns null, the value a Java lambda returns for a Kotlin function
        // returning Unit.
        loadInterstitial(this, getResources().getString(R.string.ad_mob_full), unit -> null);

        //------------------------------------------------------
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the full display size; only the width is kept, for scaling and item widths.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mDisplayWidth = displayMetrics.widthPixels;
        //------------------------------------------------------


        //------------------------------------------------------
        mRvMainCategory = findViewById(R.id.rv_main_category);

        // Wrapper of the category bar; the effects mode hides both the bar and this wrapper, and
        // confirming effects shows both again.
        mLlMainCategory = findViewById(R.id.rv_main_category_recycler);
        // Fixed four-item category bar, scrolled horizontally.
        RvMainCategoryAdapter rvMainCategoryAdapter = new RvMainCategoryAdapter();
        mRvMainCategory.setLayoutManager(new LinearLayoutManager(BackgroundsActivity.this, RecyclerView.HORIZONTAL, false));
        mRvMainCategory.setAdapter(rvMainCategoryAdapter);
        rvMainCategoryAdapter.notifyDataSetChanged();
        //------------------------------------------------------

        mFlSave = findViewById(R.id.fl_save);
        // Image view that shows mBitmap outside the effects mode.
        mImageMain = findViewById(R.id.image_bg_main_image);

        // Source image path comes from this intent extra. Without it, or with a file that does
        // not decode, only a toast is shown.
        String path = getIntent().getStringExtra("android.intent.extra.IMAGE_PATH");

        // The assignment inside the condition keeps the decoded bitmap. decodeFile returns null
        // for a file that cannot be decoded, which falls through to the toast.
        if (path != null && (mBitmap = BitmapFactory.decodeFile(path)) != null) {
            // Scale factor that makes the image exactly screen-wide. Example: a 1080 px display
            // and a 2160×3840 bitmap give scale = 0.5, and the scaled bitmap is 1080×1920.
            final float scale = (float) mDisplayWidth / mBitmap.getWidth();


            // The (int) casts truncate, so the scaled size can be one pixel smaller than exact.
            // Passing false turns off bilinear filtering for the resize.
            mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() * scale),
                    (int) (mBitmap.getHeight() * scale), false);

            // Logs the scale factor.
            Log.e("ar", String.valueOf(scale));
            mImageMain.setImageBitmap(mBitmap);

            // The save frame is sized to the scaled bitmap, so the later drawing-cache capture has
            // the image's size, for example 1080×1920, and not the whole screen.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mBitmap.getWidth(),
                    mBitmap.getHeight());

            // Centers the save frame inside its parent.
            layoutParams.gravity = Gravity.CENTER;

            mFlSave.setLayoutParams(layoutParams);
        } else {
            showToast("unable to load image...");
        }


        // GPUImage draws mBitmap into this surface; the surface is visible only while the effects
        // mode is open.
        mSurfaceView = findViewById(R.id.sv_bg_effects);
        mGPUImage = new GPUImage(this);
        mGPUImage.setGLSurfaceView(mSurfaceView);
        // CENTER_INSIDE fits the whole image inside the surface without cropping.
        mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        mGPUImage.setImage(mBitmap);

        mImageEffectsDone = findViewById(R.id.image_effects_done);


        //-----------------------------------
        mTextLine = findViewById(R.id.text_line);
        // The text underline stays hidden until the text mode is opened.
        mTextLine.setVisibility(View.INVISIBLE);
        mFlSticker = findViewById(R.id.flSticker);
        // Text toolbar with nine tools; it is shown only in the text mode.
        mRvText = findViewById(R.id.rv_text);
        RvTextAdapter rvTextAdapter = new RvTextAdapter();
        mRvText.setLayoutManager(new LinearLayoutManager(BackgroundsActivity.this, RecyclerView.HORIZONTAL, false));
        mRvText.setAdapter(rvTextAdapter);
        rvTextAdapter.notifyDataSetChanged();
        //-----------------------------------


        //-----------------------------------------------------------------------
        mDialog = new Dialog(BackgroundsActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The picker dialog uses a full-screen theme with no title, and its window background
        // takes the t_color resource.
        mDialog.setContentView(R.layout.dialog_stickers_or_overlays);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color)));
        }
        mRvOverlays = mDialog.findViewById(R.id.rv_overlays);
        // The hide button only dismisses the picker; the loaded lists are kept.
        final View hide = mDialog.findViewById(R.id.ivHide);
        hide.setOnClickListener(v ->
        {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        });
        // Picker items are laid out in three columns.
        mRvOverlays.setLayoutManager(new GridLayoutManager(BackgroundsActivity.this, 3));
        //-----------------------------------------------------------------------

        mLlEffects = findViewById(R.id.ll_effect);
        // Effects panel that holds the filter strip; it is visible only in the effects mode.
        mRvEffects = findViewById(R.id.rv_effects);
        mRvEffects.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Effect callback: position 0 sets a pass-through filter that leaves the image unchanged,
        // and position n uses mArrFilterTypes[n - 1]. Example: position 1 gives ACV_FUGU and
        // position 24 gives index 23, ACV_ZEEBRA. Negative positions are ignored.
        mRvEffects.setAdapter(new RvEffectsAdapter(getLayoutInflater(), position ->
        {
            if (position >= 0) {
                switch (position) {
                    case 0: {
                        final GPUImageFilter filter = new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
                        mGPUImage.setFilter(filter);
                    }
                    break;

                    default: {
                        // The filter is built from the chosen type and set on GPUImage, which
                        // redraws the surface with it.
                        final GPUImageFilter filter = GPUImageFilterTools.createFilterForType(this, mArrFilterTypes[position - 1]);
                        mGPUImage.setFilter(filter);
                    }
                    break;
                }
            }
        }, 1, BackgroundsActivity.this));


        // Both catalogue fetches start now and finish asynchronously. Opening the picker before a
        // response arrives shows an empty or partial grid, because the adapter counts whatever the
        // list holds at that moment.
        loadOverlays();
        loadStickers();

        // Ad dialog that cannot be dismissed with the back key.
        mAdDialog = new Dialog(BackgroundsActivity.this);
        mAdDialog.setContentView(R.layout.dialog_ad);
        mAdDialog.setCancelable(false);

        mRlAdContainer = findViewById(R.id.rl_banner);
        // The banner container stays hidden.
        mRlAdContainer.setVisibility(View.GONE);
        // Sticker view and the three slider panels for size, shadow and opacity, which replace the
        // text toolbar while open.
        mStickerView = findViewById(R.id.sv_main);
        shadowLayout = findViewById(R.id.ll_shadow);
        opacityLayout = findViewById(R.id.ll_opacity);
        sizeLayout = findViewById(R.id.ll_size);
        SeekBar sizeSeekBar = findViewById(R.id.sb_size);
        // Text size is progress + 100, so progress 0 gives 100 and progress 50 gives 150. It
        // applies only when the current sticker is a TextSticker, and invalidate redraws it.
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mStickerView.getCurrentSticker()).setTextsize(i + 100);
                    mStickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        SeekBar shadowSeekBar = findViewById(R.id.sb_shadow);
        // Shadow uses integer division by 8: progress 0 to 7 gives 0, progress 20 gives 2.
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mStickerView.getCurrentSticker()).setShadow(i / 8);
                    mStickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar opacitySeekBar = findViewById(R.id.sb_opacity);
        // The progress is set before the listener is attached, so this initial 255 does not alter
        // any sticker.
        opacitySeekBar.setProgress(255);
        // Alpha is progress / 1.2, truncated: progress 255 gives 212 and progress 120 gives 100.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mStickerView.getCurrentSticker()).setAlpha((int) (i / 1.2));
                    mStickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        //---------------------------------------------
        final View sizeOk = findViewById(R.id.button_size_ok);
        // Each OK button closes its slider panel and brings the text toolbar back.
        sizeOk.setOnClickListener(v ->
        {
            sizeLayout.setVisibility(View.GONE);
            mRvText.setVisibility(View.VISIBLE);
        });

        final View shadowOk = findViewById(R.id.button_shadow_ok);
        shadowOk.setOnClickListener(v ->
        {
            shadowLayout.setVisibility(View.GONE);
            mRvText.setVisibility(View.VISIBLE);
        });

        final View opacityOk = findViewById(R.id.button_opacity_ok);
        opacityOk.setOnClickListener(v ->
        {
            opacityLayout.setVisibility(View.GONE);
            mRvText.setVisibility(View.VISIBLE);
        });

        //---------------------------------------------


        //---------------------------------------------

        final BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.icon_sticker_delete), 1);
        // Each icon receives its own event: delete, zoom, horizontal flip and vertical flip.
        deleteIcon.setIconEvent(new DeleteIconEvent());

        final BitmapStickerIcon zoomIcon =
                new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize),
                        3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        final BitmapStickerIcon flipIcon =
                new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_horizontal)
                        , 0);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        final BitmapStickerIcon doubleFlipIcon =
                new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical)
                        , 2);
        doubleFlipIcon.setIconEvent(new FlipVerticallyEvent());

        // Installs the four control icons, leaves stickers unlocked so they react to touch, and
        // sets constrained mode; saving locks the view later.
        mStickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, doubleFlipIcon));
        mStickerView.setLocked(false);
        mStickerView.setConstrained(true);

        // Template text sticker with black centered text. It is not added to mStickerView here;
        // new text comes from the first text tool.
        mSticker = new TextSticker(this);
        fontProvider = new FontProvider(getResources());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background);
        if (drawable != null) {
            mSticker.setDrawable(drawable);
        }
        mSticker.setText("Hello, world!");
        mSticker.setTextColor(Color.BLACK);
        mSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        // resizeText is called after the text and alignment are set, so the size matches the text
        // shown.
        mSticker.resizeText();

        // Only double tap and the not-clicked callback have bodies; the other events are ignored.
        mStickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull final Sticker sticker) {
                // A double tap on a text sticker opens a dialog with the current text, and the
                // dialog cannot be cancelled by tapping outside it.
                if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                    try {
                        //Getting layout inflater object.
                        LayoutInflater layoutInflater
                                = LayoutInflater.from(BackgroundsActivity.this);
                        //Creating a view to get the dialog box
                        View confirmDialog = layoutInflater.
                                inflate(R.layout.dialog_edit_on_double_tap, null);
                        // The current text is kept so the edit field opens with it.
                        currentText = ((TextSticker) mStickerView.getCurrentSticker()).getText();
                        //Creating an alert dialog for taking user input
                        AlertDialog.Builder alertDialogBuilderUserInput
                                = new AlertDialog.Builder(BackgroundsActivity.this);
                        //Adding the created view to alert dialog

                        alertDialogBuilderUserInput.setView(confirmDialog);
                        //Getting edit text view
                        final EditText dialogEditText = confirmDialog
                                .findViewById(R.id.dialogEditText);
                        dialogEditText.setText(currentText);
                        dialogEditText.requestFocus();
                        //Setting a positive button and its listener
                        alertDialogBuilderUserInput.setCancelable(false)
                                .setPositiveButton("Update Text",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogBox, int id) {
                                                // mSticker gets a fresh TextSticker here; its height
                                                // is only printed and does not change the edited
                                                // sticker.
                                                mSticker = new TextSticker(BackgroundsActivity.this);

                                                updatedText = dialogEditText.getText().toString();
                                                // Empty input leaves the sticker unchanged.
                                                // Otherwise the text is set, resizeText recomputes
                                                // the bounds, and invalidate redraws.
                                                if (updatedText.length() > 0) {
                                                    ((TextSticker) mStickerView.getCurrentSticker()).setText(updatedText + "");
                                                    ((TextSticker) mStickerView.getCurrentSticker()).resizeText();
                                                    mStickerView.invalidate();
                                                    float height = mSticker.getHeight();
                                                    System.out.println("height of mSticker " + height);
                                                }
                                            }
                                        })
                                //Setting a negative button and its listener
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogBox, int id) {
                                                // Cancel closes the dialog without touching the
                                                // sticker.
                                                dialogBox.cancel();
                                            }
                                        });

                        //Creating the alert dialog
                        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                        alertDialogAndroid.show();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStickerNotClicked() {
                // A tap outside any sticker redraws the view when the current sticker is text.
                if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                    mStickerView.invalidate();
                }
            }
        });

        //---------------------------------------------

        mLlSave = findViewById(R.id.saveemeee);
        // Saving disables every bitmap sticker, locks the text stickers and hides the editing
        // controls, so the capture of mFlSave holds only the image and what is placed on it.
        mLlSave.setOnClickListener(v ->
        {
            for (StickerImageViewOne stickerImageViewOne : mListStickerImageViewOne) {
                stickerImageViewOne.disable();
            }
            mStickerView.setLocked(true);
            findViewById(R.id.ll_bg_hide_when_save).setVisibility(View.GONE);
            if (mListStickerImageViewOne.size() > 0) {
                mListStickerImageViewOne.get(sPosition).disable();
            }
            mFlSave.setDrawingCacheEnabled(true);
            // Two bitmaps are built from the drawing cache: one goes to
            // FinalView.bitmapInformation and the other is stored in FinalView.sharebitmap.
            FinalView.bitmapInformation(Bitmap.createBitmap(mFlSave.getDrawingCache()));
            FinalView.sharebitmap = Bitmap.createBitmap(mFlSave.getDrawingCache());
            // The callback starts FinalView and finishes this activity. Both captures are made
            // before this call, so turning the cache off right after it does not affect them.
            showInterstitial(this, getResources().getString(R.string.ad_mob_full), unit -> {
                startActivity(new Intent(this, FinalView.class));
                finish();
                return null;
            });
            mFlSave.setDrawingCacheEnabled(false);
        });
        // Confirming effects reads the filtered image back into mBitmap. The next effects session
        // starts from this bitmap, so filters stack over repeated rounds.
        mImageEffectsDone.setOnClickListener(v ->
        {
            mBitmap = mGPUImage.getBitmapWithFilterApplied();
            hideViews();
            mRvMainCategory.setVisibility(View.VISIBLE);
            // Restores the category bar that opening the effects mode had hidden.
            mLlMainCategory.setVisibility(View.VISIBLE);
            mImageMain.setImageBitmap(mBitmap);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Detaches the adapters, cancels any pending save task and dismisses the picker. A dialog
     * still showing when its activity is destroyed is reported as a leaked window.
     */
    @Override
    protected void onDestroy()
    {
        mRvMainCategory.setAdapter(null);

        if (mRvOverlays != null) {
            mRvOverlays.setAdapter(null);
        }
        if (mRvText != null ) {
            mRvText.setAdapter(null);
        }
        if (mRvEffects != null ) {
            mRvEffects.setAdapter(null);
        }

        if (mSaveFinalBitmapTask != null && !mSaveFinalBitmapTask.isCancelled()) {
            // cancel(true) also allows the task's worker thread to be interrupted.
            mSaveFinalBitmapTask.cancel(true);
        }

        // Resets the static index so the next instance starts at the first sticker.
        sPosition = 0;

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        Log.e("dest", "bg");
        super.onDestroy();
    }

    /**
     * Back asks for confirmation. Exit finishes the activity, and the edits are dropped without
     * saving.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BackgroundsActivity.this, R.style.AppTheme_CustomDialog);
        builder.setTitle("Exit?").setMessage("Are you sure want to exit?").setIcon(R.mipmap.ic_launcher);

        builder.setPositiveButton("Exit", (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }


    @Override
    public void onTouch() {
        if (mCount != sPosition) {
            Log.e("position", "" + sPosition);
            for (StickerImageViewOne stickerImageViewOne : mListStickerImageViewOne) {
                stickerImageViewOne.disable();
            }
            mListStickerImageViewOne.get(sPosition).enable();
            mCount = sPosition;
        }
    }

    /**
     * Starts mIntent and closes this activity.
     */
    private void showAd() {
        startActivity(mIntent);
        finish();
    }

    /**
     * Resets every editing panel: the text line, text toolbar, slider panels, effects panel, done
     * button and GL surface. The category bar is left to each caller.
     */
    private void hideViews() {
        mTextLine.setVisibility(View.INVISIBLE);
        mRvText.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
        mLlEffects.setVisibility(View.GONE);
        mImageEffectsDone.setVisibility(View.GONE);
        mSurfaceView.setVisibility(View.GONE);
    }


    /**
     * True only when a connectivity manager exists and it reports an active, connected network. A
     * null manager or no active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BackgroundsActivity.this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    //	-----------------------

    private void showServerOverlay(String packageId) {
        mListBitmap.clear();
        File direct =
                new File(Environment.getExternalStorageDirectory().toString() + folderName + packageId);

        // With no folder the list is left empty, so the picker opens with an empty grid.
        if (direct.exists()) {
            Bitmap overlayBitmap = null;
            String[] allFiles = direct.list();
            if (allFiles != null) {
                for (int j = allFiles.length - 1; j >= 0; j--) {
                    overlayBitmap = BitmapFactory.decodeFile(direct.getPath() + "/" + allFiles[j]);
                    mListBitmap.add(overlayBitmap);
                }
            }
        }
    }

    /**
     * Returns null on any failure, including an I/O error while connecting or reading.
     * DownloadImagesTask skips null results.
     */
    private static Bitmap getBitmapFromURL(String src) {
        // decodeStream returns null when the response is not an image, which the caller also
        // skips.
        try {

            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (IOException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //	-----------------------


    private void loadStickers() {
        // Queries the first AppXML record whose refCode is 201, fetching only its jsonFile and
        // jsonChangeTag. The file URL goes to the sticker catalogue request only when a network is
        // available. A Parse error is ignored, which leaves mListStickers empty.
        try {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 201);
            query.getFirstInBackground((object, e) ->
            {
                if (e == null) {
                    try {
                        try {

                            // The jsonFile field is cast to ParseFile; a missing field or wrong
                            // type ends in the catch below.
                            final ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequestStickers(parseFile.getUrl());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            // Only an exception thrown while building or starting the query gets here; failures
            // inside the callback are printed.
            showToast("No Internet Connection");

        }
    }


    /**
     * Expects an imageUrl base and a categories array. Each entry becomes a StickerCategoryPojo,
     * and a missing key leaves that field unset. The image URL is base plus name, for example base
     * "B/" and image "a.png" give "B/a.png". A JSON error mid-array keeps the entries already
     * added.
     */
    private void makeJsonObjectRequestStickers(String url) {


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, jsonObject ->
        {
            String imageUrl = "";
            try {
                imageUrl = jsonObject.getString("imageUrl");
                // One fixed substring of the base URL is rewritten to another before the base is
                // prefixed to each image name.
                imageUrl = imageUrl.replace("old-images.example", "images.example");
                JSONArray jsonArray = jsonObject.getJSONArray("categories");
                for (int i = 0; i < jsonArray.length(); i++) {
                    StickerCategoryPojo stickerCategoryPojo = new StickerCategoryPojo();

                    JSONObject jsonObjectTwo = jsonArray.getJSONObject(i);
                    if (jsonObjectTwo.has("name")) {
                        stickerCategoryPojo.setName(jsonObjectTwo.getString("name"));
                    }
                    if (jsonObjectTwo.has("version")) {
                        stickerCategoryPojo.setVersion(jsonObjectTwo.getString("version"));

                    }
                    if (jsonObjectTwo.has("image")) {
                        stickerCategoryPojo.setImage(imageUrl + jsonObjectTwo.getString("image"));
                    }
                    if (jsonObjectTwo.has("packageId")) {
                        stickerCategoryPojo.setPackageId(jsonObjectTwo.getString("packageId"));
                    }
                    if (jsonObjectTwo.has("id")) {
                        stickerCategoryPojo.setId(jsonObjectTwo.getString("id"));
                    }
                    // Entries are appended and the list is not cleared first; this request is
                    // started once, from onCreate.
                    mListStickers.add(stickerCategoryPojo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error ->
        {

        });
        BridallyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * The packageId here is a category's numeric id, used as the refCode of the package record.
     * arrayName picks which JSON array holds the items. The caller dismisses the picker first, and
     * a Parse error shows it again.
     */
    private void loadSubStickersOrSubOverlays(int packageId, String arrayName) {
        try {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", packageId);
            query.getFirstInBackground((object, e) ->
            {
                if (e == null) {
                    try {
                        try {

                            final ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequestSubStickersOrSubOverlays(parseFile.getUrl(), arrayName);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    mDialog.show();
                }
            });

        } catch (Exception ex) {
            showToast("No Internet Connection");

        }
    }


    /**
     * Fills mListSubStickersOrSubOverlays from the array named arrayName; the caller clears the
     * list before the request. On success it attaches an adapter with cond 1 and opens the picker
     * on the package items. Each item's name becomes its file name when the package is saved.
     */
    private void makeJsonObjectRequestSubStickersOrSubOverlays(String url, String arrayName) {


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, jsonObject ->
        {
            String imageUrl = "";
            try {

                imageUrl = jsonObject.getString("imageUrl");
                imageUrl = imageUrl.replace("old-images.example", "images.example");
                JSONArray jsonArray = jsonObject.getJSONArray(arrayName);
                for (int i = 0; i < jsonArray.length(); i++) {
                    SubBannerOverlayPojo subBannerOverlayPojo = new SubBannerOverlayPojo();

                    JSONObject jsonObjectTwo = jsonArray.getJSONObject(i);
                    if (jsonObjectTwo.has("name")) {
                        subBannerOverlayPojo.setName(jsonObjectTwo.getString("name"));
                    }
                    if (jsonObjectTwo.has("changeTag")) {
                        subBannerOverlayPojo.setChangeTag(jsonObjectTwo.getString("changeTag"));
                    }
                    if (jsonObjectTwo.has("image")) {
                        // Item image URL is base plus image name, built the same way as in the
                        // catalogue requests.
                        subBannerOverlayPojo.setImage(imageUrl + jsonObjectTwo.getString("image"));
                    }
                    if (jsonObjectTwo.has("productId")) {
                        subBannerOverlayPojo.setProductId(jsonObjectTwo.getString("productId"));

                    }
                    mListSubStickersOrSubOverlays.add(subBannerOverlayPojo);
                }
                // A new adapter is built on every response, so the grid binds the full refreshed
                // list.
                mRvOverlaysOrStickersAdapter = new RvOverlaysOrStickersAdapter(1);
                mRvOverlays.setAdapter(mRvOverlaysOrStickersAdapter);
                mRvOverlaysOrStickersAdapter.notifyDataSetChanged();
                mDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error ->
        {
            // The picker was closed for the download; it opens again on the categories.
            mDialog.show();
        });
        BridallyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Same flow as loadStickers, but for the record whose refCode is 270, whose file fills
     * mListOverlays.
     */
    private void loadOverlays() {

        try {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 270);
            query.getFirstInBackground((object, e) ->
            {
                if (e == null) {
                    try {
                        try {

                            final ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequestOverlays(parseFile.getUrl());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            showToast("No Internet Connection");

        }
    }


    /**
     * Same parsing as the sticker catalogue: categories become OverlayCategoryPojo entries with
     * the base URL prefixed to each image. A network error is ignored, which leaves mListOverlays
     * empty.
     */
    private void makeJsonObjectRequestOverlays(String url) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, jsonObject ->
        {
            String imageUrl = "";
            try {

                imageUrl = jsonObject.getString("imageUrl");
                imageUrl = imageUrl.replace("old-images.example", "images.example");
                JSONArray jsonArray = jsonObject.getJSONArray("categories");
                for (int i = 0; i < jsonArray.length(); i++) {
                    OverlayCategoryPojo overlayCategoryPojo = new OverlayCategoryPojo();

                    JSONObject jsonObjectTwo = jsonArray.getJSONObject(i);
                    if (jsonObjectTwo.has("name")) {
                        overlayCategoryPojo.setName(jsonObjectTwo.getString("name"));
                    }
                    if (jsonObjectTwo.has("version")) {
                        overlayCategoryPojo.setVersion(jsonObjectTwo.getString("version"));

                    }
                    if (jsonObjectTwo.has("packageId")) {
                        overlayCategoryPojo.setPackageId(jsonObjectTwo.getString("packageId"));
                    }
                    if (jsonObjectTwo.has("id")) {
                        overlayCategoryPojo.setId(jsonObjectTwo.getString("id"));
                    }
                    if (jsonObjectTwo.has("image")) {
                        overlayCategoryPojo.setImage(imageUrl + jsonObjectTwo.getString("image"));
                    }
                    mListOverlays.add(overlayCategoryPojo);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {

        });
        BridallyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Decodes the current package folder off the main thread while a progress dialog that cannot
     * be cancelled blocks input. onPostExecute runs on the main thread, switches the picker to the
     * decoded bitmaps with cond 2 and shows it. showServerOverlay reads folderName, so that field
     * must be set before execute is called.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadStickersFromDiskTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackgroundsActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // strings[0] is the package id, the last part of the folder path.
                showServerOverlay(strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mRvOverlaysOrStickersAdapter = new RvOverlaysOrStickersAdapter(2);
            mRvOverlays.setAdapter(mRvOverlaysOrStickersAdapter);
            mRvOverlaysOrStickersAdapter.notifyDataSetChanged();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (mDialog != null) {
                mDialog.show();
            }
        }
    }

    /**
     * Downloads each URL in mListUrls and saves it under the name at the same index in mListNames;
     * a null download is skipped. The returned bitmap is the last one fetched, and onPostExecute
     * does not use it. When finished it dismisses both dialogs and starts
     * LoadStickersFromDiskTask, so the grid shows the files just saved.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadImagesTask extends AsyncTask<String, String, Bitmap> {
        private ProgressDialog progressDialog;
        Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackgroundsActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("loading...");
            progressDialog.show();

        }

        @Override
        protected Bitmap doInBackground(String... param) {
            try {
                for (int i = 0; i < mListUrls.size(); i++) {
                    bitmap = getBitmapFromURL(mListUrls.get(i));
                    if (bitmap != null) {
                        saveImage(mListNames.get(i), bitmap);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            try {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // If no image was saved, the folder was never created, so the disk load leaves the
            // bitmap list empty.
            new LoadStickersFromDiskTask().execute(packageID);


        }
    }


    /**
     * Drives the four-item category bar. pos starts at -1, so no item is highlighted until the
     * first tap. A tap records its position and rebinds every item, and each item is tinted
     * selected only when its index equals pos.
     */
    private class RvMainCategoryAdapter extends RecyclerView.Adapter<RvMainCategoryAdapter.ViewHolder> {

        int pos = -1;

        @NonNull
        @Override
        public RvMainCategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_bg_main_category, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RvMainCategoryAdapter.ViewHolder viewHolder, int i) {
            Picasso.get().load(arrBgMainCategoryImages[i]).into(viewHolder.mImage);
            viewHolder.mText.setText(arrBgMainCategoryText[i]);
            viewHolder.mLl.setOnClickListener(v ->
            {
                // The position is read at click time, because the i captured at bind time can be
                // stale after the list changes.
                switch (viewHolder.getAdapterPosition()) {
                    case 0:
                        hideViews();
                        mRvMainCategory.setVisibility(View.GONE);
                        mLlMainCategory.setVisibility(View.GONE);

                        // GPUImage is given the current working bitmap, so effects start from the
                        // latest confirmed image.
                        mGPUImage.setImage(mBitmap);
                        mLlEffects.setVisibility(View.VISIBLE);
                        mImageEffectsDone.setVisibility(View.VISIBLE);
                        mSurfaceView.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        hideViews();
                        if (isNetworkAvailable()) {
                            // cond 0 shows overlay categories; with no network only a toast is
                            // shown and the picker stays closed.
                            mRvOverlaysOrStickersAdapter = new RvOverlaysOrStickersAdapter(0);
                            mRvOverlays.setAdapter(mRvOverlaysOrStickersAdapter);
                            mRvOverlaysOrStickersAdapter.notifyDataSetChanged();
                            mDialog.show();
                        } else {
                            showToast("please enable internet for more overlays");
                        }
                        break;

                    case 2:
                        hideViews();
                        if (isNetworkAvailable()) {
                            // cond 3 shows sticker categories.
                            mRvOverlaysOrStickersAdapter = new RvOverlaysOrStickersAdapter(3);
                            mRvOverlays.setAdapter(mRvOverlaysOrStickersAdapter);
                            mRvOverlaysOrStickersAdapter.notifyDataSetChanged();
                            mDialog.show();
                        } else {
                            showToast("please enable internet for more stickers");
                        }
                        break;

                    case 3:
                        hideViews();
                        // Text mode shows the text toolbar and the underline; the main bar stays
                        // visible.
                        mRvText.setVisibility(View.VISIBLE);
                        mTextLine.setVisibility(View.VISIBLE);
                        break;
                }
                pos = viewHolder.getAdapterPosition();
                // Rebinding the whole bar recolors the old and new selection.
                notifyDataSetChanged();
            });
            int color = pos == i ? activatedColor : deactivatedColor;
            viewHolder.mImage.setColorFilter(color);
            viewHolder.mText.setTextColor(color);
        }

        @Override
        public int getItemCount() {
            return arrBgMainCategoryImages.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImage;
            private final TextView mText;
            private final LinearLayout mLl;

            ViewHolder(View view) {
                super(view);
                mImage = view.findViewById(R.id.image);
                mText = view.findViewById(R.id.text);
                mLl = view.findViewById(R.id.ll);
                // Each item is a fifth of the screen wide: 1080 px gives 216 px, so the four items
                // take 864 px.
                mLl.setLayoutParams(new ViewGroup.LayoutParams(mDisplayWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Backs the picker grid. cond picks the list: 0 overlay categories, 1 items of one package, 2
     * bitmaps decoded from disk, 3 sticker categories. getItemCount counts only that list, and
     * each case of onBindViewHolder binds from it and sets the tap handler that moves to the next
     * step.
     */
    private class RvOverlaysOrStickersAdapter extends RecyclerView.Adapter<RvOverlaysOrStickersAdapter.ViewHolder> {
        private final int cond;

        private RvOverlaysOrStickersAdapter(int cond) {
            this.cond = cond;
        }

        @NonNull
        @Override
        public RvOverlaysOrStickersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
        {
            View view = getLayoutInflater().inflate(R.layout.item_overlays_or_stickers, viewGroup, false);
            return new RvOverlaysOrStickersAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RvOverlaysOrStickersAdapter.ViewHolder viewHolder,
                                     final int i)
        {
            switch (cond)
            {
                case 0:
                    if (mListOverlays.size() > 0) {
                        // An overlay category shows its image and name. A tap points folderName
                        // and packageID at that package, then decodes from disk if the folder
                        // exists or requests the package list by category id. The picker is
                        // dismissed either way and reopened when the data is ready.
                        Picasso.get().load(mListOverlays.get(viewHolder.getAdapterPosition()).getImage()).into(viewHolder.mImage);
                        viewHolder.mText.setText(mListOverlays.get(viewHolder.getAdapterPosition()).getName());
                        viewHolder.mLl.setOnClickListener(view -> {
                            folderName = "/.PixelOverlays/";
                            mListSubStickersOrSubOverlays.clear();
                            packageID = mListOverlays.get(viewHolder.getAdapterPosition()).getPackageId();
                            pos = viewHolder.getAdapterPosition();

                            if (isPathExists(folderName, packageID))
                            {
                                if (mDialog != null && mDialog.isShowing())
                                {
                                    mDialog.dismiss();
                                }
                                new LoadStickersFromDiskTask().execute(packageID);
                            } else
                            {
                                if (mDialog != null && mDialog.isShowing())
                                {
                                    mDialog.dismiss();
                                }
                                // The category id string is parsed as the package refCode, and
                                // "overlays" names the array read from the package JSON.
                                loadSubStickersOrSubOverlays(Integer.parseInt(mListOverlays.get(viewHolder.getAdapterPosition()).getId()), "overlays");
                            }
                        });
                    } else if (mListSubStickersOrSubOverlays.size() > 0) {
                        // Tapping any package item queues the whole package for download, not only
                        // the tapped image.
                        Picasso.get().load(mListSubStickersOrSubOverlays.get(viewHolder.getAdapterPosition()).getImage()).into(viewHolder.mImage);
                        viewHolder.mImage.setOnClickListener(view -> {
                            if (mListUrls.size() > 0) {
                                mListUrls.clear();
                            }
                            if (mListNames.size() > 0) {
                                mListNames.clear();
                            }
                            // mListUrls and mListNames are filled in the same loop, so index j in
                            // both refers to the same item. DownloadImagesTask relies on this pairing.
                            for (int j = 0; j < mListSubStickersOrSubOverlays.size(); j++) {
                                mListUrls.add(j, mListSubStickersOrSubOverlays.get(j).getImage());
                                mListNames.add(j, mListSubStickersOrSubOverlays.get(j).getName());
                            }

                            downloadPackageIfMissing();
                        });

                    } else if (mListBitmap.size() > 0) {
                        // A decoded bitmap is placed on the image as a new bitmap sticker, and the
                        // picker closes.
                        viewHolder.mImage.setImageBitmap(mListBitmap.get(viewHolder.getAdapterPosition()));
                        viewHolder.mImage.setOnClickListener(view -> {

                            addStickerToFrameLayout(mListBitmap.get(viewHolder.getAdapterPosition()));
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        });
                    } else if (mListStickers.size() > 0) {
                        // A sticker category follows the same folder-or-download path as an
                        // overlay category, but with the "/.PixelStickers/" folder and the
                        // "stickers" array.
                        Picasso.get().load(mListStickers.get(viewHolder.getAdapterPosition()).getImage()).into(viewHolder.mImage);
                        viewHolder.mText.setText(mListStickers.get(viewHolder.getAdapterPosition()).getName());
                        viewHolder.mLl.setOnClickListener(view -> {
                            folderName = "/.PixelStickers/";
                            mListSubStickersOrSubOverlays.clear();
                            packageID = mListStickers.get(viewHolder.getAdapterPosition()).getPackageId();
                            pos = viewHolder.getAdapterPosition();
                            if (isPathExists(folderName, packageID)) {
                                if (mDialog != null && mDialog.isShowing())
                                {
                                    mDialog.dismiss();
                                }
                                new LoadStickersFromDiskTask().execute(packageID);

                            } else
                            {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }

                                loadSubStickersOrSubOverlays(Integer.parseInt(mListStickers.get(viewHolder.getAdapterPosition()).getId()),"stickers");
                            }
                        });

                    }

                    break;

                case 1:
                    // Package items for the cond 1 grid; a tap fills the paired URL and name lists
                    // and starts the download.
                    if (mListSubStickersOrSubOverlays.size() > 0) {
                        Picasso.get().load(mListSubStickersOrSubOverlays.get(viewHolder.getAdapterPosition()).getImage()).into(viewHolder.mImage);
                        viewHolder.mImage.setOnClickListener(view -> {
                            if (mListUrls.size() > 0) {
                                mListUrls.clear();
                            }
                            if (mListNames.size() > 0) {
                                mListNames.clear();
                            }
                            for (int j = 0; j < mListSubStickersOrSubOverlays.size(); j++) {
                                mListUrls.add(j, mListSubStickersOrSubOverlays.get(j).getImage());
                                mListNames.add(j, mListSubStickersOrSubOverlays.get(j).getName());
                            }

                            downloadPackageIfMissing();

                        });

                    } else if (mListBitmap.size() > 0) {
                        viewHolder.mImage.setImageBitmap(mListBitmap.get(viewHolder.getAdapterPosition()));
                        viewHolder.mImage.setOnClickListener(view -> {
                            addStickerToFrameLayout(mListBitmap.get(viewHolder.getAdapterPosition()));
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        });
                    } else if (mListStickers.size() > 0) {
                        Picasso.get().load(mListStickers.get(viewHolder.getAdapterPosition()).getImage()).into(viewHolder.mImage);
                        viewHolder.mText.setText(mListStickers.get(viewHolder.getAdapterPosition()).getName());
                        viewHolder.mLl.setOnClickListener(view -> {
                            folderName = "/.PixelStickers/";
                            mListSubStickersOrSubOverlays.clear();
                            packageID = mListStickers.get(viewHolder.getAdapterPosition()).getPackageId();
                            pos = viewHolder.getAdapterPosition();
                            if (isPathExists(folderName, packageID)) {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                new LoadStickersFromDiskTask().execute(packageID);
                            } else {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                loadSubStickersOrSubOverlays(Integer.parseInt(mListStickers.get(viewHolder.getAdapterPosition()).getId()), "stickers");
                            }
                        });
                    }
                    break;

                case 2:
                    // Decoded bitmaps for the cond 2 grid; a tap adds the bitmap as a sticker.
                    if (mListBitmap.size() > 0) {
                        viewHolder.mImage.setImageBitmap(mListBitmap.get(viewHolder.getAdapterPosition()));
                        viewHolder.mImage.setOnClickListener(view -> {
                            addStickerToFrameLayout(mListBitmap.get(viewHolder.getAdapterPosition()));
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        });
                    } else if (mListStickers.size() > 0) {
                        Picasso.get().load(mListStickers.get(viewHolder.getAdapterPosition()).getImage()).into(viewHolder.mImage);
                        viewHolder.mText.setText(mListStickers.get(viewHolder.getAdapterPosition()).getName());
                        viewHolder.mLl.setOnClickListener(view -> {
                            folderName = "/.PixelStickers/";
                            mListSubStickersOrSubOverlays.clear();
                            packageID = mListStickers.get(viewHolder.getAdapterPosition()).getPackageId();
                            pos = viewHolder.getAdapterPosition();
                            if (isPathExists(folderName, packageID)) {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                new LoadStickersFromDiskTask().execute(packageID);
                            } else {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                loadSubStickersOrSubOverlays(Integer.parseInt(mListStickers.get(viewHolder.getAdapterPosition()).getId()), "stickers");
                            }
                        });
                    }
                    break;

                case 3:
                    // Sticker categories for the cond 3 grid, handled the same way as sticker
                    // categories in case 0.
                    if (mListStickers.size() > 0) {
                        Picasso.get().load(mListStickers.get(viewHolder.getAdapterPosition()).getImage()).into(viewHolder.mImage);
                        viewHolder.mText.setText(mListStickers.get(viewHolder.getAdapterPosition()).getName());
                        viewHolder.mLl.setOnClickListener(view -> {
                            folderName = "/.PixelStickers/";
                            mListSubStickersOrSubOverlays.clear();
                            packageID = mListStickers.get(viewHolder.getAdapterPosition()).getPackageId();

                            pos = viewHolder.getAdapterPosition();
                            if (isPathExists(folderName, packageID)) {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                new LoadStickersFromDiskTask().execute(packageID);
                            } else {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                loadSubStickersOrSubOverlays(Integer.parseInt(mListStickers.get(viewHolder.getAdapterPosition()).getId()), "stickers");
                            }
                        });
                    }
                    break;
            }

        }

        @Override
        public int getItemCount() {
            // An unknown cond gives an empty grid.
            switch (cond) {
                case 0:
                    return mListOverlays.size();

                case 1:
                    return mListSubStickersOrSubOverlays.size();

                case 2:
                    return mListBitmap.size();

                case 3:
                    return mListStickers.size();
            }
            return 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImage;
            private final TextView mText;
            private final LinearLayout mLl;

            ViewHolder(View view) {
                super(view);
                mLl = view.findViewById(R.id.ll);
                mImage = view.findViewById(R.id.image);
                mText = view.findViewById(R.id.text);
            }
        }

        /**
         * Starts the download only when URLs are queued and the package folder does not exist yet.
         * If the folder exists, the tap does nothing and the picker stays open.
         */
        private void downloadPackageIfMissing() {

            if (mListUrls.size() > 0) {
                if (!isPathExists(folderName, packageID)) {
                    new DownloadImagesTask().execute();
                }
            }

        }
    }

    /**
     * Drives the nine-button text toolbar. Except for the first button, which adds a text sticker,
     * each tool acts on the current sticker only when it is a TextSticker and otherwise shows a
     * toast.
     */
    public class RvTextAdapter extends RecyclerView.Adapter<RvTextAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_text, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
            Picasso.get().load(mArrTextBtn[i]).into(viewHolder.mImageRvText);

            viewHolder.mImageRvText.setOnClickListener(v -> {
                switch (viewHolder.getAdapterPosition()) {
                    case 0:
                        // A new text sticker with centered sample text and a transparent
                        // background is added. Its text colour is not set here, unlike the
                        // template built in onCreate.
                        TextSticker ts = new TextSticker(BackgroundsActivity.this);
                        ts.setText("Hello, world!");
                        Drawable drawable = ContextCompat.getDrawable(BackgroundsActivity.this, R.drawable.sticker_transparent_background);
                        if (drawable != null) {
                            ts.setDrawable(drawable);
                        }
                        ts.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                        ts.resizeText();
                        mStickerView.addSticker(ts);
                        showToast("Double tap text to edit text");
                        break;

                    case 1:
                        if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                            ((TextSticker) mStickerView.getCurrentSticker()).setBold(true);
                            mStickerView.invalidate();
                        } else {
                            showToast("please add text ");
                        }

                        break;

                    case 2:
                        if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                            ((TextSticker) mStickerView.getCurrentSticker()).setStyle(-0.25f);
                            mStickerView.invalidate();
                        } else {
                            showToast("please add text ");
                        }

                        break;

                    case 3:
                        if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                            ((TextSticker) mStickerView.getCurrentSticker()).setUnderline(true);
                            mStickerView.invalidate();
                        } else {
                            showToast("please add text ");
                        }
                        break;

                    case 4:
                        if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                            // The chosen font name plus ".ttf" is loaded from the assets root, so
                            // "Roboto" reads "Roboto.ttf". resizeText follows, because a new
                            // typeface changes the text's size.
                            List<String> fonts = fontProvider.getFontNames();
                            FontsAdapter fontsAdapter = new FontsAdapter(BackgroundsActivity.this, fonts, fontProvider);
                            AlertDialog.Builder builder = new AlertDialog.Builder(BackgroundsActivity.this);
                            builder.setTitle("SELECT FONT").setAdapter(fontsAdapter, (dialog, which) -> {
                                if (mSticker != null) {
                                    String fontFile = fonts.get(which) + ".ttf";
                                    Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), fontFile);
                                    ((TextSticker) mStickerView.getCurrentSticker()).setTypeface(typeface);
                                    ((TextSticker) mStickerView.getCurrentSticker()).resizeText();
                                    mStickerView.invalidate();
                                }
                            }).show();
                        } else {
                            showToast("please add text ");
                        }
                        break;

                    case 5:
                        if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                            // The colour picker starts at white. The current sticker is checked
                            // again on OK, because the selection can change while the dialog is
                            // open.
                            ColorPickerDialogBuilder
                                    .with(BackgroundsActivity.this)
                                    .setTitle("select color")
                                    .initialColor(Color.WHITE)
                                    .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                    .density(8)
                                    .setPositiveButton("ok", (dialog, selectedColor, allColors) -> {
                                        if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                                            ((TextSticker) mStickerView.getCurrentSticker()).setTextColor(selectedColor);
                                            mStickerView.invalidate();
                                        }
                                    })
                                    .setNegativeButton("cancel", (dialog, which) -> {
                                    })
                                    .build()
                                    .show();
                        } else {
                            showToast("please add text ");
                        }
                        break;

                    case 6:
                        // Size, shadow and opacity each hide the toolbar and show only their own
                        // slider panel; its OK button brings the toolbar back.
                        if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                            mRvText.setVisibility(View.GONE);
                            shadowLayout.setVisibility(View.GONE);
                            opacityLayout.setVisibility(View.GONE);
                            sizeLayout.setVisibility(View.VISIBLE);
                        } else {
                            showToast("please add text ");
                        }

                        break;

                    case 7:// shadow
                        if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                            mRvText.setVisibility(View.GONE);
                            shadowLayout.setVisibility(View.VISIBLE);
                            opacityLayout.setVisibility(View.GONE);
                            sizeLayout.setVisibility(View.GONE);
                        } else {
                            showToast("please add text ");
                        }
                        break;

                    case 8:
                        if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                            mRvText.setVisibility(View.GONE);
                            shadowLayout.setVisibility(View.GONE);
                            opacityLayout.setVisibility(View.VISIBLE);
                            sizeLayout.setVisibility(View.GONE);
                        } else {
                            showToast("please add text ");
                        }

                        break;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mArrTextBtn.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImageRvText;

            ViewHolder(View itemView) {
                super(itemView);
                mImageRvText = itemView.findViewById(R.id.image_rv_text);
            }
        }
    }

    /**
     * Writes the bitmap as name + ".png" into the package folder and creates the folder first; a
     * file with the same name is overwritten. After writing, it asks the media scanner to index
     * the file. Every exception is printed, so the caller continues with the next image.
     */
    private void saveImage(String name, Bitmap bitmap) {
        String fullPath = Environment.getExternalStorageDirectory().toString() + folderName + packageID;
        File dir = new File(fullPath);
        dir.mkdirs();
        FileOutputStream outStream = null;
        OutputStream fout = null;
        File file = null;

        try {
            file = new File(fullPath, name + ".png");
            outStream = new FileOutputStream(file);
            fout = new BufferedOutputStream(outStream);
            try {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } finally {
                // Closing the buffered stream also closes the file stream under it.
                fout.close();
            }
            MediaScannerConnection.scanFile(this,
                    new String[]{file.toString()}, null,
                    (path, uri) -> {
                    });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True only if every permission is granted; an empty array returns true.
     */
    private boolean isPermissionsGranted(String[] permissions)
    {
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    private void requestForPermissions(String[] permissions, int permissionCode)
    {
        ActivityCompat.requestPermissions(this, permissions, permissionCode);
    }

    /**
     * Request codes that pair a permission result with the request that asked for it.
     */
    private final int REQUEST_CODE_READ_PERMISSION = 1, REQUEST_CODE_WRITE_PERMISSION = 2;


    /**
     * Checks only that the package folder exists, not what it holds. A folder with only some of
     * the package's images still counts, so later taps decode from disk and do not download again.
     */
    private boolean isPathExists(String folder, String packageId) {

        File direct =
                new File(Environment.getExternalStorageDirectory().toString() + folder + packageId);

        return direct.exists();
    }


    /**
     * Adds a bitmap sticker 200 px larger in each layout dimension. All sticker views are removed
     * and added again in list order, so the newest is drawn on top. Then only the newest is
     * enabled and sPosition points at it. Example: with two stickers, adding a third enables index
     * 2 and sets sPosition to 2. The removal callback drops its argument from the list and
     * activates the last remaining sticker.
     */
    private void addStickerToFrameLayout(final Bitmap bitmap) {

        mListStickerImageViewOne.add(new StickerImageViewOne(this, i -> {
            mListStickerImageViewOne.remove(i);
            if (mListStickerImageViewOne.size() > 0) {
                mListStickerImageViewOne.get(mListStickerImageViewOne.size() - 1).enable();
                sPosition = mListStickerImageViewOne.size() - 1;
            }
        }, this));
        mListStickerImageViewOne.get(mListStickerImageViewOne.size() - 1).setImageBitmap(bitmap);
        mListStickerImageViewOne.get(mListStickerImageViewOne.size() - 1).getLayoutParams().width += 200;
        mListStickerImageViewOne.get(mListStickerImageViewOne.size() - 1).getLayoutParams().height += 200;

        // The remove pass comes first so that addView does not fail for views that already have a
        // parent.
        for (StickerImageViewOne stickerImageViewOne : mListStickerImageViewOne) {
            mFlSticker.removeView(stickerImageViewOne);
        }
        for (StickerImageViewOne stickerImageViewOne : mListStickerImageViewOne) {
            try {

                mFlSticker.addView(stickerImageViewOne);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sPosition >= 0) {
            for (StickerImageViewOne stickerImageViewOne : mListStickerImageViewOne) {
                stickerImageViewOne.disable();
            }

            mListStickerImageViewOne.get(mListStickerImageViewOne.size() - 1).enable();
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        sPosition = mListStickerImageViewOne.size() - 1;
    }

    /**
     * On Android 7.1 only, the toast is wrapped by ToastCompat, so a bad window token is passed to
     * the listener, which logs the text, instead of throwing. Other versions use a plain short
     * toast.
     */
    private void showToast(String text) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat.makeText(BackgroundsActivity.this, text, Toast.LENGTH_SHORT)
                    .setBadTokenListener(toast -> {
                        Log.e("failed toast", text);
                    })
                    .show();
        } else {
            Toast.makeText(BackgroundsActivity.this, text, Toast.LENGTH_SHORT).show();
        }
    }
}
