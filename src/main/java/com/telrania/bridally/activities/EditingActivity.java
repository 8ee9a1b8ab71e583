/*
 * Runs a photo editor in which one photo (mImageMain) gets NewStickerView layers stacked in
 * mFlStickers and a background behind it; the composed result is then saved and handed to
 * BackgroundsActivity. Each bottom tab opens a horizontal category list (RvCategoryAdapter). A
 * category tap fills a sticker grid (RvSubCategoryAdapter), and a grid tap routes a bitmap into
 * addSticker. mActiveLayer decides whether touches move the main image (0) or the stickers (1).
 * mMode decides whether the opacity, rotation, flip and erase controls act on the image (0) or on
 * the selected sticker (1). Edited bitmaps return through onActivityResult, some by static fields
 * on the other activities. Background categories come from a JSON fetch started in onCreate, and
 * their refcodes drive a second fetch that fills the background grid.
 */
package com.telrania.bridally.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.EraseCropActivity;
import com.telrania.bridally.ImagePickerCallback;
import com.telrania.bridally.MultiTouchListenerAlpha;
import com.telrania.bridally.R;
import com.telrania.bridally.SaveBitmapTask;
import com.telrania.bridally.baseutils.HideStatusBar;
import com.telrania.bridally.json.fetching.GetJsonObject;
import com.telrania.bridally.json.parsing.ParseNewBgCategory;
import com.telrania.bridally.json.parsing.ParseNewBgSubCategory;
import com.telrania.bridally.json.pojo.BgCategoryPojo;
import com.telrania.bridally.json.pojo.BgSubCategoryPojo;
import com.telrania.bridally.json.pojo.SuitsPojo;
import com.telrania.bridally.model.LoadSuits;
import com.telrania.bridally.view.CircleImageView;
import com.telrania.bridally.view.NewStickerView;
import com.telrania.coupleFrames.utils.CustomImagePickerComponents;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder;
import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerLauncher;
import com.esafirm.imagepicker.features.ImagePickerMode;
import com.esafirm.imagepicker.features.ImagePickerSavePath;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.feeeei.circleseekbar.CircleSeekBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class EditingActivity extends AppCompatActivity {

    /**
     * Passed to getJsonObject for the background category list. parseJson treats only this exact
     * code as a category response and routes every other refcode to the sub-category parser, so a
     * server refcode equal to this value would be parsed as a category list.
     */
    private static final int REFERENCE_CODE_BG_CATEGORY = 1349;
    /**
     * Request codes matched in onActivityResult, which chains some of them: a camera result (6)
     * opens free crop, a free crop result (1) opens erase crop, and an erase crop result (2) or
     * beauty result (3) replaces a bitmap.
     */
    private static final int REQUEST_CODE_FREE_CROP_ACTIVITY = 1;
    private static final int REQUEST_CODE_ERASE_CROP_ACTIVITY = 2;
    private static final int REQUEST_CODE_BEAUTY_ACTIVITY = 3;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 4;
    private static final int REQUEST_CODE_READ_PERMISSION = 5;
    private static final int REQUEST_CODE_OPEN_CAMERA = 6;
    /**
     * Two groups, selected by the argument to setAdapterForRvCategory: group 0 feeds the suits tab
     * and group 1 the styles tab. Each row must have the same length as the matching row of
     * mArrCategoryNames, because the adapter indexes both arrays with one position. Entry 0 of
     * group 0 is the "More" button, which loads server suits instead of a bundled grid.
     */
    private final int[][] mArrCategoryImages = {{R.drawable.ic_more, R.drawable.icon_suits_indian,
            R.drawable.icon_suits_western, R.drawable.icon_suits_arabian, R.drawable.icon_suits_indo_western,
            R.drawable.icon_suits_eastern, R.drawable.icon_suits_european},
            {R.drawable.hair_color,
            R.drawable.jewelry_color, R.drawable.eyelashes_color, R.drawable.lens_color, R.drawable.lips_color}};
    /**
     * Each name also becomes the sticker type given to addSticker, and that type decides whether a
     * second pick stacks or replaces. "Lashes" and "Lens" stack. "Hairy" and "Lips" replace. Group
     * 0 names are prefixed with "Suit_" and collapse to one suit slot. The exact name "Jewellery"
     * opens the jewellery kind list instead of a grid.
     */
    private final String[][] mArrCategoryNames = {{"More", "Indian", "Western", "Arabian", "Indowestern", "Eastern",
            "European"}, {"Hairy", "Jewellery", "Lashes", "Lens", "Lips"}};
    /**
     * Parallel to mArrJewelleryNames; index i also selects row i of mArrJewellery. The name at each
     * index becomes the sticker key.
     */
    private final int[] mArrJewelleryImages = {R.drawable.ic_necklace, R.drawable.ic_earring, R.drawable.ic_nose_ring,
            R.drawable.ic_tikka, R.drawable.ic_bindi, R.drawable.ic_crown,};
    /**
     * None of these names equals "Jewellery", so in addSticker each kind keeps a single sticker. A
     * second necklace replaces the first one in place, while a necklace and an earring live side
     * by side because their keys differ.
     */
    private final String[] mArrJewelleryNames = {"NeckLace", "Earring", "NoseRing", "Tikka", "Bindi", "Crown",};
    /**
     * One row per jewellery kind, in the order of mArrJewelleryNames. The rows differ in length
     * (25 necklaces, 26 earrings, 19 nose rings, 16 tikkas, 29 bindis, 33 crowns), and the whole
     * row goes to the grid, so the grid's item count follows the row.
     */
    private final int[][] mArrJewellery = {{R.drawable.image_jewellery_01, R.drawable.image_jewellery_02,
            R.drawable.image_jewellery_03, R.drawable.image_jewellery_04, R.drawable.image_jewellery_05,
            R.drawable.image_jewellery_06, R.drawable.image_jewellery_07, R.drawable.image_jewellery_08,
            R.drawable.image_jewellery_09, R.drawable.image_jewellery_010, R.drawable.image_jewellery_011,
            R.drawable.image_jewellery_012, R.drawable.image_jewellery_013, R.drawable.image_jewellery_014,
            R.drawable.image_jewellery_015, R.drawable.image_jewellery_016, R.drawable.image_jewellery_017,
            R.drawable.image_jewellery_018, R.drawable.image_jewellery_019, R.drawable.image_jewellery_020,
            R.drawable.image_jewellery_021, R.drawable.image_jewellery_022, R.drawable.image_jewellery_023,
            R.drawable.image_jewellery_024, R.drawable.image_jewellery_025},

            {R.drawable.image_earring_01, R.drawable.image_earring_02, R.drawable.image_earring_03,
            R.drawable.image_earring_04, R.drawable.image_earring_05, R.drawable.image_earring_06,
            R.drawable.image_earring_07, R.drawable.image_earring_08, R.drawable.image_earring_09,
            R.drawable.image_earring_10, R.drawable.image_earring_11, R.drawable.image_earring_12,
            R.drawable.image_earring_13, R.drawable.image_earring_14, R.drawable.image_earring_15,
            R.drawable.image_earring_16, R.drawable.image_earring_17, R.drawable.image_earring_18,
            R.drawable.image_earring_19,  R.drawable.image_earring_20,
            R.drawable.image_earring_21, R.drawable.image_earring_22, R.drawable.image_earring_23,
            R.drawable.image_earring_24, R.drawable.image_earring_25 ,R.drawable.image_earring_26},

            {R.drawable.image_nose_ring_01, R.drawable.image_nose_ring_02, R.drawable.image_nose_ring_03,
            R.drawable.image_nose_ring_04, R.drawable.image_nose_ring_05,
            R.drawable.image_nose_ring_06, R.drawable.image_nose_ring_07, R.drawable.image_nose_ring_08,
            R.drawable.image_nose_ring_09, R.drawable.image_nose_ring_10,
            R.drawable.image_nose_ring_11, R.drawable.image_nose_ring_12, R.drawable.image_nose_ring_13,
            R.drawable.image_nose_ring_14,
            R.drawable.image_nose_ring_15, R.drawable.image_nose_ring_16,
            R.drawable.image_nose_ring_17, R.drawable.image_nose_ring_18,
            R.drawable.image_nose_ring_19
            },

            {R.drawable.image_tikka_01, R.drawable.image_tikka_02, R.drawable.image_tikka_03,
            R.drawable.image_tikka_04, R.drawable.image_tikka_05,
            R.drawable.image_tikka_06, R.drawable.image_tikka_07, R.drawable.image_tikka_08,
            R.drawable.image_tikka_09, R.drawable.image_tikka_10,
            R.drawable.image_tikka_11, R.drawable.image_tikka_12, R.drawable.image_tikka_13,
            R.drawable.image_tikka_14,
            R.drawable.image_tikka_15, R.drawable.image_tikka_16},
            {R.drawable.image_bindi_01, R.drawable.image_bindi_02, R.drawable.image_bindi_03,
                    R.drawable.image_bindi_04, R.drawable.image_bindi_05,
                    R.drawable.image_bindi_06, R.drawable.image_bindi_07, R.drawable.image_bindi_08,
                    R.drawable.image_bindi_09, R.drawable.image_bindi_10,
                    R.drawable.image_bindi_11, R.drawable.image_bindi_12, R.drawable.image_bindi_13,
                    R.drawable.image_bindi_14,
                    R.drawable.image_bindi_15, R.drawable.image_bindi_16,
                    R.drawable.image_bindi_17, R.drawable.image_bindi_18,
                    R.drawable.image_bindi_19,
                    R.drawable.image_bindi_20, R.drawable.image_bindi_21,
                    R.drawable.image_bindi_22, R.drawable.image_bindi_23,
                    R.drawable.image_bindi_24,
                    R.drawable.image_bindi_25, R.drawable.image_bindi_26,
                    R.drawable.image_bindi_27,R.drawable.image_bindi_28,R.drawable.image_bindi_29},
            {R.drawable.image_crown_01, R.drawable.image_crown_02, R.drawable.image_crown_03,
                    R.drawable.image_crown_04, R.drawable.image_crown_05,
                    R.drawable.image_crown_06, R.drawable.image_crown_07, R.drawable.image_crown_08,
                    R.drawable.image_crown_09, R.drawable.image_crown_10,
                    R.drawable.image_crown_11, R.drawable.image_crown_12, R.drawable.image_crown_13,
                    R.drawable.image_crown_14,
                    R.drawable.image_crown_15, R.drawable.image_crown_16,
                    R.drawable.image_crown_17, R.drawable.image_crown_18,
                    R.drawable.image_crown_19,
                    R.drawable.image_crown_20, R.drawable.image_crown_21,
                    R.drawable.image_crown_22, R.drawable.image_crown_23,
                    R.drawable.image_crown_24,
                    R.drawable.image_crown_25, R.drawable.image_crown_26,
                    R.drawable.image_crown_27,R.drawable.image_crown_28,R.drawable.image_crown_29,
                    R.drawable.image_crown_30, R.drawable.image_crown_31, R.drawable.image_crown_32,
                    R.drawable.image_crown_33}};
    /**
     * Progress view for background fetches. It is shown when a sub-category fetch starts, and it
     * is hidden on a fetch error, on any parse failure and after a successful sub-category parse.
     */
    private LinearLayout progressbackgrounds;
    /**
     * Picasso holds its targets weakly, so the sticker's and the background's are kept here until
     * they load.
     */
    private Target mStickerTarget, mBgTarget;
    /**
     * Indexed as [group][category position], mirroring mArrCategoryImages. Entry [0][0] ("More")
     * and entry [1][1] ("Jewellery") are empty because those taps open other lists instead of a
     * grid. For example, tapping "Western" on the suits tab shows [0][2], which holds 15 images.
     */
    private final int[][][] mArrSubCategoryImages = {{{}, {R.drawable.image_suits_indian_01, R.drawable.image_suits_indian_02, R.drawable.image_suits_indian_03,
            R.drawable.image_suits_indian_04, R.drawable.image_suits_indian_05, R.drawable.image_suits_indian_06,
            R.drawable.image_suits_indian_07, R.drawable.image_suits_indian_08, R.drawable.image_suits_indian_09,
            R.drawable.image_suits_indian_010, R.drawable.image_suits_indian_011},
            {R.drawable.image_suits_western_01, R.drawable.image_suits_western_02, R.drawable.image_suits_western_03,
            R.drawable.image_suits_western_04, R.drawable.image_suits_western_05, R.drawable.image_suits_western_06,
            R.drawable.image_suits_western_07, R.drawable.image_suits_western_08, R.drawable.image_suits_western_09,
            R.drawable.image_suits_western_010, R.drawable.image_suits_western_011, R.drawable.image_suits_western_012,
            R.drawable.image_suits_western_013, R.drawable.image_suits_western_014, R.drawable.image_suits_western_015},
            {R.drawable.image_suits_arabian_01, R.drawable.image_suits_arabian_02, R.drawable.image_suits_arabian_03,
            R.drawable.image_suits_arabian_04, R.drawable.image_suits_arabian_05, R.drawable.image_suits_arabian_06,
            R.drawable.image_suits_arabian_07, R.drawable.image_suits_arabian_08, R.drawable.image_suits_arabian_09,
            R.drawable.image_suits_arabian_010, R.drawable.image_suits_arabian_011, R.drawable.image_suits_arabian_012,
            R.drawable.image_suits_arabian_013, R.drawable.image_suits_arabian_014, R.drawable.image_suits_arabian_015,
            R.drawable.image_suits_arabian_016},
            {R.drawable.image_suits_indo_western_01, R.drawable.image_suits_indo_western_02, R.drawable.image_suits_indo_western_03,
            R.drawable.image_suits_indo_western_04, R.drawable.image_suits_indo_western_05, R.drawable.image_suits_indo_western_06,
            R.drawable.image_suits_indo_western_07, R.drawable.image_suits_indo_western_08, R.drawable.image_suits_indo_western_09,
            R.drawable.image_suits_indo_western_010, R.drawable.image_suits_indo_western_011, R.drawable.image_suits_indo_western_012,
            R.drawable.image_suits_indo_western_013, R.drawable.image_suits_indo_western_014},
            {R.drawable.image_suits_eastern_01, R.drawable.image_suits_eastern_02, R.drawable.image_suits_eastern_03,
            R.drawable.image_suits_eastern_04, R.drawable.image_suits_eastern_05, R.drawable.image_suits_eastern_06,
            R.drawable.image_suits_eastern_07, R.drawable.image_suits_eastern_08, R.drawable.image_suits_eastern_09,
            R.drawable.image_suits_eastern_010, R.drawable.image_suits_eastern_011, R.drawable.image_suits_eastern_012,
            R.drawable.image_suits_eastern_013, R.drawable.image_suits_eastern_014, R.drawable.image_suits_eastern_015},
            {R.drawable.image_suits_european_01, R.drawable.image_suits_european_02, R.drawable.image_suits_european_03,
            R.drawable.image_suits_european_04, R.drawable.image_suits_european_05, R.drawable.image_suits_european_06,
            R.drawable.image_suits_european_07, R.drawable.image_suits_european_08, R.drawable.image_suits_european_09,
            R.drawable.image_suits_european_010, R.drawable.image_suits_european_011, R.drawable.image_suits_european_012,
            R.drawable.image_suits_european_013, R.drawable.image_suits_european_014, R.drawable.image_suits_european_015,
            R.drawable.image_suits_european_016, R.drawable.image_suits_european_017}},


            {{R.drawable.image_hairy_01, R.drawable.image_hairy_02, R.drawable.image_hairy_06, R.drawable.image_hairy_07,
            R.drawable.image_hairy_08, R.drawable.image_hairy_09, R.drawable.image_hairy_014 , R.drawable.image_hairy_017, R.drawable.image_hairy_04,
            R.drawable.image_hairy_03, R.drawable.image_hairy_05,
            R.drawable.image_hairy_010, R.drawable.image_hairy_011, R.drawable.image_hairy_012,
            R.drawable.image_hairy_013, R.drawable.image_hairy_015, R.drawable.image_hairy_016},
            {},

            {R.drawable.image_lashes_01, R.drawable.image_lashes_02, R.drawable.image_lashes_03,
            R.drawable.image_lashes_04, R.drawable.image_lashes_05, R.drawable.image_lashes_06,
            R.drawable.image_lashes_07, R.drawable.image_lashes_08, R.drawable.image_lashes_09,
            R.drawable.image_lashes_010, R.drawable.image_lashes_011, R.drawable.image_lashes_012,
            R.drawable.image_lashes_013, R.drawable.image_lashes_014, R.drawable.image_lashes_015,
            R.drawable.image_lashes_016},
            {R.drawable.image_lens_01, R.drawable.image_lens_02, R.drawable.image_lens_03,
            R.drawable.image_lens_04, R.drawable.image_lens_05, R.drawable.image_lens_06,
            R.drawable.image_lens_07, R.drawable.image_lens_08, R.drawable.image_lens_09,},
            {R.drawable.image_lips_01, R.drawable.image_lips_02, R.drawable.image_lips_03,
            R.drawable.image_lips_04, R.drawable.image_lips_05, R.drawable.image_lips_06,
            R.drawable.image_lips_07, R.drawable.image_lips_08, R.drawable.image_lips_09,
            R.drawable.image_lips_010, R.drawable.image_lips_011,  R.drawable.image_lips_013,
            R.drawable.image_lips_014, R.drawable.image_lips_015, R.drawable.image_lips_017,  R.drawable.image_lips_018}}};
    /**
     * Entry 0 is a drawable and the remaining 30 entries are colour resources. RvPaintAdapter
     * passes each one to setImageResource, and the row count is the array length.
     */
    private final int[] mArrPaintColor = {R.drawable.icon_none, R.color.c1, R.color.c2, R.color.c3, R.color.c4,
            R.color.c5, R.color.c6, R.color.c7, R.color.c8, R.color.c9, R.color.c10, R.color.c11, R.color.c12,
            R.color.c13, R.color.c14, R.color.c15, R.color.c16, R.color.c17, R.color.c18, R.color.c19, R.color.c20,
            R.color.c21, R.color.c22, R.color.c23, R.color.c24, R.color.c25, R.color.c26, R.color.c27, R.color.c28,
            R.color.c29, R.color.c30};
    /**
     * Positions 0 and 1 are action icons rather than backgrounds: RvBottomAdapter treats 0 as
     * "open the server backgrounds" and 1 as "clear the background". From position 2 on, each
     * entry is decoded and set as the background when tapped.
     */
    private final int[] mArrBgImages = {R.drawable.icon_bg_more, R.drawable.icon_bg_none,
            R.drawable.image_bg_bridally_01, R.drawable.image_bg_bridally_02, R.drawable.image_bg_bridally_03,
            R.drawable.image_bg_bridally_04, R.drawable.image_bg_bridally_05, R.drawable.image_bg_bridally_06,
            R.drawable.image_bg_bridally_07, R.drawable.image_bg_bridally_08,};
    private LinearLayout ll_seeklayout;
    private LinearLayout ll_stickerbar;
    /**
     * Floating button that toggles the layer. Its icon is set to ic_image by imageActive and to
     * ic_sticker by stickerActive and addSticker.
     */
    FloatingActionButton mTvActive;
    ImageView mImageSeekToggle;
    /**
     * False at start. Only the mImageSeekToggle click handler flips it, and it stays in step with
     * the panel's visibility.
     */
    boolean mSeekPanelVisible;
    private RecyclerView mRvCategory;
    private RecyclerView mRvSubCategory;
    private FrameLayout mFlRvCategoryHide;
    private ImageView mImageBack;
    private RecyclerView mRvPaint;
    /**
     * The main photo. It is null when no path extra arrives or the file cannot be decoded. Flip,
     * erase and beauty results replace it, and the beauty tab checks it for null before launching.
     */
    private Bitmap mBitmap;
    private ImageView mImageMain;
    private FrameLayout mFlStickers;
    private NewStickerView mStickerView;
    /**
     * 0 means the main image is the target of the controls, and 1 means the selected sticker is.
     * It starts at 0, but the sticker added at the end of onCreate passes through
     * makeStickerEnable while mActiveLayer is 1, which sets it to 1.
     */
    private int mMode = 0;
    private int mActivatedColor;
    private int mDeactivatedColor;
    private CircleSeekBar mSbRotation;
    private RelativeLayout mRl_soption;
    private CircleSeekBar mSbStickerOpacity;
    private Dialog mAdDialog;
    private RvCategoryAdapter mRvCategoryAdapter;
    private RvSubCategoryAdapter mRvSubCategoryAdapter;
    private LinearLayout mLlBg;
    private RecyclerView mRvBgCategory;
    private RecyclerView mRvBottom;
    private ImageView mImageBackground;
    private RvBgCategoryAdapter mRvBgCategoryAdapter;
    private List<BgCategoryPojo> mListBgCategory;

    private RecyclerView mRvBgSubCategory;
    private RvBgSubCategoryAdapter mRvBgSubCategoryAdapter;
    private List<BgSubCategoryPojo> mListBgSubCategory;
    /**
     * 1 means stickers react to taps and the main image has no touch listener; 0 means the main
     * image carries MultiTouchListenerAlpha and sticker taps are ignored. mTvActive flips it: 1
     * goes to 0 through imageActive, and 0 goes to 1 through stickerActive, but only when at least
     * one sticker exists.
     */
    private int mActiveLayer = 1;
    /**
     * Cell size for the background grid, written once by the pre-draw listener in onCreate and
     * read when RvBgSubCategoryAdapter creates holders. Both are 0 until that listener has run.
     */
    private int itemWidth;
    private int itemHeight;
    private int mAdPosition;
    /**
     * Holds only the latest save, because each paint or done action overwrites it; onDestroy
     * cancels that one.
     */
    private SaveBitmapTask mSaveBitmapTask;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private ImageView mImageSuits;
    private ImageView mImageStyles;
    private ImageView mImageBeauty;
    private ImageView mImageGallery;
    private ImageView mImageBg;
    private TextView mTextSuits;
    private TextView mTextStyles;
    private TextView mTextBeauty;
    private TextView mTextGallery;
    private TextView mTextBg;
    private ArrayList<SuitsPojo> mListSuits;
    private int mColorWhite;
    private int mColorGreen;
    /**
     * Set by createImageFile before the camera starts and read when REQUEST_CODE_OPEN_CAMERA
     * returns, since the camera writes to this file instead of returning data.
     */
    private String mImageFilePath;
    /**
     * Slide animations for the seek-bar panel: right_to_left plays when it opens and left_to_right
     * when it closes.
     */
    private Animation left_to_right, right_to_left;

    /**
     * Replaced on every pick. Each image in it is checked and, when decodable, sent to the free
     * crop screen.
     */
    private final List<Image> mPickedImages = new ArrayList<>();
    /**
     * ImagePicker callback for handling the selected images.
     */
    private final ImagePickerCallback imagePickerCallback = images -> {
        mPickedImages.clear();
        mPickedImages.addAll(images);
        // Each accepted image starts its own free crop activity for
        // REQUEST_CODE_FREE_CROP_ACTIVITY.
        for (Image image : mPickedImages) {
            try {
                if (isImageSupported(image.getPath())) {
                    openFreeCropActivity(image.getPath());
                } else {
                    Toast.makeText(EditingActivity.this, "image is not supported", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(EditingActivity.this,""+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Built in a field initializer so that registerForActivityResult runs while the activity is
     * being constructed; the AndroidX result API needs registration before the activity reaches
     * STARTED. It must be declared after imagePickerCallback, because Java forbids a field
     * initializer from reading a later field by its simple name.
     */
    private final ImagePickerLauncher imagePickerLauncher = registerImagePicker(imagePickerCallback);
    private Boolean currentFlip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is hidden before the layout is inflated, so the first layout already uses
        // the full screen height.
        HideStatusBar.hideStatusBar(this);
        setContentView(R.layout.activity_editing);
        mRl_soption = findViewById(R.id.rl_soption);

        // mActivatedColor and mDeactivatedColor colour the five bottom tabs in
        // setColorFilterForMainCategory. mColorWhite and mColorGreen colour the background
        // category names.
        mActivatedColor = ContextCompat.getColor(EditingActivity.this, R.color.selected_color);
        mDeactivatedColor = ContextCompat.getColor(EditingActivity.this, R.color.white);
        mColorWhite = ContextCompat.getColor(EditingActivity.this, R.color.white);
        mColorGreen= ContextCompat.getColor(EditingActivity.this, R.color.green_text);
        progressbackgrounds= findViewById(R.id.progressbackgrounds);
        // Size in pixels. Width divided by the item count gives each category cell's width, and
        // height divided by 3 gives each sticker grid cell's height.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mDisplayWidth = displayMetrics.widthPixels;
        mDisplayHeight = displayMetrics.heightPixels;
        mImageSeekToggle=findViewById(R.id.showseekll);
        ll_seeklayout=findViewById(R.id.ll_seeklayout);
        ll_stickerbar=findViewById(R.id.ll_stickerbar);
        mImageSuits = findViewById(R.id.image_suits);
        mImageStyles = findViewById(R.id.image_styles);
        mImageBeauty = findViewById(R.id.image_beauty);
        mImageGallery = findViewById(R.id.image_gallery);
        mImageBg = findViewById(R.id.image_bg);
        left_to_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);

        right_to_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left);
        mTextSuits = findViewById(R.id.text_suits);
        mTextStyles = findViewById(R.id.text_styles);
        mTextBeauty = findViewById(R.id.text_beauty);
        mTextGallery = findViewById(R.id.text_gallery);
        mTextBg = findViewById(R.id.text_bg);
        // -1 matches no case in the switch, so all five tabs start in the deactivated colour.
        setColorFilterForMainCategory(-1);
        (mRvCategory = findViewById(R.id.rv_category)).setLayoutManager(new LinearLayoutManager(EditingActivity.this,
                LinearLayoutManager.HORIZONTAL, false));
        (mRvSubCategory = findViewById(R.id.rv_sub_category)).setLayoutManager(new GridLayoutManager(
                EditingActivity.this, 2));
        (mRvPaint = findViewById(R.id.rv_paint)).setLayoutManager(new LinearLayoutManager(EditingActivity.this,
                LinearLayoutManager.VERTICAL, false));
        mRvPaint.setAdapter(new RvPaintAdapter());
        // Sized from the action bar height, which needs the theme, so it runs after
        // setContentView.
        setLayoutParamsForRvPaint();

        mFlRvCategoryHide = findViewById(R.id.fl_rv_sub_category_hide);
        // Closing the sticker grid brings back the back button, which then closes the category
        // list through hideViews.
        findViewById(R.id.image_rv_sub_category_hide).setOnClickListener(v -> {
            mFlRvCategoryHide.setVisibility(View.GONE);
            mImageBack.setVisibility(View.VISIBLE);
        });

        (mImageBack = findViewById(R.id.image_back)).setOnClickListener(v -> hideViews());
        mImageBackground = findViewById(R.id.image_background);
        mImageMain = findViewById(R.id.image_main);
        // Without this extra, mBitmap stays null and the main image stays empty. The stickers and
        // background can still be edited.
        String imagePath = getIntent().getStringExtra("android.intent.extra.IMAGE_PATH");
        if (imagePath != null) {
            try {
                mBitmap = BitmapFactory.decodeFile(imagePath);
                mImageMain.setImageBitmap(mBitmap);
            } catch (Exception e) {
                Toast.makeText(EditingActivity.this, "Something Went Wrong,Try Again", Toast.LENGTH_SHORT).show();
                finish();
            }
        }


        mFlStickers = findViewById(R.id.fl_stickers);



        RelativeLayout rl_sticker_hide = findViewById(R.id.rl_sticker_hide);
        RelativeLayout rl_sbrotation = findViewById(R.id.rl_sbrotation);

        (mSbStickerOpacity = findViewById(R.id.sb_sticker_opacity)).setOnSeekBarChangeListener(
                (circleSeekBar, curValue) ->{
                    Log.e("opcaiti value",""+curValue);
                    // The seek value is passed on unchanged as the alpha, either to the main image
                    // or to the selected sticker, as mMode picks. With mode 1 and no sticker
                    // selected, the change is dropped.
                    if (mMode == 0)
                    {
                        mImageMain.setImageAlpha(curValue);
                    }
                    else if (mMode == 1)
                    {
                        if (mStickerView != null)
                        {
                            mStickerView.setBitmapAlpha(curValue);
                        }
                    }
                });

        (mSbRotation = findViewById(R.id.sb_rotation)).setOnSeekBarChangeListener(
                (circleSeekBar, curValue) -> {
                    // The seek value is used directly as degrees. In mode 0 it rotates the whole
                    // ImageView; in mode 1 the sticker view applies it through setRotationOfView.
                    if(mMode == 0)
                    {
                        mImageMain.setRotation(curValue);
                    }
                    else if(mMode == 1)
                    {
                        if(mStickerView != null)
                        {
                            mStickerView.setRotationOfView(curValue);
                        }
                    }
                });

            // A NullPointerException here means one of these views is missing from the inflated
            // layout. It is logged, and the rest of setup goes on.
            try {
                rl_sticker_hide.setBackgroundResource(R.drawable.circular_border_moreappt);
                rl_sbrotation.setBackgroundResource(R.drawable.circular_border_moreappt);
                ll_stickerbar.setBackgroundResource(R.drawable.circular_border_moreappt);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The toggle's own background is set outside the try, so a missing toggle view is not
            // caught here.
            mImageSeekToggle.setBackgroundResource(R.drawable.circular_border_moreappt);
            // Slides the seek-bar panel in or out. The arrow is turned 180 degrees to point the
            // other way, and mSeekPanelVisible tracks which state is shown.
            mImageSeekToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mSeekPanelVisible) {
                        ll_seeklayout.setVisibility(View.VISIBLE);
                        ll_seeklayout.startAnimation(right_to_left);
                        mImageSeekToggle.setRotation(180);
                        mSeekPanelVisible = true;
                    } else {

                        ll_seeklayout.setVisibility(View.GONE);
                        ll_seeklayout.startAnimation(left_to_right);
                        mImageSeekToggle.setRotation(0);
                        mSeekPanelVisible = false;
                    }
                }
            });


        mTvActive = findViewById(R.id.tvActive);
        // From the image layer (0) it switches to stickers only when mFlStickers has children, and
        // otherwise shows a toast. From the sticker layer (1) it always switches to the image.
        mTvActive.setOnClickListener(v -> {
            if(mActiveLayer == 0)
            {
                if(mFlStickers.getChildCount() > 0)
                {
                    stickerActive();
                }
                else
                {
                    // On Android 7.1 (N_MR1), ToastCompat catches the BadTokenException a toast
                    // can raise when its window token is gone, and reports it to the listener
                    // instead of crashing.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        ToastCompat.makeText(EditingActivity.this, "No Sticker Added!", Toast.LENGTH_SHORT)
                                .setBadTokenListener(toast -> {
                                    Log.e("failed toast", "No Sticker Added!");
                                }).show();
                    } else {
                        Toast.makeText(EditingActivity.this, "No Sticker Added!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if(mActiveLayer == 1)
            {
                imageActive();
            }
        });

        // Flattens the editing area into one bitmap and moves on to the backgrounds screen.
        findViewById(R.id.image_done).setOnClickListener(v -> openBackgroundsActivity());

        mLlBg = findViewById(R.id.ll_bg);
        (mRvBgCategory = findViewById(R.id.rv_new_bg_category)).setLayoutManager(new LinearLayoutManager(
                getInstance(), LinearLayoutManager.VERTICAL, false));
        (mRvBgSubCategory = findViewById(R.id.rv_new_bg_sub_category)).setLayoutManager(new GridLayoutManager(this, 2));

        // Measures the background grid once to size its items, then hides the panel
        mRvBgSubCategory.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so it runs once. Left in place, it would hide
                // mLlBg again before every frame and keep the panel from ever opening.
                mRvBgSubCategory.getViewTreeObserver().removeOnPreDrawListener(this);
                int measuredWidth = mRvBgSubCategory.getMeasuredWidth();
                // The panel has to be laid out visible so the grid gets a width to measure, and it
                // is hidden right after that first measure.
                mLlBg.setVisibility(View.GONE);
                // Two columns with a fixed height ratio. For example, a measured width of 1080
                // gives itemWidth 540 and itemHeight (int)(540 × 1.3888888) = 749.
                itemWidth = measuredWidth / 2;
                itemHeight = (int) ((float)itemWidth * 1.3888888f);
                // Returning true lets the current frame draw, now with the panel hidden.
                return true;
            }
        });

        (mRvBottom = findViewById(R.id.rv_bottom)).setLayoutManager(new LinearLayoutManager(getInstance(),
                LinearLayoutManager.HORIZONTAL, false));
        mRvBottom.setAdapter(new RvBottomAdapter(mArrBgImages));

        // The category list is fetched at start so it is ready when the "More" background is
        // tapped. Until it arrives, showServerBackgrounds does nothing.
        getJsonObject(REFERENCE_CODE_BG_CATEGORY);

        (mAdDialog = new Dialog(EditingActivity.this)).setContentView(R.layout.dialog_ad);
        // Not cancellable, so it can only be closed from code; dismissProgressDialog is that path.
        mAdDialog.setCancelable(false);

        // Removes the selected sticker. When others remain, the last child, which is drawn on top,
        // becomes selected and the opacity bar syncs to it. When none remain, the sticker controls
        // are hidden and the main image becomes the active layer.
        findViewById(R.id.ll_sdelete).setOnClickListener(v -> {
            mFlStickers.removeView(mStickerView);
            if(mFlStickers.getChildCount() > 0)
            {
                mStickerView = (NewStickerView) mFlStickers
                        .getChildAt(mFlStickers.getChildCount() - 1);
                mStickerView.setBorderVisibility(true);
                mSbStickerOpacity.setCurProcess(mStickerView.getBitmapAlpha());
                mRl_soption.setVisibility(View.VISIBLE);
            }
            else
            {
                mStickerView = null;
                ll_stickerbar.setVisibility(View.GONE);
                if(mRl_soption.getVisibility() == View.VISIBLE)
                {
                    mRl_soption.setVisibility(View.GONE);
                }
                if(mRvPaint.getVisibility() == View.VISIBLE)
                {
                    mRvPaint.setVisibility(View.GONE);
                }
                imageActive();
            }
        });

        // EraseCropActivity receives the bitmap through its static bitmapinformation call before
        // it starts. The isStickerMode extra is set only for stickers, and onActivityResult reads
        // it back from the result to choose where EraseCropActivity.finalbitmap goes.
        findViewById(R.id.ll_serase).setOnClickListener(v -> {
            if (mMode == 0){
                EraseCropActivity.bitmapinformation(mBitmap);
                startActivityForResult(new Intent(EditingActivity.this, EraseCropActivity.class),
                        REQUEST_CODE_ERASE_CROP_ACTIVITY);
            }
            else if (mMode == 1){
                if (mStickerView != null){

                EraseCropActivity.bitmapinformation(mStickerView.getBitmap());
                startActivityForResult(new Intent(EditingActivity.this, EraseCropActivity.class)
                        .putExtra("isStickerMode",true),
                        REQUEST_CODE_ERASE_CROP_ACTIVITY);
                }else{
                    showToast("Please add stickers");
                }
            }
        });




        // In mode 0 the main bitmap is replaced by a mirrored copy. In mode 1 the selected sticker
        // flips itself and is redrawn. With mode 1 and no sticker, nothing happens.
        findViewById(R.id.ll_sflip).setOnClickListener(view -> {

            if (mMode == 0){
            Matrix matrix = new Matrix();
            // A scale of (-1, 1) mirrors horizontally. createBitmap applies it to the whole
            // source, so pixel column 0 of a 100-pixel-wide bitmap ends up at column 99.
            matrix.postScale(-1f,1f);
            Bitmap bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix,true);
            mBitmap = bitmap;
            mImageMain.setImageBitmap(bitmap);
            }
            else if (mMode == 1){
                if (mStickerView != null){
                    mStickerView.flipBitmap();
                    mStickerView.invalidate();
                }
            }
        });


        // The paint screen takes a file path, so the selected sticker's bitmap is saved first, and
        // the activity starts from the save callback. The painted result comes back under request
        // code 1111.
        findViewById(R.id.ll_spaint).setOnClickListener(v -> {
            Intent intent = new Intent(EditingActivity.this, StickerPaintActivity.class);
            mSaveBitmapTask = new SaveBitmapTask(this, filePath -> {
                intent.putExtra("android.intent.extra.IMAGE_PATH", filePath);
                startActivityForResult(intent, 1111);
            });
            mSaveBitmapTask.execute(mStickerView.getBitmap());

        });

        // A bundled suit is placed at start with type "Suit_", which addSticker collapses to
        // "Suit". Any later suit pick, bundled or from the server, therefore swaps this sticker's
        // bitmap instead of adding a second suit.
        addSticker(BitmapFactory.decodeResource(getResources(), R.drawable.image_suits_indian_01),
                "Suit_");
    }

    @Override
    protected void onDestroy() {
        // Each RecyclerView drops its adapter. The adapters are inner classes and hold a reference
        // to this activity.
        if (mRvCategory != null)
        {
            mRvCategory.setAdapter(null);
        }
        if (mRvSubCategory != null)
        {
            mRvSubCategory.setAdapter(null);
        }
        if (mRvPaint != null)
        {
            mRvPaint.setAdapter(null);
        }
        if (mRvBgCategory != null)
        {
            mRvBgCategory.setAdapter(null);
        }
        if (mRvBgSubCategory != null)
        {
            mRvBgSubCategory.setAdapter(null);
        }
        if (mRvBottom != null)
        {
            mRvBottom.setAdapter(null);
        }
        // Only the last save task is tracked. cancel(true) is requested only when it is not
        // already cancelled.
        if (mSaveBitmapTask != null)
        {
            if (!mSaveBitmapTask.isCancelled())
            {
                mSaveBitmapTask.cancel(true);
            }
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open background panel. Otherwise an exit confirmation is
        // shown, and the activity finishes only on "Exit".
        if (mLlBg.getVisibility() == View.VISIBLE)
        {
            mLlBg.setVisibility(View.GONE);
        }
        else
        {
            AlertDialog.Builder builder=new AlertDialog.Builder(EditingActivity.this, R.style.AppTheme_CustomDialog);

            builder.setTitle("Exit!");
            builder.setIcon(R.mipmap.ic_launcher);

            builder.setMessage("Do you really want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Exit", (dialog, id) -> finish())
                    .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

            AlertDialog alertDialog=builder.create();

            alertDialog.show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The paint result (1111) carries a file path. Its decoded bitmap replaces the selected
        // sticker's bitmap, and the sticker keeps its key, so stacking rules still apply to it.
        if (resultCode == RESULT_OK){
            if (requestCode == 1111){
                if (data != null){
                    try {
                        mStickerView.setBitmap(BitmapFactory.decodeFile(data
                                        .getStringExtra("android.intent.extra.IMAGE_PATH")),
                                mStickerView.getKeyValue());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A second chain, independent of the 1111 block above. The camera wrote its photo to
        // mImageFilePath through EXTRA_OUTPUT, so no result data is needed to go on to cropping.
        if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == RESULT_OK) {
            openFreeCropActivity(mImageFilePath);
        } else if (requestCode == REQUEST_CODE_FREE_CROP_ACTIVITY && resultCode == RESULT_OK && data != null){
            startActivityForResult(new Intent(EditingActivity.this, EraseCropActivity.class)
                    .putExtra("android.intent.extra.IMAGE_PATH",
                            data.getStringExtra("android.intent.extra.IMAGE_PATH")),
                    REQUEST_CODE_ERASE_CROP_ACTIVITY);
        }else if (requestCode == REQUEST_CODE_ERASE_CROP_ACTIVITY && resultCode == RESULT_OK) {
           try {
               // A null data intent throws here, and the catch logs it, so neither the sticker nor
               // the image changes.
               boolean stickerMode = data.getBooleanExtra("isStickerMode", false);
               if (stickerMode){
                   if (mStickerView != null){
                       String keyValue = mStickerView.getKeyValue();
                       mStickerView.setBitmap(EraseCropActivity.finalbitmap, keyValue);
                   }
               }else {
                   // The main image takes the erase screen's static output and shows it at once.
                   mBitmap = EraseCropActivity.finalbitmap;
                   mImageMain.setImageBitmap(mBitmap);
               }

           }catch (NullPointerException e){
               e.printStackTrace();
           }catch (Exception e){
               e.printStackTrace();
           }


        } else if (requestCode == REQUEST_CODE_BEAUTY_ACTIVITY && resultCode == RESULT_OK){
            try {
            // Reads the static bitmap that the beauty tab set before launching, and that
            // BeautyActivity leaves holding its result.
            mBitmap = BeautyActivity.sBeautyBitmap;
            mImageMain.setImageBitmap(mBitmap);
            } catch (Exception e) {
            e.printStackTrace();
            }
        }

    }

    private void dismissProgressDialog() {
        // The dialog is dismissed only when it exists, is showing, and the activity is not
        // finishing.
        if (mAdDialog != null)
        {
            if (mAdDialog.isShowing() && !isFinishing())
            {
                mAdDialog.dismiss();
            }
        }
    }

    /**
     * Handles the five bottom tabs by view id. Clicks on any other id still run hideViews and
     * change nothing else.
     */
    public void onClick(View view) {
        // Every panel is hidden first, so only the chosen tab's panel ends up visible.
        hideViews();
        switch (view.getId()){
            case R.id.ll_suits:
                setColorFilterForMainCategory(1);
                mImageBack.setVisibility(View.VISIBLE);
                mRvCategory.setVisibility(View.VISIBLE);
                // Group 0 is the suits row of mArrCategoryImages and mArrCategoryNames.
                setAdapterForRvCategory(0);

                break;

            case R.id.ll_styles:
                setColorFilterForMainCategory(2);
                mImageBack.setVisibility(View.VISIBLE);
                mRvCategory.setVisibility(View.VISIBLE);
                // Group 1 is the styles row: hair, jewellery, lashes, lens and lips.
                setAdapterForRvCategory(1);
                break;
            case R.id.ll_beauty:
                setColorFilterForMainCategory(3);
                if (mBitmap != null)
                {
                    // The bitmap goes through a static field rather than the intent, and the
                    // result comes back the same way in onActivityResult.
                    BeautyActivity.sBeautyBitmap = mBitmap;
                    startActivityForResult(new Intent(EditingActivity.this,
                            BeautyActivity.class), REQUEST_CODE_BEAUTY_ACTIVITY);
                }
                else
                {
                    showToast("Please select image fro gallery");
                }

                break;

            case R.id.ll_gallery:
                setColorFilterForMainCategory(4);
                showAlertDialog();
                break;

            case R.id.ll_background:
                setColorFilterForMainCategory(5);
                mImageBack.setVisibility(View.VISIBLE);
                // Opens the strip of bundled backgrounds. Its first two entries are the "more" and
                // "none" actions.
                mRvBottom.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Gives touches to the main image. The callback passed to MultiTouchListenerAlpha switches the
     * controls to the image (mMode 0), hides the paint and delete options, syncs both seek bars to
     * the image, and clears every sticker border.
     */
    public void imageActive(){
        ll_stickerbar.setVisibility(View.GONE);
        mTvActive.setImageResource(R.drawable.ic_image);
        if (mStickerView != null){
            mStickerView.setBorderVisibility(false);
        }
        mImageMain.setOnTouchListener(new MultiTouchListenerAlpha(() -> {
            mMode = 0;
            findViewById(R.id.ll_spaint).setVisibility(View.GONE);
            findViewById(R.id.ll_sdelete).setVisibility(View.GONE);
            if (mRl_soption.getVisibility() == View.GONE){
                mRl_soption.setVisibility(View.VISIBLE);
            }

            ll_stickerbar.setVisibility(View.VISIBLE);
            mSbStickerOpacity.setCurProcess(mImageMain.getImageAlpha());
            mSbRotation.setCurProcess((int) mImageMain.getRotation());

            for(int i=0;i<mFlStickers.getChildCount();i++)
            {
                NewStickerView gstcView = (NewStickerView) mFlStickers.getChildAt(i);
                gstcView.setBorderVisibility(false);
            }

        }));
        // With mActiveLayer at 0, the selection listeners on existing stickers ignore taps, so
        // they cannot take over the controls.
        mActiveLayer = 0;
        Snackbar.make(findViewById(android.R.id.content), "Image Is Active!", Snackbar.LENGTH_SHORT).show();
    }

    public void stickerActive(){
        ll_stickerbar.setVisibility(View.GONE);
        mTvActive.setImageResource(R.drawable.ic_sticker);
        if (mStickerView != null){
            mStickerView.setBorderVisibility(false);
        }
        // Removing the listener stops the main image from moving, and setting mActiveLayer to 1
        // lets the sticker listeners respond again.
        mImageMain.setOnTouchListener(null);
        mActiveLayer = 1;
        Snackbar.make(findViewById(android.R.id.content), "Sticker Is Active!", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Resolves the theme's actionBarSize to pixels, and returns 0 when the theme lacks it. For
     * example, 56dp at a density of 3 gives 168.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * True only when a ConnectivityManager exists and its active network reports connected. No
     * manager or no active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (connectivityManager != null)
        {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected())
            {
                isAvailable = true;
            }

        }
        return isAvailable;
    }

    /**
     * Same version check as the mTvActive handler: on 7.1 the toast goes through ToastCompat and a
     * bad-token failure is only logged.
     */
    private void showToast(String message) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat.makeText(EditingActivity.this, message, Toast.LENGTH_SHORT)
                    .setBadTokenListener(toast -> {
                        Log.e("failed toast", message);
                    }).show();
        } else {
            Toast.makeText(EditingActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves mLlBg and the sticker layer untouched, so the background panel and the stickers
     * survive a tab switch.
     */
    private void hideViews() {
        mRvCategory.setVisibility(View.GONE);
        mRvPaint.setVisibility(View.GONE);
        mFlRvCategoryHide.setVisibility(View.GONE);
        mImageBack.setVisibility(View.GONE);
        mRl_soption.setVisibility(View.GONE);
        mRvBottom.setVisibility(View.GONE);
        ll_stickerbar.setVisibility(View.GONE);
    }

    /**
     * A column one action bar height wide, aligned to the end edge, with margins of twice that
     * height above and below. At 168 pixels that is a 168-pixel column with 336-pixel margins.
     */
    private void setLayoutParamsForRvPaint() {
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(getActionBarHeight(),
                ViewGroup.LayoutParams.MATCH_PARENT);
        flParams.gravity = GravityCompat.END;
        flParams.bottomMargin = getActionBarHeight() * 2;
        flParams.topMargin = getActionBarHeight() * 2;
        mRvPaint.setLayoutParams(flParams);
    }

    /**
     * Resets all five tabs to the deactivated colour, then highlights the one at position 1 to 5
     * (suits, styles, beauty, gallery, background). Any other position leaves all five
     * unhighlighted.
     */
    private void setColorFilterForMainCategory(int position) {
        mImageSuits.setColorFilter(mDeactivatedColor);
        mImageStyles.setColorFilter(mDeactivatedColor);
        mImageBeauty.setColorFilter(mDeactivatedColor);
        mImageGallery.setColorFilter(mDeactivatedColor);
        mImageBg.setColorFilter(mDeactivatedColor);

        mTextSuits.setTextColor(mDeactivatedColor);
        mTextStyles.setTextColor(mDeactivatedColor);
        mTextBeauty.setTextColor(mDeactivatedColor);
        mTextGallery.setTextColor(mDeactivatedColor);
        mTextBg.setTextColor(mDeactivatedColor);

        switch (position){
            case 1:
                mImageSuits.setColorFilter(mActivatedColor);
                mTextSuits.setTextColor(mActivatedColor);
                break;
            case 2:
                mImageStyles.setColorFilter(mActivatedColor);
                mTextStyles.setTextColor(mActivatedColor);
                break;
            case 3:
                mImageBeauty.setColorFilter(mActivatedColor);
                mTextBeauty.setTextColor(mActivatedColor);
                break;
            case 4:
                mImageGallery.setColorFilter(mActivatedColor);
                mTextGallery.setTextColor(mActivatedColor);
                break;
            case 5:
                mImageBg.setColorFilter(mActivatedColor);
                mTextBg.setTextColor(mActivatedColor);
                break;
        }
    }

    /**
     * Rejects any path whose last three characters are "gif" in any case, then decodes the whole
     * file to confirm it is readable. A path shorter than three characters makes substring throw,
     * and the picker callback catches that.
     */
    private boolean isImageSupported(String path)
    {
        if(path.substring(path.length() - 3).equalsIgnoreCase("gif"))
            return false;
        return BitmapFactory.decodeFile(path) != null;
    }

    /**
     * Sticker borders are hidden first so they do not appear in the capture. The drawing cache of
     * fl_save is read and handed to SaveBitmapTask, and the callback opens BackgroundsActivity
     * with the saved path and finishes this screen.
     */
    private void openBackgroundsActivity()
    {
        try {
            for (int i = 0; i < mFlStickers.getChildCount(); i++) {
                NewStickerView gstcView = (NewStickerView) mFlStickers.getChildAt(i);
                gstcView.setBorderVisibility(false);
            }
            RelativeLayout fl_save = findViewById(R.id.fl_save);
            fl_save.setDrawingCacheEnabled(true);
            mSaveBitmapTask = new SaveBitmapTask(this, filePath -> {
                startActivity(new Intent(EditingActivity.this, BackgroundsActivity.class)
                        .putExtra("android.intent.extra.IMAGE_PATH", filePath));
                finish();
            });
            // The cache is read before setDrawingCacheEnabled(false) on the next line, because
            // disabling it releases the cache.
            mSaveBitmapTask.execute(Bitmap.createBitmap(fl_save.getDrawingCache()));
            fl_save.setDrawingCacheEnabled(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is built every time, so its highlighted item (mPosition) starts back at -1.
     */
    private void setAdapterForRvCategory(int position) {
        if (mRvCategoryAdapter != null)
        {
            mRvCategoryAdapter = null;
        }
        mRvCategoryAdapter = new RvCategoryAdapter(mArrCategoryImages[position], mArrCategoryNames[position],
                position);
        mRvCategory.setAdapter(mRvCategoryAdapter);
    }

    /**
     * Group 3 marks the jewellery list. RvCategoryAdapter then reads sub-items from mArrJewellery
     * instead of mArrSubCategoryImages.
     */
    private void setAdapterForJewellery() {
        if (mRvCategoryAdapter != null)
        {
            mRvCategoryAdapter = null;
        }
        mRvCategoryAdapter = new RvCategoryAdapter(mArrJewelleryImages, mArrJewelleryNames,
                3);
        mRvCategory.setAdapter(mRvCategoryAdapter);
    }

    /**
     * Shows the grid over the category list. isSuitsMode is true only for group 0, which makes
     * grid taps decode the resource directly and prefix the type with "Suit_".
     */
    private void setAdapterForRvSubCategory(int position, int subPosition, boolean isSuitsMode, String stickerType) {
        mFlRvCategoryHide.setVisibility(View.VISIBLE);
        if (mRvSubCategoryAdapter != null)
        {
            mRvSubCategoryAdapter = null;
        }
        mRvSubCategoryAdapter = new RvSubCategoryAdapter(mArrSubCategoryImages[position][subPosition],isSuitsMode,
                stickerType,false,null);
        mRvSubCategory.setAdapter(mRvSubCategoryAdapter);
    }

    /**
     * Jewellery rows are never in suits mode, so a tap loads the sticker through Picasso, and the
     * kind name (for example "Earring") becomes the sticker key.
     */
    private void setAdapterForJewelRvSubCategory(int position, String stickerType) {
        mFlRvCategoryHide.setVisibility(View.VISIBLE);
        if (mRvSubCategoryAdapter != null)
        {
            mRvSubCategoryAdapter = null;
        }
        mRvSubCategoryAdapter = new  RvSubCategoryAdapter(mArrJewellery[position],false,
                stickerType,false,null);
        mRvSubCategory.setAdapter(mRvSubCategoryAdapter);
    }

    /**
     * Opens the background panel and closes the sticker controls. When the category list is
     * non-empty, it also fetches the first category's images, because RvBgCategoryAdapter
     * highlights position 0 from the start.
     */
    private void setAdapterForRvBgCategory() {
        if(mRl_soption.getVisibility() == View.VISIBLE)
        {
            mRl_soption.setVisibility(View.GONE);
        }
        ll_stickerbar.setVisibility(View.GONE);
        mLlBg.setVisibility(View.VISIBLE);

        if (mRvBgCategoryAdapter != null)
        {
            mRvBgCategoryAdapter = null;
        }
        if(mListBgCategory != null)
        {
            if(mListBgCategory.size() > 0) {
                mRvBgCategoryAdapter = new EditingActivity.RvBgCategoryAdapter();
                mRvBgCategory.setAdapter(mRvBgCategoryAdapter);
                // The refcode is parsed as an int, and that int becomes the request code, which
                // parseJson routes to the sub-category parser.
                getJsonObject(Integer.parseInt(mListBgCategory.get(0).getRefcode()));
                progressbackgrounds.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The chosen path travels as IMAGE_PATH, and the cropped result returns under
     * REQUEST_CODE_FREE_CROP_ACTIVITY.
     */
    private void openFreeCropActivity(String path) {
        startActivityForResult(new Intent(EditingActivity.this, FreeCropActivity.class)
                .putExtra("android.intent.extra.IMAGE_PATH", path), REQUEST_CODE_FREE_CROP_ACTIVITY);
    }

    /**
     * Adds a picked image to the sticker layer, or updates an existing sticker. Any type starting
     * with "Suit_" collapses to the single key "Suit", so all suits, bundled or from the server,
     * share one sticker slot. If a sticker with the same key (ignoring case) exists, "Jewellery",
     * "Lashes" and "Lens" still get a new view, so they can stack. Every other type swaps the
     * bitmap of the existing view in place. The call also switches to sticker mode (mActiveLayer 1) and
     * removes the main image's touch listener.
     */
    @SuppressLint("CutPasteId")
    private void addSticker(Bitmap bitmap, @NonNull String stickerType) {
        ll_stickerbar.setVisibility(View.GONE);

        mTvActive.setImageResource(R.drawable.ic_sticker);
        mImageMain.setOnTouchListener(null);
        mActiveLayer = 1;
        // For example, "Suit_Western" and plain "Suit_" both become "Suit", so they share one key.
        if (stickerType.startsWith("Suit_")){
            stickerType = "Suit";
        }
        boolean isStickerSingleMode = false;
        boolean isStickerAlreadyUsed = false;
        int stickerId = 0;
        // The search stops at the first matching child, so when several stickers share a key, the
        // one with the lowest index is the one reused.
        if(mFlStickers.getChildCount() > 0)
        {
            try {
                for(int i=0;i<mFlStickers.getChildCount();i++)
                {
                    NewStickerView gstcView = (NewStickerView) mFlStickers.getChildAt(i);
                    // A child with no key throws here. The catch ends the whole search, and the
                    // sticker is treated as new.
                    if(gstcView.getKeyValue().equalsIgnoreCase(stickerType))
                    {
                        isStickerAlreadyUsed = true;
                        stickerId = i;
                        break;
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        if(isStickerAlreadyUsed)
        {
            // These types may be added several times; all others replace the existing sticker
            switch (stickerType) {
                case "Jewellery":
                case "Lashes":
                case "Lens":
                    isStickerSingleMode = false;
                    break;

                default:
                    isStickerSingleMode = true;
                    break;
            }
        }

        if(isStickerSingleMode)
        {
            // Reuses the existing view, so its position and size stay and only the bitmap changes.
            // makeStickerEnable then selects it.
            NewStickerView gstcView = (NewStickerView) mFlStickers.getChildAt(stickerId);
            gstcView.setBitmap(bitmap, stickerType);
            makeStickerEnable(gstcView);
        }
        else
        {
            // A new sticker's selection listener only acts while mActiveLayer is 1. When the image is
            // active, touching a sticker neither selects it nor moves mMode to 1.
            NewStickerView newSticker = new NewStickerView(getInstance());
            newSticker.setBitmap(bitmap, stickerType);
            // Runs when a sticker reports itself through the listener, and makes that sticker the
            // selected one with its own alpha and rotation on the bars.
            newSticker.setListener(view -> {

        if (mActiveLayer == 1) {
            mMode = 1;
            findViewById(R.id.ll_spaint).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_sdelete).setVisibility(View.VISIBLE);
            ll_stickerbar.setVisibility(View.VISIBLE);


            for (int i = 0; i < mFlStickers.getChildCount(); i++) {
                NewStickerView gstcView = (NewStickerView) mFlStickers.getChildAt(i);
                gstcView.setBorderVisibility(false);
            }

            view.setBorderVisibility(true);
            EditingActivity.this.mStickerView = view;
            mSbStickerOpacity.setCurProcess(view.getBitmapAlpha());
            mSbRotation.setCurProcess(EditingActivity.this.mStickerView.getRotationOfView());

            if (mRl_soption.getVisibility() == View.GONE) {
                mRl_soption.setVisibility(View.VISIBLE);
            }
            if (mRvPaint.getVisibility() == View.GONE) {
                mRvPaint.setVisibility(View.GONE);
            }
        }

            });




            // Borders are cleared before the new view is added, so only the new sticker ends up
            // outlined.
            for(int i=0;i<mFlStickers.getChildCount();i++)
            {
                NewStickerView gstcView = (NewStickerView) mFlStickers.getChildAt(i);
                gstcView.setBorderVisibility(false);
            }

            newSticker.setKeyValue(stickerType);
            // New stickers start at alpha 240, and the opacity bar is set to match so the next
            // drag starts from that value.
            newSticker.setBitmapAlpha(240);
            mSbStickerOpacity.setCurProcess(newSticker.getBitmapAlpha());


            // Added as the last child, so it is drawn on top and is the one the delete handler
            // selects after another sticker is removed.
            mFlStickers.addView(newSticker);
            EditingActivity.this.mStickerView = newSticker;

            if (mRl_soption.getVisibility() == View.GONE) {
                mRl_soption.setVisibility(View.VISIBLE);
            }
            if (mRvPaint.getVisibility() == View.GONE) {
                mRvPaint.setVisibility(View.GONE);
            }
            Log.e("vis","visited");
            // mActiveLayer was set to 1 at the top of this method, so this call always selects the
            // new sticker.
            makeStickerEnable(newSticker);
        }
    }

    /**
     * Makes gstcView the only bordered sticker and the target of the controls. It does nothing
     * while the image is active (mActiveLayer 0).
     */
    private void makeStickerEnable(NewStickerView gstcView) {
        try{
            // With the image layer active nothing changes, and an existing sticker whose bitmap
            // was just swapped stays unselected.
            if(mActiveLayer==1)
            {
                mMode = 1;
                findViewById(R.id.ll_spaint).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_sdelete).setVisibility(View.VISIBLE);
                ll_stickerbar.setVisibility(View.VISIBLE);

                for(int i=0;i<mFlStickers.getChildCount();i++)
                {
                    NewStickerView child = (NewStickerView) mFlStickers.getChildAt(i);
                    child.setBorderVisibility(false);
                }

                gstcView.setBorderVisibility(true);
                mStickerView = gstcView;
                mSbStickerOpacity.setCurProcess(gstcView.getBitmapAlpha());
                mSbRotation.setCurProcess(mStickerView.getRotationOfView());

                if(mRl_soption.getVisibility() == View.GONE)
                {
                    mRl_soption.setVisibility(View.VISIBLE);
                }
                if(mRvPaint.getVisibility() == View.GONE)
                {
                    mRvPaint.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The branch compares the item text with "Gallery", so renaming that item would make it fall
     * through to dismiss.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder;
        CharSequence[] items;
        builder=new AlertDialog.Builder(this);
        items = new CharSequence[] {"Gallery", "Cancel"};
        builder.setTitle("Add Photo!");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(
                items,
                (dialog, item) -> {
                    if (items[item].equals("Gallery"))
                    {
                        openGallery();
                    }
                    else
                    {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Runs only when some app can handle ACTION_IMAGE_CAPTURE. If the file cannot be created, no
     * capture starts. The provider authority is the package name plus ".provider".
     */
    private void openCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File image = null;
            try {
                image = createImageFile();
            } catch (IOException ex) {
                // No file, no capture
            }
            if (image != null) {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", image);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, REQUEST_CODE_OPEN_CAMERA);
            }
        }
    }

    /**
     * The file name is built from a timestamp, and createTempFile adds a unique suffix, so two
     * captures in the same second do not collide. The path is stored for the result handler.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        mImageFilePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * True only when every listed permission is granted; an empty array gives true.
     */
    private boolean isPermissionsGranted(String[] permissions) {
        for (String permission : permissions)
        {
            if (ActivityCompat.checkSelfPermission(EditingActivity.this, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    private void requestForPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(EditingActivity.this, permissions, requestCode);
    }

    /**
     * The config is rebuilt on every launch, and that also reinstalls the picker's custom
     * components.
     */
    private void openGallery() {
        imagePickerLauncher.launch(createConfig());
    }

    /**
     * Wraps the launcher from createLauncher together with a supplier of this activity as the
     * context for ImagePickerLauncher.
     */
    private ImagePickerLauncher registerImagePicker(ImagePickerCallback callback) {
        return new ImagePickerLauncher(() -> this, createLauncher(callback));
    }

    private ImagePickerConfig createConfig() {
        // Replaces the picker's internal components on the shared INSTANCE holder before each
        // launch, so this setting is global to the picker library.
        ImagePickerComponentsHolder.INSTANCE.setInternalComponent(new CustomImagePickerComponents(this,
                true));
        ImagePickerConfig config = new ImagePickerConfig();
        // mode: ImagePickerMode.SINGLE -> SINGLE MODE, ImagePickerMode.MULTIPLE -> Multi mode
        config.setMode(ImagePickerMode.SINGLE);
        // set your language
        config.setLanguage("in");
        // set your theme
        config.setTheme(R.style.AppTheme);
        // set whether pick action or camera action should return immediate result or not
        config.setReturnMode(ReturnMode.ALL);
        // folder mode
        config.setFolderMode(true);
        // include video
        config.setIncludeVideo(false);
        // only video
        config.setOnlyVideo(false);
        // White arrows on the picker's toolbar.
        config.setArrowColor(Color.WHITE);
        // set folder title
        config.setFolderTitle("Folder");
        // set image title
        config.setImageTitle("Tap to select");
        // set done button text
        config.setDoneButtonText("DONE");
        // The done button is always shown, even before anything is selected.
        config.setShowDoneButtonAlways(true);
        // limit item selection count
        config.setLimit(8);
        // set whether camera option shows in image pick or not
        config.setShowCamera(false);
        // set where image will be stored
        // note: ensure app has all needed permissions to edit this folder
        config.setSavePath(new ImagePickerSavePath(Environment.getExternalStorageDirectory().getPath(),
                false));
        return config;
    }

    /**
     * Turns any activity result, including a cancelled one, into a list. A null list becomes an
     * empty list, so the callback always runs and clears mPickedImages.
     */
    private ActivityResultLauncher<Intent> createLauncher(ImagePickerCallback callback) {
        return registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    List<Image> images = ImagePicker.INSTANCE.getImages(result.getData());
                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    callback.onImagesSelected(images);
                }
        );
    }

    /**
     * The refcode is echoed back in onFetched, and that is what parseJson routes on. A fetch error
     * is logged and hides the progress bar.
     */
    private void getJsonObject(int refCode)
    {
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int refcode) {
                // Routes on the refcode echoed back by GetJsonObject rather than the captured
                // refCode.
                parseJson(jsonObject, refcode);
                Log.e("loaded", "" + refcode);
            }

            @Override
            public void onError(String errorMessage) {
                // The error handler logs the refCode this request was made with, because no
                // refcode comes back with the error.
                Log.e("failed", "" + refCode);
                progressbackgrounds.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A category result is only stored, and its list is built later when the user opens the panel.
     * Any other refcode is parsed as a background grid, which replaces the adapter and hides the
     * progress view.
     */
    private void parseJson(JSONObject jsonObject, int refcode)
    {
        if(refcode == REFERENCE_CODE_BG_CATEGORY)
        {
            new ParseNewBgCategory(jsonObject, new ParseNewBgCategory.OnJsonParsingListener() {
                @Override
                public void onFinished(List<BgCategoryPojo> listBgCategory) {
                    Log.e("loaded", "" + refcode);
                    // Stored even when empty. showServerBackgrounds and setAdapterForRvBgCategory
                    // both require a size above zero before acting.
                    mListBgCategory = listBgCategory;
                }

                @Override
                public void onFailed(String string) {
                    Log.e("failed", "" + refcode);
                    progressbackgrounds.setVisibility(View.GONE);
                }
            });
        }
        else
        {
            new ParseNewBgSubCategory(jsonObject, new ParseNewBgSubCategory.OnJsonParsingListener() {
                @Override
                public void onFinished(List<BgSubCategoryPojo> listBgSubCategory) {
                    mListBgSubCategory = listBgSubCategory;
                    if (mListBgSubCategory != null) {
                        if (mListBgSubCategory.size() > 0) {
                            if (mRvBgSubCategoryAdapter != null) {
                                mRvBgSubCategoryAdapter = null;
                            }
                            mRvBgSubCategoryAdapter = new RvBgSubCategoryAdapter(mListBgSubCategory);

                            // A fresh two-column layout manager is set with each new adapter.
                            mRvBgSubCategory.setLayoutManager(new GridLayoutManager(getInstance(), 2));
                            mRvBgSubCategory.setAdapter(mRvBgSubCategoryAdapter);
                            mRvBgSubCategoryAdapter.notifyDataSetChanged();
                        }
                        Log.e("size", String.valueOf(mListBgSubCategory.size()));
                    }
                    // Hidden for empty and null lists too, so the spinner never stays up after a
                    // parse.
                    progressbackgrounds.setVisibility(View.GONE);

                    Log.e("finished", "" + refcode);
                }

                @Override
                public void onFailed(String string) {
                    Log.e("failed", "" + refcode);
                    progressbackgrounds.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadMoreSuits() {
        // Only a non-empty list changes the UI. On an empty or null result, nothing visible
        // happens.
        new LoadSuits(1527, null, arrayList -> {
            if (arrayList != null && !arrayList.isEmpty())
            {
                mListSuits = arrayList;
                ll_stickerbar.setVisibility(View.GONE);
                mRvPaint.setVisibility(View.GONE);
                mRl_soption.setVisibility(View.GONE);
                mImageBack.setVisibility(View.GONE);
                mFlRvCategoryHide.setVisibility(View.VISIBLE);
                if (mRvSubCategoryAdapter != null)
                {
                    mRvSubCategoryAdapter = null;
                }
                // Server mode ignores the image array, so null is passed. The type "Suit_" makes
                // each pick collapse to the single suit key in addSticker.
                mRvSubCategoryAdapter = new RvSubCategoryAdapter(null,
                        false, "Suit_",true ,mListSuits);
                mRvSubCategory.setAdapter(mRvSubCategoryAdapter);
            }
        });
    }

    private void loadBgSubCategory(int refcode) {
        // Shown before the request goes out. The sub-category parse or any error path hides it
        // again.
        progressbackgrounds.setVisibility(View.VISIBLE);
        getJsonObject(refcode);
    }

    /**
     * Returns the activity from inside anonymous classes and lambdas that live in the adapters,
     * where "this" would name the inner object.
     */
    private EditingActivity getInstance() {
        return this;
    }

    public class RvPaintAdapter extends RecyclerView.Adapter<RvPaintAdapter.ViewHolder> {
        /**
         * -1 means no colour is marked. A click stores the adapter position and rebinds every row.
         */
        int pos = -1;

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_paint, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.civPaint.setImageResource(mArrPaintColor[position]);
            // The stored position is the one at click time, and notifyDataSetChanged rebinds every
            // row. Other rows show their colour again, and the marked row loads a tick image in
            // place of its colour.
            holder.civPaint.setOnClickListener(v -> {
                pos = holder.getAdapterPosition();
                notifyDataSetChanged();
            });
            if (pos == position) {
                Picasso.get().load(R.drawable.icon_effect_tick_transperent).into(holder.civPaint);
            }
        }

        @Override
        public int getItemCount() {
            return mArrPaintColor.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final CircleImageView civPaint;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                civPaint = itemView.findViewById(R.id.civ_paint);
            }
        }
    }

    private class RvCategoryAdapter extends RecyclerView.Adapter<EditingActivity.RvCategoryAdapter.ViewHolder> {
        private final int[] mArrImages;
        private final String[] mArrNames;
        private final int mArrPosition;
        /**
         * Index of the highlighted category, -1 until one is tapped. Each new adapter resets it,
         * because setAdapterFor* always builds a fresh instance.
         */
        private int mPosition = -1;

        private RvCategoryAdapter(int[] arrImages, String[] arrNames, int arrPosition) {
            this.mArrImages = arrImages;
            this.mArrNames = arrNames;
            this.mArrPosition = arrPosition;
        }

        @Override
        public EditingActivity.RvCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new EditingActivity.RvCategoryAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_category, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EditingActivity.RvCategoryAdapter.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            Picasso.get().load(mArrImages[position]).into(viewHolder.mImage);

            viewHolder.mText.setText(mArrNames[position]);
            viewHolder.mLl.setOnClickListener(v -> {
                // getAdapterPosition is -1 while the holder is detached or being updated, and such
                // taps are ignored.
                if(viewHolder.getAdapterPosition() >= 0) {
                    // Only position 0 of group 0 ("More") loads server suits. In other groups
                    // position 0 is an ordinary category.
                    if (viewHolder.getAdapterPosition() == 0 && mArrPosition == 0) {
                        if (isNetworkAvailable()) {
                            loadMoreSuits();
                        } else {
                            showToast("please enable internet for more Suits!");
                        }
                    } else {

                        // Matched by name, so "Jewellery" swaps this list for the jewellery kinds
                        // instead of opening a grid.
                        if(mArrNames[position].equals("Jewellery"))
                        {
                            mImageBack.setVisibility(View.VISIBLE);
                            mRvCategory.setVisibility(View.VISIBLE);
                            mFlRvCategoryHide.setVisibility(View.GONE);
                            setAdapterForJewellery();
                        }
                        else {
                            // Group 3 is the jewellery kind list built by setAdapterForJewellery.
                            // It indexes mArrJewellery instead of mArrSubCategoryImages.
                            if(mArrPosition==3)
                            {
                                ll_stickerbar.setVisibility(View.GONE);
                                mRvPaint.setVisibility(View.GONE);
                                mRl_soption.setVisibility(View.GONE);
                                mImageBack.setVisibility(View.GONE);
                                setAdapterForJewelRvSubCategory(viewHolder.getAdapterPosition(),mArrNames[position]);
                                mPosition = viewHolder.getAdapterPosition();
                                notifyDataSetChanged();
                            }else {
                                ll_stickerbar.setVisibility(View.GONE);
                                mRvPaint.setVisibility(View.GONE);
                                mRl_soption.setVisibility(View.GONE);
                                mImageBack.setVisibility(View.GONE);
                                // For example, "Western" on the suits tab opens
                                // mArrSubCategoryImages[0][2] in suits mode with type "Western",
                                // which becomes "Suit_Western" and then "Suit" in addSticker.
                                setAdapterForRvSubCategory(mArrPosition,viewHolder.getAdapterPosition(), mArrPosition == 0,mArrNames[position]);
                                mPosition = viewHolder.getAdapterPosition();
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
            // Rebinding after notifyDataSetChanged moves the highlight colour to mPosition.
            viewHolder.mText.setTextColor(mPosition == position ? getResources().getColor(R.color.selected_color) :
                    getResources().getColor(R.color.white));
        }

        @Override
        public int getItemCount() {
            return mArrImages.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final RelativeLayout mLl;
            private final ImageView mImage;
            private final TextView mText;

            ViewHolder(View itemView) {
                super(itemView);
                mLl = itemView.findViewById(R.id.ll);
                mImage = itemView.findViewById(R.id.image);
                mText = itemView.findViewById(R.id.text);
                // The items share the display width equally. On a 1080-pixel screen, the 7 suits
                // get 154 pixels each, the 5 styles 216, and the 6 jewellery kinds 180.
                mLl.setLayoutParams(new ViewGroup.LayoutParams(mDisplayWidth / mArrImages.length
                        , ViewGroup.LayoutParams.MATCH_PARENT));
                // Only the jewellery kind list has six entries, so the smaller text size applies
                // to it alone.
                if (mArrImages.length == 6) {
                    mText.setTextSize(10);
                }
            }
        }
    }

    /**
     * Sticker image grid backed either by a resource array or, in server mode, by mSuitsList.
     * Exactly one of the two is used, chosen by mIsServerMode.
     */
    private class RvSubCategoryAdapter extends RecyclerView.Adapter<RvSubCategoryAdapter.ViewHolder> {
        private final int[] mArrImages;
        private final boolean mIsSuitsMode;
        private String stickerType;
        private boolean mIsServerMode;
        private ArrayList<SuitsPojo> mSuitsList;

        private RvSubCategoryAdapter(int[] arrImages, boolean isSuitsMode, String stickerType, boolean isServerMode, ArrayList<SuitsPojo> suitsList) {
            this.mArrImages = arrImages;
            this.mIsSuitsMode = isSuitsMode;
            this.stickerType = stickerType;
            this.mIsServerMode = isServerMode;
            this.mSuitsList = suitsList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cells are plain ImageViews built in code. The 100-pixel height set here is replaced
            // in the ViewHolder by a third of the display height.
            ImageView imgView = new ImageView(getInstance());

            imgView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new EditingActivity.RvSubCategoryAdapter.ViewHolder(imgView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            if(mIsServerMode){
                // Thumbnails are resized to half the screen width by a third of its height. The
                // placeholder spinner shows until the image arrives.
                Picasso.get().load(mSuitsList.get(position).getImage())
                        .placeholder(R.drawable.progspin_white)
                        .resize(mDisplayWidth / 2, mDisplayHeight / 3)
                        .into(holder.mImage);

                holder.mImage.setOnClickListener(v -> {
                    mFlRvCategoryHide.setVisibility(View.GONE);
                    mImageBack.setVisibility(View.VISIBLE);
                    // The full image is loaded again on tap into the kept mStickerTarget. A failed
                    // load does nothing, so no sticker is added.
                    Picasso.get().load(mSuitsList.get(position).getImage())
                            .into(mStickerTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                    addSticker(bitmap, stickerType);
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            });
                });
            }else {
                // In suits mode the thumbnail is resized like server suits. Other stickers load at
                // their own size.
                if (mIsSuitsMode) {
                    Picasso.get().load(mArrImages[position])
                            .resize(mDisplayWidth / 2, mDisplayHeight / 3)
                            .into(holder.mImage);

                } else {
                    Picasso.get().load(mArrImages[position])
                            .into(holder.mImage);
                }

                holder.mImage.setOnClickListener(v -> {
                    mFlRvCategoryHide.setVisibility(View.GONE);
                    mImageBack.setVisibility(View.VISIBLE);
                    if (mIsSuitsMode) {
                        // Suits are decoded straight from resources, so the sticker appears at
                        // once. The "Suit_" prefix sends it to the single suit slot.
                        addSticker(BitmapFactory.decodeResource(getResources(), mArrImages[holder.getAdapterPosition()]),
                                "Suit_"+stickerType);
                    } else {
                        // Other stickers load through Picasso and reach addSticker only on
                        // success; a failure adds nothing.
                        Picasso.get().load(mArrImages[holder.getAdapterPosition()])
                                .into(mStickerTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                        addSticker(bitmap, stickerType);
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                });
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reads whichever source mIsServerMode picks, so that source must not be null.
            if(mIsServerMode){
                return mSuitsList.size();
            }else {
                return mArrImages.length;
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImage;

            ViewHolder(View itemView) {
                super(itemView);
                mImage = (ImageView)itemView;
                // Each cell is a third of the display tall; a 1920-pixel display gives 640.
                mImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        mDisplayHeight/3));
            }
        }
    }

    private class RvBottomAdapter extends RecyclerView.Adapter<EditingActivity.RvBottomAdapter.ViewHolder> {
        private final int[] mArrImages;
        /**
         * Height-to-width ratio of the bottom thumbnails. Width is height divided by it.
         */
        private final float mAr;

        RvBottomAdapter(int[] arrImages) {
            this.mArrImages = arrImages;
            this.mAr = 1.3888888f;
        }

        @NonNull
        @Override
        public EditingActivity.RvBottomAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EditingActivity.RvBottomAdapter.ViewHolder(new ImageView(getInstance()));
        }

        @Override
        public void onBindViewHolder(@NonNull EditingActivity.RvBottomAdapter.ViewHolder holder, final int position) {
            // Resized to 10 pixels under the action bar height. At 168 pixels this gives (int)(158
            // / 1.3888888) = 113 wide by 158 tall.
            Picasso.get().load(mArrImages[position]).resize((int)((getActionBarHeight() - 10)
                            / mAr), getActionBarHeight() - 10)
                    .into(holder.mImage);
            holder.mImage.setOnClickListener(v -> {
                // Position 0 opens the server backgrounds, position 1 clears the background, and
                // every later position decodes its resource and sets it as the background.
                if (holder.getAdapterPosition() == 0) {
                    showServerBackgrounds();
                } else if (holder.getAdapterPosition() == 1) {
                    mImageBackground.setBackground(null);
                } else {
                    mImageBackground.setBackground(new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getResources(), mArrImages[holder.getAdapterPosition()])));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mArrImages.length;
        }

        /**
         * Does nothing while categories are null or empty, for example before the start-up fetch
         * returns. Only a missing network gives feedback.
         */
        private void showServerBackgrounds() {
            if(isNetworkAvailable())
            {
                if(mListBgCategory != null) {
                    if (mListBgCategory.size() > 0) {
                        setAdapterForRvBgCategory();
                    }
                }
            }
            else
            {
                showToast("please enable internet for more backgrounds");
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImage;

            ViewHolder(View itemView) {
                super(itemView);
                mImage = (ImageView) itemView;
                // Holder size is the full action bar height by its ratio width: 168 tall gives
                // (int)(168 / 1.3888888) = 120 wide.
                mImage.setLayoutParams(new ViewGroup.LayoutParams((int) (getActionBarHeight() / mAr),
                        getActionBarHeight()));
                // 5 pixels of padding on each side leaves room around the 10-pixel-smaller image.
                mImage.setPadding(5, 5, 5, 5);
            }
        }
    }

    private class RvBgCategoryAdapter extends RecyclerView.Adapter<RvBgCategoryAdapter.ViewHolder>
    {
        /**
         * Starts at 0 to match the first category, whose grid setAdapterForRvBgCategory fetches
         * when it opens.
         */
        private int pos=0;
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_new_bg_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            holder.mTextName.setText(mListBgCategory.get(position).getName());

            holder.mTextName.setOnClickListener(v -> {
                try {
                    if (isNetworkAvailable()) {
                        // Fetches the tapped category's grid using its refcode as both the request
                        // code and the parse route. A non-numeric refcode throws, and the catch
                        // logs it.
                        loadBgSubCategory(Integer.parseInt(mListBgCategory.get(holder.getAdapterPosition()).getRefcode()));
                    } else {
                        showToast("Please enable internet...");
                    }
                    // The highlight moves even when offline and no fetch went out.
                    pos = holder.getAdapterPosition();

                    notifyDataSetChanged();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The selected category is green and the others white.
            holder.mTextName.setTextColor(pos==position?mColorGreen:mColorWhite);
        }

        @Override
        public int getItemCount() {
            return mListBgCategory.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView mTextName;

            ViewHolder(View itemView) {
                super(itemView);
                mTextName = itemView.findViewById(R.id.text_name);
            }
        }
    }

    private class RvBgSubCategoryAdapter extends RecyclerView.Adapter<RvBgSubCategoryAdapter.ViewHolder>
    {
        private final List<BgSubCategoryPojo> mList;

        RvBgSubCategoryAdapter(List<BgSubCategoryPojo> list)
        {
            this.mList = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_new_bg_sub_category,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            Picasso.get().load(mList.get(position).getImage())
                    .placeholder(R.drawable.image_place_holder)
                    .into(holder.mImage);

            holder.mImage.setOnClickListener(v -> {
                try {
                    // The full image loads into the kept mBgTarget and becomes the background once
                    // it arrives. A failed load leaves the current background.
                    Picasso.get().load(mList.get(holder.getAdapterPosition()).getImage())
                            .into(mBgTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                    mImageBackground.setBackground(new BitmapDrawable(getResources(), bitmap));
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            });
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The panel closes at once, without waiting for the image load to finish.
                mLlBg.setVisibility(View.GONE);
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImage;

            public ViewHolder(View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.image);
                // Sized from itemWidth and itemHeight measured in onCreate, with a 5-pixel margin
                // on each side.
                FrameLayout.LayoutParams flParams
                        = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                flParams.setMargins(5, 5, 5, 5);
                mImage.setLayoutParams(flParams);
            }
        }
    }
}
