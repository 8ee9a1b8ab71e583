/*
 * Exercises the editing screen under Robolectric, starting each test from a 100×100 photo and a
 * default suit sticker built fresh in setUp. The helpers handle the polling these screens need:
 * tap and pick wait for list items and sticker counts, shows searches the window for a status
 * text, and started takes the next launched screen and checks its class. Round-trip tests feed
 * results back through the shadow activity, passing bitmaps either in static fields or as PNG
 * paths under the intent extra. Lists that come from the server read from the test content server.
 */
package com.telrania.bridally.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telrania.bridally.EraseCropActivity;
import com.telrania.bridally.R;
import com.telrania.bridally.TestSupport;
import com.telrania.bridally.view.NewStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The editing screen: suits, styles, sticker controls, image mode, round trips, backgrounds, done. */
@RunWith(RobolectricTestRunner.class)
public class EditingActivityTest {

    /**
     * Extra key that gives the screen its photo path, and that carries file paths to and from the
     * child screens in the round-trip tests.
     */
    private static final String EXTRA_PATH = "android.intent.extra.IMAGE_PATH";
    /**
     * Colour of the opening photo; the Done and beauty tests read it back from the saved or
     * handed-over bitmap.
     */
    private static final int PHOTO = 0xFF20A060;
    private EditingActivity mActivity;
    private ShadowActivity mShadow;
    /**
     * Holds one NewStickerView per sticker; its child count is how the tests tell replacing from
     * stacking.
     */
    private FrameLayout mStickers;

