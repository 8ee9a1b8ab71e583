/*
 * Drives the beauty screen under Robolectric by handing it a photo through the static
 * sBeautyBitmap field, then clicking its tabs, drawing strokes or moving its seek bar, and reading
 * pixels back from the BeautyView or, after Done, from that same static field. Strokes come from
 * the shared stroke helper in StickerPaintActivityTest. Slider filters are completed with release,
 * which waits for the loading view to hide. The difference helper scores how far a filtered bitmap
 * has moved from the one first shown. The last test covers the hand-off from the editing screen
 * and the result coming back to it.
 */
package com.telrania.bridally.activities;

import static com.telrania.bridally.activities.StickerPaintActivityTest.assertBlend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.R;
import com.telrania.bridally.TestSupport;
import com.telrania.bridally.view.BeautyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BeautyActivityTest {

    private static final int GREY = Color.rgb(120, 120, 120);

    /**
     * The photo must be placed in the static field before the activity is built, because that
     * field is what the screen edits and where Done leaves its result; idling the main looper
     * afterwards runs the work queued during setup.
     */
    private BeautyActivity start(Bitmap photo) {
        BeautyActivity.sBeautyBitmap = photo;
        BeautyActivity activity = Robolectric.buildActivity(BeautyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A 200×100 ARGB bitmap of one colour, so every unstroked pixel still reads that colour after
     * the screen fits it.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Strokes down the middle column; points off the photo are dropped. */
    private static void strokeMiddleColumn(View view) {
        // The array starts with a point at the view's centre, then one point every 10 px down the
        // same column from y = 10; a height of 1005 gives 100 points after the centre, the last at
        // y = 1000, because height / 10 rounds down.
        float x = view.getWidth() / 2f;
        float[] xy = new float[2 + 2 * (view.getHeight() / 10)];
        xy[0] = x;
        xy[1] = view.getHeight() / 2f;
        for (int i = 2; i < xy.length; i += 2) {
            xy[i] = x;
            xy[i + 1] = (i / 2) * 10;
        }
        StickerPaintActivityTest.stroke(view, xy);
    }

    private static int middle(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * The first stroke uses the colour the screen starts with. After switching to the hair colour
     * tab and tapping the swatch at adapter position 3, the Done result is expected to be grey
     * blended with that swatch, not with the first colour, and the screen finishes with RESULT_OK.
     */
    @Test
    public void strokesShowInPickedColourAndDoneReturnsThem() {
        BeautyActivity activity = start(solid(GREY));
        BeautyView view = activity.findViewById(R.id.beauty_view);
        strokeMiddleColumn(view);
        assertBlend(GREY, R.color.bf1, 122, middle(view.getBitmap()));

        activity.findViewById(R.id.ll_hair_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(R.id.rv_beauty);
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.civ_paint).performClick();
        strokeMiddleColumn(view);
        activity.findViewById(R.id.image_beauty_done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertBlend(GREY, R.color.hc3, 122, middle(BeautyActivity.sBeautyBitmap));
    }

    /**
     * With nothing drawn, Remove only shows a toast; once a stroke exists it turns the brush into
     * an eraser, so stroking the same column brings back the exact grey.
     */
    @Test
    public void removeNeedsAStrokeThenErasesIt() {
        BeautyActivity activity = start(solid(GREY));
        BeautyView view = activity.findViewById(R.id.beauty_view);
        activity.findViewById(R.id.ll_remove).performClick();
        assertEquals("Plz Draw First!", ShadowToast.getTextOfLatestToast());

        strokeMiddleColumn(view);
        assertNotEquals(GREY, middle(view.getBitmap()));
        activity.findViewById(R.id.ll_remove).performClick();
        strokeMiddleColumn(view);
        assertEquals(GREY, middle(view.getBitmap()));
    }

    /**
     * A 180×200 photo is scaled to the full screen width with its shape kept: a width of 360 must
     * give 360 × 200 / 180 = 400 in height, within one pixel for rounding.
     */
    @Test
    public void portraitPhotoWiderThanTheScreenKeepsItsProportions() {
        BeautyActivity activity = start(Bitmap.createBitmap(180, 200, Bitmap.Config.ARGB_8888));
        Bitmap shown = ((BeautyView) activity.findViewById(R.id.beauty_view)).getBitmap();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        assertEquals(shown.getWidth() * 200 / 180f, shown.getHeight(), 1);
    }

    /**
     * Whitening after a stroke means the eraser must paint back the whitened photo rather than the
     * plain grey; pixel (2, 2) lies far from the stroked column, so it gives the plain whitened
     * colour.
     */
    @Test
    public void removeAfterWhiteningPaintsBackTheWhitenedPhoto() {
        BeautyActivity activity = start(solid(GREY));
        BeautyView view = activity.findViewById(R.id.beauty_view);
        strokeMiddleColumn(view);
        activity.findViewById(R.id.whitningbtn).performClick();
        int whitened = release(activity, 10).getPixel(2, 2);
        assertNotEquals(GREY, whitened);

        activity.findViewById(R.id.ll_remove).performClick();
        strokeMiddleColumn(view);
        assertEquals(whitened, middle(view.getBitmap()));
        // A new result in erase mode shows in place.
        Bitmap again = release(activity, 10);
        assertEquals(whitened, again.getPixel(2, again.getHeight() - 3));
    }

    /**
     * Two pointers with ids 0 and 1, both at y = 100 and at the given x values; the other obtain
     * arguments zero the times, meta and button state, device, edges, source and flags, and set
     * both precisions to 1.
     */
    private static MotionEvent twoFingers(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[1].x = x1;
        coords[0].y = coords[1].y = 100;
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * In zoom mode a one-finger drag from (100, 100) to (150, 120) moves the view by (50, 20). Two
     * fingers at x = 100 and 200 are 100 apart, and spreading them to 50 and 250 makes the gap
     * 200, so the scale becomes 2. After switching to the foundation tab, a drag leaves the
     * translation at 50.
     */
    @Test
    public void zoomDragsAndScalesOnlyInZoomMode() {
        BeautyActivity activity = start(solid(GREY));
        View view = activity.findViewById(R.id.beauty_view);
        activity.findViewById(R.id.ll_zoom).performClick();
        StickerPaintActivityTest.stroke(view, 100, 100, 150, 120);
        assertEquals(50f, view.getTranslationX(), 0.01f);
        assertEquals(20f, view.getTranslationY(), 0.01f);

        // Pointer index 1 is packed into the action's upper bits, marking the second finger as the
        // one that went down.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 50, 250));
        assertEquals(2f, view.getScaleX(), 0.01f);

        activity.findViewById(R.id.ll_foundation).performClick();
        StickerPaintActivityTest.stroke(view, 100, 100, 300, 300);
        assertEquals(50f, view.getTranslationX(), 0.01f);
    }

    /** Mean per pixel of the summed red, green and blue differences. */
    private static double difference(Bitmap a, Bitmap b) {
        // Loops over a's size, so b must be at least that large; each pixel adds 0 to 765, e.g.
        // two pixels with one off by 10 per channel give 30 / 2 = 15.
        long sum = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return sum / (double) (a.getWidth() * a.getHeight());
    }

    /**
     * setProgress reports only a progress change, so onStopTrackingTouch is called directly to
     * start the filter as a finger lift would; the filter then has up to 20 seconds to hide the
     * loading view, or the assertion fails.
     */
    private static Bitmap release(BeautyActivity activity, int progress) {
        SeekBar bar = activity.findViewById(R.id.beutybar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        View loading = activity.findViewById(R.id.loadbaritem);
        assertTrue(TestSupport.waitFor(() -> loading.getVisibility() == View.GONE, 20000));
        return ((BeautyView) activity.findViewById(R.id.beauty_view)).getBitmap();
    }

    /**
     * The seeded random makes the noise repeatable: each value is 60 or 190 plus -20 to 20.
     * Blemish at 900 must move the photo further than at 200, and the red step across the centre
     * must stay above 90. Original must restore the first bitmap exactly and hide the bar, and
     * whitening at 18 must move the photo further than at 2.
     */
    @Test
    public void blemishAndWhiteningFollowTheBarAndOriginalUndoesThem() {
        // Noisy dark and light halves: smoothing calms the noise but keeps the edge.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                int v = (x < 100 ? 60 : 190) + random.nextInt(41) - 20;
                photo.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        BeautyActivity activity = start(photo);
        BeautyView view = activity.findViewById(R.id.beauty_view);
        Bitmap original = view.getBitmap();

        activity.findViewById(R.id.blemishbtn).performClick();
        double low = difference(original, release(activity, 200));
        Bitmap smooth = release(activity, 900);
        assertTrue(low > 0 && difference(original, smooth) > low);
        int w = smooth.getWidth(), h = smooth.getHeight();
        assertTrue(Color.red(smooth.getPixel(w / 2 + 3, h / 2)) - Color.red(smooth.getPixel(w / 2 - 4, h / 2)) > 90);

        activity.findViewById(R.id.original).performClick();
        assertEquals(0, difference(original, view.getBitmap()), 0);
        assertEquals(View.GONE, activity.findViewById(R.id.beutybar).getVisibility());

        activity.findViewById(R.id.whitningbtn).performClick();
        double little = difference(original, release(activity, 2));
        assertTrue(little > 0 && difference(original, release(activity, 18)) > little);
    }

    /**
     * The editing screen puts its photo in the static field before starting the beauty screen for
     * a result; on RESULT_OK with no data, its main image shows the very bitmap instance the field
     * then holds.
     */
    @Test
    public void editingSendsPhotoAndShowsBeautyResult() throws Exception {
        File photo = TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"),
                60, 80, GREY);
        EditingActivity editing = Robolectric.buildActivity(EditingActivity.class,
                new Intent().putExtra("android.intent.extra.IMAGE_PATH", photo.getPath())).setup().get();
        editing.findViewById(R.id.ll_beauty).performClick();
        Intent sent = shadowOf(editing).getNextStartedActivityForResult().intent;
        assertEquals(BeautyActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(GREY, BeautyActivity.sBeautyBitmap.getPixel(5, 5));

        BeautyActivity.sBeautyBitmap = solid(Color.BLUE);
        shadowOf(editing).receiveResult(sent, Activity.RESULT_OK, null);
        ImageView main = editing.findViewById(R.id.image_main);
        assertSame(BeautyActivity.sBeautyBitmap, ((BitmapDrawable) main.getDrawable()).getBitmap());
    }
}
