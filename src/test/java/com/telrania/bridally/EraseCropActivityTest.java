/*
 * Drives EraseCropActivity with a 40 by 160 sticker bitmap handed in through its static setter. It
 * erases with a simulated swipe and presses done. It then checks the result intent and both output
 * bitmaps pixel by pixel.
 */
package com.telrania.bridally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Erase crop from a handed-in bitmap (the path way runs in PreviewActivityTest's chain). */
@RunWith(RobolectricTestRunner.class)
public class EraseCropActivityTest {

    /**
     * The assertions compare pixels against this exact value, so any change to an untouched pixel
     * fails the test.
     */
    private static final int COLOR = 0xFF40A040;

    @Test
    public void strokeClearsOnlyTouchedPixelsOfAHandedInStickerAndEchoesStickerMode() {
        // Tall and narrow, so the middle row, 80, lies far from the top and bottom rows checked
        // later.
        Bitmap sticker = Bitmap.createBitmap(40, 160, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(COLOR);
        // Must run before the activity is built, because the intent carries only the mode flag and
        // not the bitmap.
        EraseCropActivity.bitmapinformation(sticker);
        EraseCropActivity activity = Robolectric.buildActivity(EraseCropActivity.class,
                new Intent().putExtra("isStickerMode", true)).setup().get();

        // A swipe from the view's left edge to its centre, across the middle row.
        View view = activity.findViewById(R.id.erase_view);
        // Touch positions are derived from the laid-out size, so the test waits up to 3 s for
        // layout.
        assertTrue(TestSupport.waitFor(() -> view.getWidth() > 0, 3000));
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, view.getWidth() / 4f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
        activity.findViewById(R.id.image_done).performClick();
        // Finishing may follow background work, so the test waits up to 5 s.
        assertTrue(TestSupport.waitFor(activity::isFinishing, 5000));

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("isStickerMode", false));
        Bitmap saved = BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("android.intent.extra.IMAGE_PATH"));
        // The saved file and the static finalbitmap must both keep the sticker's 40 by 160 size.
        for (Bitmap b : new Bitmap[]{saved, EraseCropActivity.finalbitmap}) {
            assertEquals(40, b.getWidth());
            assertEquals(160, b.getHeight());
            // Touched: the left half of the middle row; untouched: top, bottom and right.
            assertEquals(0, b.getPixel(5, 80) >>> 24);
            // x 5 and x 15 lie in the left half (0 to 19) of the 40 px row; >>> 24 keeps only the
            // alpha byte, and 0 means the pixel was erased.
            assertEquals(0, b.getPixel(15, 80) >>> 24);
            // Row 0, row 159 and x 38 lie outside the swipe and must keep the exact colour.
            assertEquals(COLOR, b.getPixel(10, 0));
            assertEquals(COLOR, b.getPixel(10, 159));
            assertEquals(COLOR, b.getPixel(38, 80));
        }
    }
}