    /**
     * Server and providers are prepared before setup() runs the activity's create, start and
     * resume, and each test starts with a single sticker, the default suit.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startContentServer();
        TestSupport.setUpProviders();
        mActivity = Robolectric.buildActivity(EditingActivity.class, new Intent().putExtra(EXTRA_PATH,
                png("photo.png", PHOTO).getPath())).setup().get();
        mShadow = shadowOf(mActivity);
        mStickers = mActivity.findViewById(R.id.fl_stickers);
    }

    private static File png(String name, int color) throws Exception {
        return TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), 100, 100, color);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    /** Taps item pos of the list once it is laid out; sub is the id of the tapped view in the item, or 0. */
    private void tap(int rvId, int pos, int sub) {
        // The holder may not exist until the list has loaded and laid out, so a missing one fails
        // the assertion after 5 seconds rather than throwing later.
        RecyclerView rv = mActivity.findViewById(rvId);
        assertTrue(TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null, 5000));
        View item = rv.findViewHolderForAdapterPosition(pos).itemView;
        (sub == 0 ? item : item.findViewById(sub)).performClick();
    }

    /** Picks item sub of category cat in the open suits or styles bar and waits for count stickers. */
    private void pick(int cat, int sub, int count) {
        // count is the total number of stickers expected after the pick: a replacing pick passes
        // the current count, a stacking pick one more.
        tap(R.id.rv_category, cat, 0);
        tap(R.id.rv_sub_category, sub, 0);
        assertTrue(TestSupport.waitFor(() -> mStickers.getChildCount() == count, 5000));
    }

    private NewStickerView sticker(int i) {
        return (NewStickerView) mStickers.getChildAt(i);
    }

    /**
     * A down and an up at one point with no move in between.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Sets opacity to 64 (a quarter turn) and rotation to 180 (half a turn) on the two round bars. */
    private void turnBars() {
        click(R.id.showseekll);
        View opacity = mActivity.findViewById(R.id.sb_sticker_opacity);
        View rotation = mActivity.findViewById(R.id.sb_rotation);
        // Touch points are worked out from the bars' sizes, so the bars must be laid out first;
        // without sizes the touches would all land at the top-left corner.
        assertTrue(TestSupport.waitFor(() -> rotation.getWidth() > 0, 5000));
        touch(opacity, opacity.getWidth(), opacity.getHeight() / 2f);
        touch(rotation, rotation.getWidth() / 2f, rotation.getHeight());
    }

    /**
     * A one-finger drag by (dx, dy) on the editing area, from point (x, y) of the default 200×300
     * suit, fitted and centred.
     */
    private void dragFromSuit(float x, float y, float dx, float dy) {
        // With a 400×900 container, fit = min(2, 3) = 2, so the suit is drawn 400×600 and 150 px
        // down, and suit point (10, 10) maps to (20, 170).
        float fit = Math.min(mStickers.getWidth() / 200f, mStickers.getHeight() / 300f);
        float fromX = (mStickers.getWidth() - 200 * fit) / 2 + x * fit, fromY = (mStickers.getHeight() - 300 * fit) / 2 + y * fit;
        StickerPaintActivityTest.stroke(mActivity.findViewById(R.id.fl_save), fromX, fromY, fromX + dx, fromY + dy);
    }

    /**
     * Polls for up to 3 seconds, walking the whole window tree depth-first for a TextView whose
     * text matches exactly.
     */
    private boolean shows(String text) {
        return TestSupport.waitFor(() -> find(mActivity.getWindow().getDecorView(), text), 3000);
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Takes the next started intent off the queue, so each call checks a new launch; it fails if
     * none comes within 5 seconds or if the class differs.
     */
    private Intent started(Class<?> cls) {
        assertTrue(TestSupport.waitFor(() -> mShadow.peekNextStartedActivity() != null, 5000));
        Intent intent = mShadow.getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Bitmap drawable(int id) {
        return ((BitmapDrawable) ((ImageView) mActivity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static Bitmap res(int id) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * False while the background is null or not a bitmap, so polling callers keep waiting until
     * the downloaded image is set.
     */
    private boolean backgroundIs(int color) {
        return mActivity.findViewById(R.id.image_background).getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) mActivity.findViewById(R.id.image_background).getBackground()).getBitmap()
                .getPixel(1, 1) == color;
    }

    /**
     * Item 2 of suit category 1 replaces the default suit's bitmap with the bundled one, and the
     * count stays at one.
     */
    @Test
    public void suitFromCategoryReplacesDefaultSuit() {
        assertEquals(1, mStickers.getChildCount());
        click(R.id.ll_suits);
        pick(1, 2, 1);
        assertEquals("Suit", sticker(0).getKeyValue());
        assertTrue(sticker(0).getBitmap().sameAs(res(R.drawable.image_suits_indian_03)));
    }

    /**
     * Suit category 0 lists suits from the server; once its grid shows two items, the second is
     * tapped, and its served image must reach the existing sticker, checked at pixel (45, 60).
     */
    @Test
    public void moreListsServerSuitsAndOneReplacesTheSuit() {
        click(R.id.ll_suits);
        tap(R.id.rv_category, 0, 0);
        RecyclerView grid = mActivity.findViewById(R.id.rv_sub_category);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2, 10000));
        tap(R.id.rv_sub_category, 1, 0);
        // Picasso keeps targets weakly: the suit still arrives after a collection.
        System.gc();
        assertTrue(TestSupport.waitFor(() -> sticker(0).getBitmap().getPixel(45, 60) == 0xFF2980B9, 10000));
        assertEquals(1, mStickers.getChildCount());
    }

    /**
     * Two picks each in categories 0 and 4 leave the count unchanged, so each replaces the sticker
     * of its kind, while picks in categories 2 and 3 add one sticker each. After category 1 of the
     * bar is tapped, two more picks stack as the eighth and ninth stickers.
     */
    @Test
    public void hairAndLipsReplaceTheirKindWhileJewelleryLashesAndLensStack() {
        click(R.id.ll_styles);
        pick(0, 0, 2);
        pick(0, 1, 2);
        assertTrue(TestSupport.waitFor(() -> sticker(1).getBitmap().sameAs(res(R.drawable.image_hairy_02)), 5000));
        pick(4, 0, 3);
        pick(4, 1, 3);
        pick(2, 0, 4);
        pick(2, 1, 5);
        pick(3, 0, 6);
        pick(3, 1, 7);
        tap(R.id.rv_category, 1, 0);
        pick(0, 0, 8);
        pick(1, 0, 9);
        assertEquals("NeckLace", sticker(7).getKeyValue());
        assertEquals("Earring", sticker(8).getKeyValue());
    }

    /**
     * The suit starts selected, so the bars act on it. A red 30×30 bitmap with one blue top-left
     * pixel shows the flip is horizontal, since blue moves to (29, 0). Delete first removes the
     * newly added style, then the suit; with no stickers left, the screen drops to image mode and
     * the mode switch only shows a toast.
     */
    @Test
    public void barsChangeTheSelectedStickerAndFlipAndDeleteAct() {
        NewStickerView suit = sticker(0);
        turnBars();
        assertEquals(64, suit.getBitmapAlpha());
        assertEquals(180, suit.getRotationOfView());

        Bitmap half = solid(0xFFFF0000);
        half.setPixel(0, 0, 0xFF0000FF);
        suit.setBitmap(half, "Suit");
        click(R.id.ll_sflip);
        assertEquals(0xFF0000FF, suit.getBitmap().getPixel(29, 0));

        click(R.id.ll_styles);
        pick(4, 0, 2);
        click(R.id.ll_sdelete);
        assertEquals(1, mStickers.getChildCount());
        click(R.id.ll_sdelete);
        assertEquals(0, mStickers.getChildCount());
        assertTrue(shows("Image Is Active!"));
        click(R.id.tvActive);
        assertEquals("No Sticker Added!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * In image mode, a drag from suit point (10, 10) moves the photo by exactly (30, 20) and
     * leaves the suit's rendering unchanged. The bars then set the photo's alpha and rotation
     * while the sticker keeps alpha 240, and flip installs a new bitmap object. Back in sticker
     * mode, a drag from (100, 200) changes the suit's rendering while the photo keeps its offset.
     */
    @Test
    public void imageModeTakesTheBarsFlipAndDragAndFabTogglesBack() {
        click(R.id.tvActive);
        assertTrue(shows("Image Is Active!"));
        ImageView image = mActivity.findViewById(R.id.image_main);
        // A drag on a transparent corner of the suit moves the photo and leaves the suit.
        Bitmap suit = StickerPaintActivityTest.render(sticker(0));
        dragFromSuit(10, 10, 30, 20);
        assertEquals(30f, image.getTranslationX(), 0.01);
        assertEquals(20f, image.getTranslationY(), 0.01);
        assertTrue(StickerPaintActivityTest.render(sticker(0)).sameAs(suit));
        turnBars();
        assertEquals(64, image.getImageAlpha());
        assertEquals(180f, image.getRotation(), 0.01);
        assertEquals(240, sticker(0).getBitmapAlpha());

        Bitmap before = drawable(R.id.image_main);
        click(R.id.ll_sflip);
        assertTrue(drawable(R.id.image_main) != before);

        click(R.id.tvActive);
        assertTrue(shows("Sticker Is Active!"));
        dragFromSuit(100, 200, 30, 20);
        assertFalse(StickerPaintActivityTest.render(sticker(0)).sameAs(suit));
        assertEquals(30f, image.getTranslationX(), 0.01);
    }

    /**
     * The erase screen returns its picture in the static finalbitmap, not in the result intent.
     * With isStickerMode set, the suit takes that bitmap and keeps its key; after touching the
     * photo in image mode, a result without the flag replaces the main image instead.
     */
    @Test
    public void eraseRoundTripsForStickerAndImage() {
        click(R.id.ll_serase);
        Intent erase = started(EraseCropActivity.class);
        assertTrue(erase.getBooleanExtra("isStickerMode", false));
        EraseCropActivity.finalbitmap = solid(0xFF112233);
        mShadow.receiveResult(erase, Activity.RESULT_OK, new Intent().putExtra("isStickerMode", true));
        assertEquals(0xFF112233, sticker(0).getBitmap().getPixel(0, 0));
        assertEquals("Suit", sticker(0).getKeyValue());

        click(R.id.tvActive);
        touch(mActivity.findViewById(R.id.image_main), 5, 5);
        click(R.id.ll_serase);
        erase = started(EraseCropActivity.class);
        EraseCropActivity.finalbitmap = solid(0xFF445566);
        mShadow.receiveResult(erase, Activity.RESULT_OK, new Intent());
        assertEquals(0xFF445566, drawable(R.id.image_main).getPixel(0, 0));
    }

    /**
     * The sticker goes to the paint screen as a PNG whose decoded pixels equal its bitmap, and the
     * returned path's PNG becomes the sticker. The beauty screen gets the photo through the static
     * field, and on return the main image shows whatever that field holds.
     */
    @Test
    public void paintAndBeautyRoundTrip() throws Exception {
        click(R.id.ll_spaint);
        Intent paint = started(StickerPaintActivity.class);
        assertTrue(BitmapFactory.decodeFile(paint.getStringExtra(EXTRA_PATH)).sameAs(sticker(0).getBitmap()));
        mShadow.receiveResult(paint, Activity.RESULT_OK,
                new Intent().putExtra(EXTRA_PATH, png("painted.png", 0xFF778899).getPath()));
        assertEquals(0xFF778899, sticker(0).getBitmap().getPixel(0, 0));

        click(R.id.ll_beauty);
        Intent beauty = started(BeautyActivity.class);
        assertEquals(PHOTO, BeautyActivity.sBeautyBitmap.getPixel(0, 0));
        BeautyActivity.sBeautyBitmap = solid(0xFFAABBCC);
        mShadow.receiveResult(beauty, Activity.RESULT_OK, null);
        assertEquals(0xFFAABBCC, drawable(R.id.image_main).getPixel(0, 0));
    }

    /**
     * Choosing the dialog's first item starts a picker. The picked file's Uri is passed to the
     * free crop screen as a path, the crop's returned path goes on to the erase screen, and the
     * photo then shows the pixels of finalbitmap.
     */
    @Test
    public void galleryReplacesPhotoThroughFreeCropAndEraseCrop() throws Exception {
        click(R.id.ll_gallery);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent pick = mShadow.getNextStartedActivity();
        File picked = png("picked.png", 0xFF0000FF);
        mShadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = started(FreeCropActivity.class);
        assertEquals(picked.getPath(), crop.getStringExtra(EXTRA_PATH));
        mShadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(EXTRA_PATH, "/cropped.png"));
        Intent erase = started(EraseCropActivity.class);
        assertEquals("/cropped.png", erase.getStringExtra(EXTRA_PATH));
        EraseCropActivity.finalbitmap = solid(0xFF0000FF);
        mShadow.receiveResult(erase, Activity.RESULT_OK, new Intent().putExtra(EXTRA_PATH, "/erased.png"));
        assertEquals(0xFF0000FF, drawable(R.id.image_main).getPixel(0, 0));
    }

    /**
     * Bottom item 2 applies a bundled background, and item 1 removes it, leaving no background at
     * all. Item 0 opens the server panel, and the poll taps it again while the panel is still
     * hidden. The invalidated address is the scheme and authority of content_server_url plus the
     * image's path. A change in adapter identity is how each category load is seen to finish.
     */
    @Test
    public void backgroundsBundledNoneAndServerCategories() {
        click(R.id.ll_background);
        tap(R.id.rv_bottom, 2, 0);
        assertTrue(((BitmapDrawable) mActivity.findViewById(R.id.image_background).getBackground()).getBitmap()
                .sameAs(res(R.drawable.image_bg_bridally_01)));
        tap(R.id.rv_bottom, 1, 0);
        assertNull(mActivity.findViewById(R.id.image_background).getBackground());

        View panel = mActivity.findViewById(R.id.ll_bg);
        assertTrue(TestSupport.waitFor(() -> {
            if (panel.getVisibility() != View.VISIBLE) tap(R.id.rv_bottom, 0, 0);
            return panel.getVisibility() == View.VISIBLE;
        }, 10000));
        RecyclerView grid = mActivity.findViewById(R.id.rv_new_bg_sub_category);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null, 10000));
        // Not in Picasso's memory, the tap waits for the download, and a collection meanwhile
        // loses nothing.
        Uri server = Uri.parse(mActivity.getString(R.string.content_server_url));
        Picasso.get().invalidate(server.getScheme() + "://" + server.getAuthority() + "/files/img/edit_bg_floral_2.png");
        tap(R.id.rv_new_bg_sub_category, 1, R.id.image);
        System.gc();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(TestSupport.waitFor(() -> backgroundIs(0xFF9C27B0), 10000));

        RecyclerView.Adapter<?> first = grid.getAdapter();
        tap(R.id.rv_bottom, 0, 0);
        // Reopening the panel reloads the first category; let that land before switching.
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != first, 10000));
        RecyclerView.Adapter<?> floral = grid.getAdapter();
        tap(R.id.rv_new_bg_category, 1, 0);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != floral, 10000));
        tap(R.id.rv_new_bg_sub_category, 0, R.id.image);
        assertTrue(TestSupport.waitFor(() -> backgroundIs(0xFFFF9800), 10000));

        // A failed fetch hides the progress bar again.
        tap(R.id.rv_bottom, 0, 0);
        View progress = mActivity.findViewById(R.id.progressbackgrounds);
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.stopContentServerAtNextDownload();
        assertTrue(TestSupport.waitFor(() -> progress.getVisibility() == View.GONE, 10000));
    }

    /**
     * With no active network, the server suits category and the server backgrounds item each show
     * a toast instead of loading.
     */
    @Test
    public void offlineMoreSuitsAndServerBackgroundsAskForInternet() {
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        click(R.id.ll_suits);
        tap(R.id.rv_category, 0, 0);
        assertEquals("please enable internet for more Suits!", ShadowToast.getTextOfLatestToast());
        click(R.id.ll_background);
        tap(R.id.rv_bottom, 0, 0);
        assertEquals("please enable internet for more backgrounds", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The save frame must be laid out before Done, or there is nothing to capture. The saved PNG
     * must match a fresh drawing of the frame at its size, its left-edge pixel at mid-height must
     * show the photo colour, and the editing screen must finish.
     */
    @Test
    public void doneSavesTheCompositeAndOpensBackgrounds() {
        View save = mActivity.findViewById(R.id.fl_save);
        assertTrue(TestSupport.waitFor(() -> save.getWidth() > 0, 5000));
        click(R.id.image_done);
        Intent next = started(BackgroundsActivity.class);
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra(EXTRA_PATH));
        Bitmap shown = Bitmap.createBitmap(save.getWidth(), save.getHeight(), Bitmap.Config.ARGB_8888);
        save.draw(new Canvas(shown));
        assertTrue(saved.sameAs(shown));
        assertEquals(PHOTO, saved.getPixel(1, save.getHeight() / 2));
        assertTrue(mActivity.isFinishing());
    }
}
