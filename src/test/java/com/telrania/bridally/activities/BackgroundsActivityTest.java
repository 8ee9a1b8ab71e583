/*
 * Exercises BackgroundsActivity under Robolectric, opened on a 160 by 160 single-colour PNG that
 * setUp writes. The tests reach the screen only through taps: tool scrolls a list to a position
 * and clicks it, and click runs the main looper afterwards so posted work finishes. Downloads are
 * awaited with TestSupport.waitFor, which keeps the looper running while other threads work.
 * Results are checked through views' visibility, toasts, files under external storage, and pixels
 * from the image view, from stickerPixels' rendering of the text layer, or from the saved bitmap.
 */
package com.telrania.bridally.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.TextSticker.StickerView;
import com.TextSticker.TextSticker;
import com.flask.colorpicker.ColorPickerView;
import com.telrania.bridally.R;
import com.telrania.bridally.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The backgrounds screen: effects, overlays and stickers from the content service, text stickers
 * and save.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundsActivityTest {

    /**
     * Pixels are compared with this exact value, so a filter counts as applied as soon as one
     * pixel differs.
     */
    private static final int PHOTO = 0xFF2060A0;

    /**
     * Both fields are set afresh by setUp before each test.
     */
    private BackgroundsActivity mActivity;
    private StickerView mStickerView;

    @Before
    public void setUp() throws Exception {
        TestSupport.startContentServer();
        // Without these the manifest's providers are never created, and Picasso.get() has no
        // context.
        TestSupport.setUpProviders();
        // The same temp file name is overwritten by each test.
        File photo = TestSupport.writePng(new File(System.getProperty("java.io.tmpdir"), "bg_photo.png"), 160, 160, PHOTO);
        // The activity reads the photo path from this extra.
        Intent intent = new Intent().putExtra("android.intent.extra.IMAGE_PATH", photo.getPath());
        mActivity = Robolectric.buildActivity(BackgroundsActivity.class, intent).setup().get();
        mStickerView = mActivity.findViewById(R.id.sv_main);
        // Lets work the activity posted while starting finish before any test looks at the screen.
        idle();
    }

    /**
     * Pixel (5, 5) of the image view's bitmap tells whether an effect was baked into the bitmap
     * itself.
     */
    @Test
    public void photoFillsTheWidthAndEffectsDoneBakesTheFilterIn() {
        int width = mActivity.getResources().getDisplayMetrics().widthPixels;
        // The save frame takes the full screen width.
        assertEquals(width, mActivity.findViewById(R.id.fl_save).getWidth());
        assertEquals(PHOTO, photoPixel());

        // Position 0 of the main tool list opens the effects panel and hides the tool list.
        tool(R.id.rv_main_category, 0);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_effect).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.rv_main_category).getVisibility());
        click(mActivity.findViewById(R.id.image_effects_done));

        // The bitmap pixel changed, so done wrote the filter into the bitmap.
        assertNotEquals(PHOTO, photoPixel());
        assertEquals(View.GONE, mActivity.findViewById(R.id.ll_effect).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.rv_main_category).getVisibility());
    }

    @Test
    public void anUndecodableFileOpensTheScreenWithTheToast() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "bg_not_a_photo.png");
        // Plain text under a .png name cannot be decoded as an image.
        java.nio.file.Files.write(file.toPath(), "not an image".getBytes());
        Robolectric.buildActivity(BackgroundsActivity.class,
                new Intent().putExtra("android.intent.extra.IMAGE_PATH", file.getPath())).setup();
        assertEquals("unable to load image...", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Covers the overlay flow: a first tap on a category's image downloads the package, and a
     * second tap places a sticker. Offline, the category is read back from disk, and saving
     * produces a bitmap that holds the photo, the sticker and the text.
     */
    @Test
    public void overlaysDownloadThenComeFromDiskAndSaveShowsPhotoStickerAndText() {
        RecyclerView grid = openPicker(1);
        click(grid.findViewHolderForAdapterPosition(0).itemView);
        // Two items and a picker that is still open mean the category's content has arrived.
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2 && picker().isShowing(), 20000));
        // The first tap on an undownloaded image fetches the package into its folder.
        click(itemImage(grid, 0));
        File folder = new File(Environment.getExternalStorageDirectory(), ".PixelOverlays/bridal_hearts");
        // Waiting for the second file and for images decoded from disk shows that the whole
        // package is stored.
        assertTrue(TestSupport.waitFor(() -> new File(folder, "overlay_hearts_2.png").exists() && diskItems(grid), 20000));
        assertTrue(new File(folder, "overlay_hearts_1.png").exists());

        // Now that the files are on disk, the tap places a sticker on the photo.
        click(itemImage(grid, 0));
        FrameLayout stickers = mActivity.findViewById(R.id.flSticker);
        assertEquals(1, stickers.getChildCount());
        int placed = ((BitmapDrawable) ((ImageView) stickers.getChildAt(0)).getDrawable()).getBitmap().getPixel(1, 1);
        // The placed bitmap's pixel (1, 1) must be one of the two values accepted here.
        assertTrue(placed == 0xFFFF0000 || placed == 0xFFFF8080);

        // Offline, the category now comes from its folder.
        openPicker(1);
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(grid.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(TestSupport.waitFor(() -> diskItems(grid), 20000));
        click(itemImage(grid, 1));
        assertEquals(2, stickers.getChildCount());
        // The second placed sticker is child 1, and sPosition names it.
        assertEquals(1, BackgroundsActivity.sPosition);
        // The newest sticker's delete control removes it and points the selection at the one left.
        long now = SystemClock.uptimeMillis();
        // A down at (2, 2) falls inside the delete control's top-left square.
        stickers.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        assertEquals(1, stickers.getChildCount());
        assertEquals(0, BackgroundsActivity.sPosition);

        // Tool 3 opens the text tools, and text tool 0 adds a text sticker.
        tool(R.id.rv_main_category, 3);
        tool(R.id.rv_text, 0);
        click(mActivity.findViewById(R.id.saveemeee));
        // Saving starts FinalView and hides the tool layout.
        assertEquals(FinalView.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, mActivity.findViewById(R.id.ll_bg_hide_when_save).getVisibility());
        Bitmap result = FinalView.sharebitmap;
        int[] pixels = new int[result.getWidth() * result.getHeight()];
        result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        // Pixel 0, the top-left corner, still shows the photo.
        assertEquals(PHOTO, pixels[0]);
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == 0xFFFF0000 || p == 0xFFFF8080));
        // The text is drawn dark: some pixel has red and blue both below 0x20.
        assertTrue("text", Arrays.stream(pixels).anyMatch(p -> Color.red(p) < 0x20 && Color.blue(p) < 0x20));
        // White is the sticker border colour, so no white pixel means the controls were not drawn
        // into the saved picture.
        assertFalse("no sticker border", Arrays.stream(pixels).anyMatch(p -> p == Color.WHITE));
    }

    /**
     * Category 1 of the sticker picker downloads two files, which land under .PixelStickers.
     */
    @Test
    public void stickerCategoryDownloadsIntoPixelStickersAndPlacesOnThePhoto() {
        RecyclerView grid = openPicker(2);
        click(grid.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2 && picker().isShowing(), 20000));
        click(itemImage(grid, 0));
        File folder = new File(Environment.getExternalStorageDirectory(), ".PixelStickers/bridal_jewels");
        assertTrue(TestSupport.waitFor(() -> diskItems(grid), 20000));
        assertEquals(2, folder.list().length);

        click(itemImage(grid, 0));
        assertEquals(1, ((FrameLayout) mActivity.findViewById(R.id.flSticker)).getChildCount());
    }

    @Test
    public void offlineOverlaysShowTheInternetToast() {
        // Going offline before tool 1 opens makes the overlay tool show the toast instead of the
        // picker.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tool(R.id.rv_main_category, 1);
        assertEquals("please enable internet for more overlays", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each text tool must change the rendered text layer. Fonts and colours come from dialogs, and
     * shadow, opacity and size come from panels with seek bars.
     */
    @Test
    public void textToolsChangeTheSelectedTextSticker() {
        tool(R.id.rv_main_category, 3);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.rv_text).getVisibility());
        // Without a text sticker, tool 1 only shows a toast.
        tool(R.id.rv_text, 1);
        assertEquals("please add text ", ShadowToast.getTextOfLatestToast());

        tool(R.id.rv_text, 0);
        assertEquals("Double tap text to edit text", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello, world!", ((TextSticker) mStickerView.getCurrentSticker()).getText());

        // Tools 1 to 3 each change the rendered pixels at once.
        for (int position = 1; position <= 3; position++) {
            int[] before = stickerPixels();
            tool(R.id.rv_text, position);
            assertFalse("tool " + position, Arrays.equals(before, stickerPixels()));
        }

        int[] before = stickerPixels();
        tool(R.id.rv_text, 4);
        ListView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The font list starts with Montserrat-Regular.
        assertEquals("Montserrat-Regular", fonts.getAdapter().getItem(0));
        fonts.performItemClick(null, 0, 0);
        idle();
        assertFalse(Arrays.equals(before, stickerPixels()));

        before = stickerPixels();
        tool(R.id.rv_text, 5);
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(colors.getWindow().getDecorView());
        // With a picker 400 px wide, the cell is 50 px, and the tap below lands at (75, 375).
        float cell = picker.getWidth() / 8f;
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell * 1.5f, cell * 7.5f, 0));
        click(colors.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(Arrays.equals(before, stickerPixels()));

        // Each row holds the text tool position, its panel, its seek bar, the progress to set and
        // its OK button.
        int[][] panels = {{7, R.id.ll_shadow, R.id.sb_shadow, 80, R.id.button_shadow_ok},
                {8, R.id.ll_opacity, R.id.sb_opacity, 100, R.id.button_opacity_ok},
                {6, R.id.ll_size, R.id.sb_size, 60, R.id.button_size_ok}};
        for (int[] panel : panels) {
            tool(R.id.rv_text, panel[0]);
            assertEquals(View.VISIBLE, mActivity.findViewById(panel[1]).getVisibility());
            // While a panel shows, the text tool list is hidden.
            assertEquals(View.GONE, mActivity.findViewById(R.id.rv_text).getVisibility());
            before = stickerPixels();
            ((SeekBar) mActivity.findViewById(panel[2])).setProgress(panel[3]);
            assertFalse("panel " + panel[0], Arrays.equals(before, stickerPixels()));
            click(mActivity.findViewById(panel[4]));
            // OK brings the tool list back.
            assertEquals(View.VISIBLE, mActivity.findViewById(R.id.rv_text).getVisibility());
        }
    }

    @Test
    public void doubleTapEditsTheTextAndEmptyInputLeavesIt() {
        tool(R.id.rv_main_category, 3);
        tool(R.id.rv_text, 0);
        TextSticker sticker = (TextSticker) mStickerView.getCurrentSticker();

        // An empty entry leaves the text as it was.
        doubleTapAndEnter("");
        assertEquals("Hello, world!", sticker.getText());
        doubleTapAndEnter("Bride");
        assertEquals("Bride", sticker.getText());
    }

    private void doubleTapAndEnter(String text) {
        // Taps at the centre of the sticker view, where the newly added text sticker is expected.
        float x = mStickerView.getWidth() / 2f, y = mStickerView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int tap = 0; tap < 2; tap++) {
            // Two taps 100 ms apart, each held for 20 ms, so they count as a double tap.
            long time = now + tap * 100;
            mStickerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            mStickerView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText editText = dialog.findViewById(R.id.dialogEditText);
        // The edit dialog opens prefilled with the sticker's current text.
        assertEquals(((TextSticker) mStickerView.getCurrentSticker()).getText(), editText.getText().toString());
        editText.setText(text);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Opens the overlay (1) or sticker (2) picker once its categories have arrived. */
    private RecyclerView openPicker(int tool) {
        // The categories load in the background, so the tool is tapped again on each try until the
        // dialog's grid shows both categories or 20 s pass.
        assertTrue(TestSupport.waitFor(() -> {
            tool(R.id.rv_main_category, tool);
            return pickerGrid().getAdapter().getItemCount() == 2;
        }, 20000));
        return pickerGrid();
    }

    private Dialog picker() {
        // Returns the shown dialog that holds the overlay grid, or null when none is open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.rv_overlays) != null) {
                return dialog;
            }
        }
        return null;
    }

    private RecyclerView pickerGrid() {
        return picker().findViewById(R.id.rv_overlays);
    }

    /** True once the grid shows the package's two images read from disk. */
    private boolean diskItems(RecyclerView grid) {
        // The holder is null until row 1 is laid out; a BitmapDrawable in its image marks content
        // decoded from disk.
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(1);
        return grid.getAdapter().getItemCount() == 2 && holder != null
                && ((ImageView) holder.itemView.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable
                && picker().isShowing();
    }

    private View itemImage(RecyclerView grid, int position) {
        // Runs the looper first so that the grid has bound the holder for the position.
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
    }

    private void tool(int list, int position) {
        RecyclerView rv = mActivity.findViewById(list);
        // Scrolling first makes the holder exist, because findViewHolderForAdapterPosition returns
        // null for rows that are not laid out.
        rv.scrollToPosition(position);
        idle();
        click(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    private int photoPixel() {
        return ((BitmapDrawable) ((ImageView) mActivity.findViewById(R.id.image_bg_main_image)).getDrawable())
                .getBitmap().getPixel(5, 5);
    }

    private int[] stickerPixels() {
        idle();
        // Renders the sticker view into a fresh bitmap so that two calls can be compared pixel for
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(mStickerView.getWidth(), mStickerView.getHeight(), Bitmap.Config.ARGB_8888);
        mStickerView.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static ColorPickerView find(View view) {
        // Depth-first in child order; returns the first ColorPickerView found, or null.
        if (view instanceof ColorPickerView) {
            return (ColorPickerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorPickerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(View view) {
        // Idling after the click lets dialogs, toasts and other posted work appear before the next
        // check.
        view.performClick();
        idle();
    }

    private static void idle() {
        // Runs the tasks that are due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
