/*
 * Drives FiltersActivity under Robolectric on a 120x90 PNG filled with one colour, tapping rows of
 * the rv_filters tool list by adapter position and reading the saved result from the static
 * FinalView.sharebitmap. setUp writes the photo to the cache folder and passes its path as the
 * "path" extra; tests that need an untouched screen call setUp again instead of resetting state.
 * The private helpers form one path: slide picks a slider tool and moves its bar, save taps the
 * SAVE tool, and clickTool drains the main looper before and after each tap. FinalView is then
 * built from the intent FiltersActivity started, to check what it shows, writes and shares.
 */
package com.telrania.bridally.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.R;
import com.telrania.bridally.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/**
 * The filters screen and the final screen it saves to.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest {

    /**
     * Opaque fill colour of the test photo; its red, green and blue channels (0x40, 0x80, 0xC0)
     * are the baselines the slider assertions compare against.
     */
    private static final int PHOTO = 0xFF4080C0;
    /**
     * Adapter position in rv_filters of the tool that saves; save() taps it and then reads
     * FinalView.sharebitmap.
     */
    private static final int SAVE = 5;

    /**
     * Replaced on every setUp call, so a test that calls setUp again drops the earlier screen and
     * its slider state.
     */
    private FiltersActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpProviders();
        File photo = TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 120, 90, PHOTO);
        // setup() runs the activity through create, start and resume, so the tool list is laid out
        // and its view holders exist before clickTool looks them up.
        mActivity = Robolectric.buildActivity(FiltersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class).putExtra("path", photo.getPath())).setup().get();
    }

    @Test
    public void eachSliderChangesTheSavedImageAsItsNameSays() throws Exception {
        // Brightness 70: each channel of the centre pixel must rise above the photo's own value,
        // here 0x40, 0x80 and 0xC0.
        int brighter = centre(slide(0, R.id.sb_brightness, 70));
        assertTrue(Color.red(brighter) > 0x40 && Color.green(brighter) > 0x80 && Color.blue(brighter) > 0xC0);

        // A new activity makes the contrast check start from the untouched photo, not the
        // brightened one.
        setUp();
        // Full contrast pushes red, the lowest channel, below 0x40 while blue stays above 0xC0,
        // spreading the channels apart.
        int stronger = centre(slide(1, R.id.sb_contrast, 100));
        assertTrue(Color.red(stronger) < 0x40 && Color.blue(stronger) > 0xC0);

        setUp();
        // Saturation 0 must give a grey pixel, with all three channels equal.
        int grey = centre(slide(2, R.id.sb_saturation, 0));
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));

        setUp();
        // Vignette darkens only the edges: the centre keeps PHOTO exactly while the corner's blue
        // drops from 0xC0 to under 0x60.
        Bitmap vignette = slide(3, R.id.sb_vignette, 100);
        assertEquals(PHOTO, centre(vignette));
        assertTrue(Color.blue(vignette.getPixel(0, 0)) < 0x60);
    }

    @Test
    public void anEffectChangesTheImageAndNoneLeavesIt() throws Exception {
        // Tool 4 opens the effects list; saving straight after opening it must already give a
        // changed centre pixel.
        clickTool(4);
        assertNotEquals(PHOTO, centre(save()));

        setUp();
        clickTool(4);
        RecyclerView effects = mActivity.findViewById(R.id.rv_effects);
        // Row 0 of rv_effects must bring the photo back unchanged; idle lets the click's posted
        // work finish before saving.
        effects.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemeffect).performClick();
        idle();
        assertEquals(PHOTO, centre(save()));
    }

    @Test
    public void saveOpensFinalViewWhichShowsTheImageWritesItAndSharesTheFile() {
        // Saving starts FinalView and finishes this activity; Robolectric only records the started
        // intent, so FinalView is built from it by hand.
        Bitmap saved = slide(2, R.id.sb_saturation, 0);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(FinalView.class.getName(), next.getComponent().getClassName());
        assertTrue(mActivity.isFinishing());

        FinalView finalView = Robolectric.buildActivity(FinalView.class, next).setup().get();
        // The bitmap FinalView displays must match the one that was saved.
        Bitmap shown = ((BitmapDrawable) ((ImageView) finalView.findViewById(R.id.image_final)).getDrawable()).getBitmap();
        assertEquals(centre(saved), centre(shown));
        // The file write finishes later, so the test polls for the toast; its text after "Saved to
        // " is the written file's path, which is decoded and compared.
        assertTrue(TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to "), 5000));
        File file = new File(ShadowToast.getTextOfLatestToast().substring("Saved to ".length()));
        assertEquals(centre(saved), centre(BitmapFactory.decodeFile(file.getPath())));

        // FileProvider keeps the roots it first read in a static map, which here still points at an
        // earlier test's temporary folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does, and
        // EXTRA_STREAM holds a content URI for the saved file under the app's FileProvider
        // authority.
        finalView.findViewById(R.id.btn_share).performClick();
        Intent send = shadowOf(finalView).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.telrania.bridally.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(file.getName()));
    }

    @Test
    public void finalViewWithNoImageSaysItCannotSave() {
        // Clearing both statics makes FinalView start with no image; the first toast reports the
        // failed save, and share then refuses with a wait message.
        FinalView.bitmapInformation(null);
        FinalView.sharebitmap = null;
        FinalView finalView = Robolectric.buildActivity(FinalView.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> "Unable to save the image".equals(ShadowToast.getTextOfLatestToast()), 5000));
        finalView.findViewById(R.id.btn_share).performClick();
        assertEquals("Please wait, the image is not saved yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeExiting() {
        // Back shows a confirm dialog; the negative button must only dismiss it, while the
        // positive one finishes the activity.
        mActivity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!dialog.isShowing() && !mActivity.isFinishing());

        mActivity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mActivity.isFinishing());
    }

    /** Picks a slider tool, moves its bar and saves. */
    private Bitmap slide(int tool, int seekBarId, int progress) {
        clickTool(tool);
        ((SeekBar) mActivity.findViewById(seekBarId)).setProgress(progress);
        return save();
    }

    private Bitmap save() {
        // Returns the static field the save tap sets; FinalView itself is not created here.
        clickTool(SAVE);
        return FinalView.sharebitmap;
    }

    private void clickTool(int position) {
        // Idling first flushes earlier posted work so the holder at that position exists; idling
        // after runs what the click posted.
        idle();
        RecyclerView tools = mActivity.findViewById(R.id.rv_filters);
        tools.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Middle pixel; for the 120x90 photo that is (60, 45), away from the edges that vignette
     * darkens.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
