/*
 * Tests the sticker paint screen and its round trip from the editing screen under Robolectric.
 * start writes a 100 x 40 grey PNG and launches the screen with its path. stroke, pickColor and
 * render send touches, pick a colour chip and snapshot the paint view; assertBlend and
 * opaqueBounds turn pixels into checks. The tests cover the saved result's crop and stroke blend,
 * single and multi colour modes with undo and redo, and painting an editing sticker twice without
 * changing its place, size or key.
 */
package com.telrania.bridally.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.R;
import com.telrania.bridally.TestSupport;
import com.telrania.bridally.view.NewStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerPaintActivityTest {

    private static final String EXTRA_PATH = "android.intent.extra.IMAGE_PATH";
    /**
     * Opaque rgb(200, 200, 200), a plain solid fill, so unpainted pixels can be compared exactly.
     */
    private static final int STICKER = Color.rgb(200, 200, 200);

    /** Starts the screen on a wide grey sticker (100×40). */
    private StickerPaintActivity start() throws Exception {
        File file = TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker.png"),
                100, 40, STICKER);
        return Robolectric.buildActivity(StickerPaintActivity.class,
                new Intent().putExtra(EXTRA_PATH, file.getPath())).setup().get();
    }

    /** Sends a one-finger stroke through the given points to the view. */
    static void stroke(View view, float... xy) {
        // Sends down at the first point, one move per further x, y pair, then up at the last pair;
        // xy needs an even length of at least two, and every event has time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** The colour a stroke of colour resource colorRes at the given alpha gives over base. */
    static void assertBlend(int base, int colorRes, int alpha, int actual) {
        int color = ContextCompat.getColor(RuntimeEnvironment.getApplication(), colorRes);
        // Each channel is expected near colour × a + base × (1 − a), within 3. For example, alpha
        // 128 gives a ≈ 0.502, so a red of 100 over a base of 200 gives about 149.8.
        float a = alpha / 255f;
        assertEquals(Color.red(color) * a + Color.red(base) * (1 - a), Color.red(actual), 3);
        assertEquals(Color.green(color) * a + Color.green(base) * (1 - a), Color.green(actual), 3);
        assertEquals(Color.blue(color) * a + Color.blue(base) * (1 - a), Color.blue(actual), 3);
    }

    private static void pickColor(StickerPaintActivity activity, int position) {
        // Runs the pending main-looper work so the RecyclerView has laid out its holders; until
        // then findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(R.id.rv_hair_colors);
        // Clicks the item's ll child, where the chip selection is expected to react.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll).performClick();
    }

    static Bitmap render(View view) {
        // Draws the view at its laid-out size into a fresh ARGB_8888 bitmap, so the pixel checks
        // see what is on screen, unsaved strokes included.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void doneReturnsPaintedStickerWithoutMarginOrBrushCircle() throws Exception {
        StickerPaintActivity activity = start();
        View paintView = activity.findViewById(R.id.sticker_paint_view);
        // The stroke runs horizontally along this row, half the view height.
        int mid = paintView.getHeight() / 2;
        pickColor(activity, 1);
        stroke(paintView, 20, mid, 160, mid);
        activity.findViewById(R.id.ll_done).performClick();

        assertTrue(TestSupport.waitFor(activity::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap result = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra(EXTRA_PATH));
        // The sticker was 100 x 40, so a width-to-height ratio of 2.5 shows the saved image gained
        // no margin.
        assertEquals(2.5f, result.getWidth() / (float) result.getHeight(), 0.05f);
        // Both opposite corners keep the plain grey, so neither stroke nor padding reached them.
        assertEquals(STICKER, result.getPixel(0, 0));
        assertEquals(STICKER, result.getPixel(result.getWidth() - 1, result.getHeight() - 1));
        // Position 1 is checked against colorCoffee, blended at alpha 128 over the grey.
        assertBlend(STICKER, R.color.colorCoffee, 128, result.getPixel(80, mid));
        // 50 px below the stroke the grey is untouched, so the stroke has a bounded width.
        assertEquals(STICKER, result.getPixel(80, mid + 50));
        // The white brush circle lay 15 px beyond the stroke's end.
        for (int x = 170; x <= 180; x++) {
            // The stroke ended at x 160, and a white circle would raise red above the grey's 200
            // somewhere in x 170 to 180.
            assertTrue(Color.red(result.getPixel(x, mid)) <= Color.red(STICKER));
        }
    }

    @Test
    public void modesUndoAndRedoRecolourStrokes() throws Exception {
        StickerPaintActivity activity = start();
        View paintView = activity.findViewById(R.id.sticker_paint_view);
        // Two rows, 30 px above and below the centre, so the two strokes are checked separately.
        int a = paintView.getHeight() / 2 - 30, b = paintView.getHeight() / 2 + 30;
        pickColor(activity, 0);
        stroke(paintView, 20, a, 300, a);
        pickColor(activity, 3);
        stroke(paintView, 20, b, 300, b);

        // In the starting mode every stroke takes the last picked colour: row a, drawn with
        // position 0, shows position 3's colorPeanut.
        assertBlend(STICKER, R.color.colorPeanut, 128, render(paintView).getPixel(80, a));
        activity.findViewById(R.id.ll_multi_mode).performClick();
        // Multi mode gives each stroke back its own colour, so row a shows colorBrown from
        // position 0.
        assertBlend(STICKER, R.color.colorBrown, 128, render(paintView).getPixel(80, a));
        assertBlend(STICKER, R.color.colorPeanut, 128, render(paintView).getPixel(80, b));

        // Undo removes the later stroke on row b and leaves row a as it was.
        activity.findViewById(R.id.ll_undo).performClick();
        assertEquals(STICKER, render(paintView).getPixel(80, b));
        assertBlend(STICKER, R.color.colorBrown, 128, render(paintView).getPixel(80, a));
        // Redo brings back row b in its own colour.
        activity.findViewById(R.id.ll_redo).performClick();
        assertBlend(STICKER, R.color.colorPeanut, 128, render(paintView).getPixel(80, b));

        activity.findViewById(R.id.ll_single_mode).performClick();
        // Back in single mode, row a again shows the last picked colour.
        assertBlend(STICKER, R.color.colorPeanut, 128, render(paintView).getPixel(80, a));
    }

    @Test
    public void editingStickerPaintedTwiceKeepsItsSizeAndKey() throws Exception {
        // The editing screen is built with no extras, and the test expects a NewStickerView as the
        // first child of fl_stickers.
        EditingActivity editing = Robolectric.buildActivity(EditingActivity.class).setup().get();
        NewStickerView sticker = (NewStickerView) ((ViewGroup) editing.findViewById(R.id.fl_stickers)).getChildAt(0);
        String key = sticker.getKeyValue();
        // The sticker's on-screen opaque box and its centre colour are taken before painting;
        // afterwards the box must match within 2 px and the centre must differ.
        Rect before = opaqueBounds(render(sticker));
        int suit = sticker.getBitmap().getPixel(sticker.getBitmap().getWidth() / 2, sticker.getBitmap().getHeight() / 2);
        for (int round = 0; round < 2; round++) {
            editing.findViewById(R.id.ll_spaint).performClick();
            // The paint screen may start later, so the test polls with peek before it takes the
            // intent.
            assertTrue(TestSupport.waitFor(() -> shadowOf(editing).peekNextStartedActivityForResult() != null, 5000));
            Intent sent = shadowOf(editing).getNextStartedActivityForResult().intent;
            assertEquals(StickerPaintActivity.class.getName(), sent.getComponent().getClassName());
            // The file sent has the same width as the sticker bitmap, so painting starts from the
            // sticker at full size.
            assertEquals(sticker.getBitmap().getWidth(), BitmapFactory.decodeFile(sent.getStringExtra(EXTRA_PATH)).getWidth());

            StickerPaintActivity paint = Robolectric.buildActivity(StickerPaintActivity.class, sent).setup().get();
            View paintView = paint.findViewById(R.id.sticker_paint_view);
            // A full-width stroke through the middle row, so the sticker's centre pixel gets
            // painted.
            stroke(paintView, 0, paintView.getHeight() / 2f, paintView.getWidth(), paintView.getHeight() / 2f);
            paint.findViewById(R.id.ll_done).performClick();
            assertTrue(TestSupport.waitFor(paint::isFinishing, 5000));
            // Feeds the paint result back to the editing screen, so the second round paints the
            // sticker already painted once.
            shadowOf(editing).receiveResult(sent, shadowOf(paint).getResultCode(), shadowOf(paint).getResultIntent());
        }
        Rect after = opaqueBounds(render(sticker));
        assertEquals(before.left, after.left, 2);
        assertEquals(before.top, after.top, 2);
        assertEquals(before.width(), after.width(), 2);
        assertEquals(before.height(), after.height(), 2);
        assertNotEquals(suit, sticker.getBitmap().getPixel(sticker.getBitmap().getWidth() / 2, sticker.getBitmap().getHeight() / 2));
        // An unchanged key shows the same sticker was updated rather than swapped for a new one.
        assertEquals(key, sticker.getKeyValue());
    }

    /** The box around a drawing's opaque pixels. */
    private static Rect opaqueBounds(Bitmap bitmap) {
        // Starts inverted (left = width, right = −1) so the first opaque pixel sets all four
        // sides. With no opaque pixel the box stays inverted; right and bottom are inclusive pixel
        // indexes.
        Rect box = new Rect(bitmap.getWidth(), bitmap.getHeight(), -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only alpha above 128 counts, so faint antialiased edges do not widen the box.
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    box.set(Math.min(box.left, x), Math.min(box.top, y), Math.max(box.right, x), Math.max(box.bottom, y));
                }
            }
        }
        return box;
    }
}
