/*
 * Drives FreeCropActivity under Robolectric on a 100x50 PNG written to the cache folder and passed
 * in the IMAGE_PATH extra. outline converts photo coordinates to view touches, assuming the photo
 * is fitted and centred in the fcv view, and complete presses crop, waits for the activity to
 * finish and decodes the file named in the result intent. shown renders the view into a bitmap and
 * samples it at a fraction of the fitted image, so rotate, flip and reset are judged by what is
 * drawn. Both helpers divide by the view size, so setUp waits until the view is laid out.
 */
package com.telrania.bridally.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.telrania.bridally.R;
import com.telrania.bridally.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Free crop on a 100x50 photo, red on the left half and blue on the right. */
@RunWith(RobolectricTestRunner.class)
public class FreeCropActivityTest {

    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
    private FreeCropActivity mActivity;
    private View mView;

    @Before
    public void setUp() throws Exception {
        Bitmap photo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(RED);
        // The right half, x = 50 to 99, is blue, so a pixel's colour tells which side of the
        // original it came from.
        for (int x = 50; x < 100; x++) for (int y = 0; y < 50; y++) photo.setPixel(x, y, BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mActivity = Robolectric.buildActivity(FreeCropActivity.class,
                new Intent().putExtra("android.intent.extra.IMAGE_PATH", file.getPath())).setup().get();
        mView = mActivity.findViewById(R.id.fcv);
        // Layout comes after setup; without a non-zero size the coordinate helpers would compute a
        // zero scale.
        assertTrue(TestSupport.waitFor(() -> mView.getWidth() > 0, 3000));
    }

    /** Traces an outline through the given photo points (x, y pairs). */
    private void outline(float... points) {
        // Fit-centre mapping: a 400x300 view gives scale min(4, 6) = 4 and offsets (0, 50), so
        // photo point (10, 10) is touched at (40, 90).
        float scale = Math.min(mView.getWidth() / 100f, mView.getHeight() / 50f);
        for (int i = 0; i < points.length; i += 2) {
            // The first pair is the down, the last the up, and the rest are moves; with a single
            // pair the down wins.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (mView.getWidth() - 100 * scale) / 2f
                    + points[i] * scale, (mView.getHeight() - 50 * scale) / 2f + points[i + 1] * scale, 0));
        }
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    /** Presses crop on a cropped image and returns the saved result. */
    private Bitmap complete() {
        click(R.id.ll_crop);
        // Saving finishes the activity only after later work completes, so the test polls up to 5
        // s.
        assertTrue(TestSupport.waitFor(mActivity::isFinishing, 5000));
        ShadowActivity shadow = shadowOf(mActivity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("android.intent.extra.IMAGE_PATH"));
    }

    /** The colour the view shows at (fx, fy), as fractions of a w x h image fitted in the view. */
    private int shown(int w, int h, float fx, float fy) {
        Bitmap screen = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(screen));
        float scale = Math.min(mView.getWidth() / (float) w, mView.getHeight() / (float) h);
        // Offsets from the view centre by (fx - 0.5) of the scaled image, so fx 0.1 lands a tenth
        // of the way in from the image's left edge.
        return screen.getPixel((int) (mView.getWidth() / 2f + (fx - 0.5f) * w * scale),
                (int) (mView.getHeight() / 2f + (fy - 0.5f) * h * scale));
    }

    @Test
    public void outlineAndCropKeepOnlyTheOutlinedPartAndReturnIt() {
        // A triangle with bounds x 10 to 90 and y 10 to 40, so the crop is about 80x30.
        outline(10, 10, 90, 10, 10, 40);
        assertEquals(View.GONE, mActivity.findViewById(R.id.image_instruction).getVisibility());
        // The first press crops the outline; complete presses crop again to save the result.
        click(R.id.ll_crop);
        Bitmap result = complete();
        assertEquals(80, result.getWidth(), 1);
        assertEquals(30, result.getHeight(), 1);
        // Result (10, 5) is photo (20, 15), on the red side; result (45, 3) is photo (55, 13), on
        // the blue side, both inside the triangle.
        assertEquals(RED, result.getPixel(10, 5));
        assertEquals(BLUE, result.getPixel(45, 3));
        // The bottom-right corner of the bounds lies outside the triangle.
        assertEquals(0, result.getPixel(75, 27) >>> 24);
    }

    @Test
    public void blurBeforeCropAsksForACrop() {
        // Blur needs a cropped image; before cropping, the toast asks for one and the blur bar
        // stays hidden.
        click(R.id.ll_blur);
        assertEquals("Please Crop the Image...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, mActivity.findViewById(R.id.sb_blur).getVisibility());
    }

    @Test
    public void blurAfterCropSoftensTheEdge() {
        // An 80x40 rectangle gives blur an edge all round: afterwards the centre stays opaque
        // while pixels by the left and bottom edges fall below alpha 160.
        outline(10, 5, 90, 5, 90, 45, 10, 45);
        click(R.id.ll_crop);
        click(R.id.ll_blur);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.sb_blur).getVisibility());
        Bitmap result = complete();
        int w = result.getWidth(), h = result.getHeight();
        assertEquals(255, result.getPixel(w / 2, h / 2) >>> 24);
        assertTrue((result.getPixel(1, h / 2) >>> 24) < 160);
        assertTrue((result.getPixel(w / 2, h - 2) >>> 24) < 160);
    }

    @Test
    public void rotateFlipAndResetActOnTheImage() {
        click(R.id.ll_rotate);
        // Turned clockwise, the 100x50 photo stands 50x100 with the red half on top.
        assertEquals(RED, shown(50, 100, 0.5f, 0.1f));
        assertEquals(BLUE, shown(50, 100, 0.5f, 0.9f));
        // Reset restores the unrotated layout; flip then mirrors left and right, and a second
        // reset undoes the flip too.
        click(R.id.ll_reset);
        assertEquals(RED, shown(100, 50, 0.1f, 0.5f));
        click(R.id.ll_flip);
        assertEquals(BLUE, shown(100, 50, 0.1f, 0.5f));
        assertEquals(RED, shown(100, 50, 0.9f, 0.5f));
        click(R.id.ll_reset);
        assertEquals(RED, shown(100, 50, 0.1f, 0.5f));
    }
}
