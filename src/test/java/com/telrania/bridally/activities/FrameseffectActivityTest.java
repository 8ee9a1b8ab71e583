/*
 * Drives FrameseffectActivity under Robolectric with a 100x100 single-colour photo handed over
 * through the static FrameseffectActivity.mainbitmap before the activity is built. setUp starts
 * the content server from TestSupport, whose lists for the border, bokeh and lighting tabs are
 * expected to hold two items, and tests poll with waitFor because downloaded images arrive later.
 * Helpers click views and drain the main looper, pick effect rows, open a tab until its grid is
 * filled, and send synthetic one- or two-finger touches to the photo. Saving is checked through
 * FinalView.sharebitmap, comparing its pixels with colours blended by hand.
 */
package com.telrania.bridally.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.R;
import com.telrania.bridally.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The frames screen: effects, borders, bokeh and lighting from the content service, blend,
 * delete, back and save.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameseffectActivityTest {

    /**
     * Opaque fill of the test photo; a pixel equal to it after an effect means the photo was left
     * untouched.
     */
    private static final int PHOTO = 0xFF2060A0;
    /**
     * Colour the test expects at the left edge of the frame served for the first border item.
     */
    private static final int GOLD = 0xFFD4AF37;

    private FrameseffectActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.startContentServer();
        TestSupport.setUpProviders();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        // The activity reads its photo from this static field, so it must be set before
        // buildActivity; 100x100 keeps the frame size and pixel positions in the tests simple.
        FrameseffectActivity.mainbitmap = photo;
        mActivity = Robolectric.buildActivity(FrameseffectActivity.class).setup().get();
    }

    @Test
    public void opensOnEffectsAndDoneAppliesTheChosenEffect() {
        // The effects panel is open at start, and its tab label is drawn in activecolor.
        assertEquals(View.VISIBLE, mActivity.effectlayout.getVisibility());
        assertEquals(mActivity.activecolor, mActivity.effecttext.getCurrentTextColor());

        // Done without choosing a row applies the default selection, so the photo pixel already
        // differs from PHOTO; aimei keeps that result for comparison.
        click(mActivity.done);
        int aimei = photoPixel();
        assertEquals(View.GONE, mActivity.effectlayout.getVisibility());
        assertNotEquals(PHOTO, aimei);

        // Row 2 must give a colour unlike both the default effect and the original.
        click(mActivity.effectbtn);
        chooseEffect(2);
        click(mActivity.done);
        assertNotEquals(aimei, photoPixel());
        assertNotEquals(PHOTO, photoPixel());

        click(mActivity.effectbtn);
        // Row 0 restores the photo exactly, which shows effects are applied to the original and
        // not stacked on the last result.
        chooseEffect(0);
        click(mActivity.done);
        assertEquals(PHOTO, photoPixel());

        // "Jiaopian" (row 7) and "Berry" (row 20) are different curves.
        click(mActivity.effectbtn);
        chooseEffect(7);
        click(mActivity.done);
        int jiaopian = photoPixel();
        click(mActivity.effectbtn);
        chooseEffect(20);
        click(mActivity.done);
        assertNotEquals(jiaopian, photoPixel());
    }

    @Test
    public void borderTapLaysTheFrameAtThePhotoSizeAndDeleteRemovesIt() {
        openList(R.id.borderbtn);
        // The category label names the tab whose list is open.
        assertEquals("borders", mActivity.categorybtn.getText().toString());
        tapItem(0);
        // Picasso keeps targets weakly: the border still arrives after a collection.
        System.gc();
        // The download is asynchronous, so waitFor polls up to 10 s; choosing an item also closes
        // the server list.
        assertTrue(TestSupport.waitFor(() -> mActivity.frameiv.getDrawable() != null, 10000));
        assertEquals(View.GONE, mActivity.serverlayout.getVisibility());

        // The frame is scaled to the 100x100 photo: gold at the left edge and fully transparent in
        // the middle, so the photo shows through.
        Bitmap frame = ((BitmapDrawable) mActivity.frameiv.getDrawable()).getBitmap();
        assertEquals(100, frame.getWidth());
        assertEquals(100, frame.getHeight());
        assertEquals(GOLD, frame.getPixel(3, 50));
        assertEquals(0, Color.alpha(frame.getPixel(50, 50)));

        openList(R.id.borderbtn);
        // deleteframe acts on the list that is open, here borders, clearing frameiv and closing
        // the list.
        click(mActivity.deleteframe);
        assertTrue(isEmpty(mActivity.frameiv));
        assertEquals(View.GONE, mActivity.serverlayout.getVisibility());
    }

    @Test
    public void bokehOpacityFollowsTheBlendBarAndDeleteRemovesIt() {
        openList(R.id.bokehbtn);
        // Bokeh images go into topiv, added as the first child of overlayLayer at image alpha 80,
        // and the blend button appears.
        tapItem(1);
        assertTrue(TestSupport.waitFor(() -> mActivity.topiv.getDrawable() != null, 10000));
        assertEquals(mActivity.topiv, mActivity.overlayLayer.getChildAt(0));
        assertEquals(80, mActivity.topiv.getImageAlpha());
        assertEquals(View.VISIBLE, mActivity.blendbtn.getVisibility());

        // The blend bar sets topiv's image alpha directly: progress 200 gives alpha 200 of 255.
        click(mActivity.blendbtn);
        assertEquals(View.VISIBLE, mActivity.seekylayout.getVisibility());
        mActivity.seeky.setProgress(200);
        assertEquals(200, mActivity.topiv.getImageAlpha());
        click(mActivity.closeseeky);
        assertEquals(View.GONE, mActivity.seekylayout.getVisibility());

        openList(R.id.bokehbtn);
        // With the bokeh list open, delete removes topiv from overlayLayer and clears its image.
        click(mActivity.deleteframe);
        assertEquals(0, mActivity.overlayLayer.getChildCount());
        assertTrue(isEmpty(mActivity.topiv));
    }

    @Test
    public void saveOpensFinalViewWithPhotoFrameAndLightingInOneImage() {
        openList(R.id.borderbtn);
        tapItem(0);
        assertTrue(TestSupport.waitFor(() -> mActivity.frameiv.getDrawable() != null, 10000));
        // Lighting sits under spacebtn and also loads into topiv, so frame and lighting are on
        // screen together.
        openList(R.id.spacebtn);
        assertEquals("lighting", mActivity.categorybtn.getText().toString());
        tapItem(0);
        assertTrue(TestSupport.waitFor(() -> mActivity.topiv.getDrawable() != null, 10000));
        assertEquals(View.VISIBLE, mActivity.blendbtn.getVisibility());
        click(mActivity.blendbtn);
        mActivity.seeky.setProgress(200);

        // Lets Picasso's fade-in finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Save flattens the layers into FinalView.sharebitmap, starts FinalView and finishes this
        // screen.
        click(mActivity.save);
        assertEquals(FinalView.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());

        // The 100 px photo is drawn fitted and centred in layerStack; the lighting (alpha 0x80) lies over
        // it at blend 200 of 255.
        Bitmap result = FinalView.sharebitmap;
        // Finds where the photo sits in the output: a 300x400 result gives scale 3, left 0 and top
        // 50, so photo pixel (50, 50) maps to result (150, 200).
        float scale = Math.min(result.getWidth(), result.getHeight()) / 100f;
        float left = (result.getWidth() - 100 * scale) / 2, top = (result.getHeight() - 100 * scale) / 2;
        // Effective lighting opacity is its own alpha 0x80/255 times blend 200/255, about 0.394.
        float a = 0x80 / 255f * 200 / 255f;
        // The centre lies on the photo and x = 4 on the gold border; each is expected under the
        // lighting colour at that opacity.
        assertColor(blend(PHOTO, 0xFFFFF080, a), result.getPixel((int) (left + 50 * scale), (int) (top + 50 * scale)));
        assertColor(blend(GOLD, 0xFFFFF080, a), result.getPixel((int) (left + 4 * scale), (int) (top + 50 * scale)));
    }

    @Test
    public void aFailedDownloadClosesTheLoadingDialog() {
        // performClick without idling keeps the loading dialog up so it can be checked; once the
        // server is told to stop at the next download, the dialog must still close.
        mActivity.borderbtn.performClick();
        assertTrue(mActivity.mProgressDialog.isShowing());
        TestSupport.stopContentServerAtNextDownload();
        assertTrue(TestSupport.waitFor(() -> !mActivity.mProgressDialog.isShowing(), 10000));
    }

    @Test
    public void backClosesTheListThenAsksToExit() {
        click(mActivity.borderbtn);
        assertEquals(View.VISIBLE, mActivity.serverlayout.getVisibility());
        // The first back only closes the open list; the second shows the exit dialog.
        mActivity.onBackPressed();
        assertEquals(View.GONE, mActivity.serverlayout.getVisibility());
        assertFalse(mActivity.isFinishing());

        mActivity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        click(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void offlineTabShowsTheInternetToast() {
        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat itself as offline, so opening a server tab
        // toasts instead of loading.
        shadowOf(manager).setActiveNetworkInfo(null);
        click(mActivity.bokehbtn);
        assertEquals("please enable internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoDragsAndPinchScales() {
        // The image matrix holds the x scale in values[0] and the translation in values[2] and
        // values[5].
        float[] before = matrix();
        // A one-finger drag by (30, 20) must move the photo by exactly that much.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 120);
        touch(MotionEvent.ACTION_UP, 130, 120);
        float[] dragged = matrix();
        assertEquals(before[2] + 30, dragged[2], 0.01);
        assertEquals(before[5] + 20, dragged[5], 0.01);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down at pointer index 1; the fingers move from 40 px apart to 80
        // px apart, which must double the x scale.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        touch(MotionEvent.ACTION_MOVE, 80, 100, 160, 100);
        assertEquals(dragged[0] * 2, matrix()[0], 0.01);
    }

    private void click(View view) {
        // Idles after each click so work the handler posted has run before the next assertion.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the effects list and lets the list rebind, which builds its filter. */
    private void chooseEffect(int position) {
        // Far rows such as 20 have no view holder until scrolled into layout; the 100 ms idles let
        // layout and the rebind happen.
        mActivity.effectrecycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = mActivity.effectrecycler.findViewHolderForAdapterPosition(position);
        click(holder.itemView.findViewById(R.id.itemeffect));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private int photoPixel() {
        // Centre of the 100x100 photo, read from the bitmap photoiv displays.
        return ((BitmapDrawable) mActivity.photoiv.getDrawable()).getBitmap().getPixel(50, 50);
    }

    /** Opens a tab and waits until both server items show in the grid. */
    private void openList(int tab) {
        click(mActivity.findViewById(tab));
        // Both the item count and the laid-out children must reach 2, because tapItem finds views
        // by child index.
        assertTrue(TestSupport.waitFor(() -> mActivity.serverrecycler.getAdapter() != null
                && mActivity.serverrecycler.getAdapter().getItemCount() == 2
                && mActivity.serverrecycler.getChildCount() == 2, 30000));
    }

    private void tapItem(int position) {
        // Child index matches adapter position here because both items are laid out without
        // scrolling.
        click(mActivity.serverrecycler.getChildAt(position).findViewById(R.id.itemserver));
    }

    /** setImageBitmap(null) leaves a BitmapDrawable without a bitmap. */
    private static boolean isEmpty(ImageView view) {
        // Either no drawable or a bitmap drawable holding no bitmap counts as cleared.
        return view.getDrawable() == null || ((BitmapDrawable) view.getDrawable()).getBitmap() == null;
    }

    private float[] matrix() {
        float[] values = new float[9];
        mActivity.photoiv.getImageMatrix().getValues(values);
        return values;
    }

    /** Sends a touch with one or two fingers, given as x, y pairs. */
    private void touch(int action, float... xy) {
        // Coordinates come in x, y pairs, so pointer i reads xy[2i] and xy[2i+1] and gets id i.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; the trailing arguments give no meta state or buttons,
        // precision 1, and zero device, edge flags, source and flags.
        mActivity.photoiv.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Straight alpha blend over an opaque colour, per channel: red 0x20 under 0xFF at 0.5 gives
     * round(127.5 + 16) = 144.
     */
    private static int blend(int under, int over, float alpha) {
        return Color.rgb(Math.round(Color.red(over) * alpha + Color.red(under) * (1 - alpha)),
                Math.round(Color.green(over) * alpha + Color.green(under) * (1 - alpha)),
                Math.round(Color.blue(over) * alpha + Color.blue(under) * (1 - alpha)));
    }

    private static void assertColor(int expected, int actual) {
        // Allows 4 per channel for rounding in scaling and blending.
        assertEquals(Color.red(expected), Color.red(actual), 4);
        assertEquals(Color.green(expected), Color.green(actual), 4);
        assertEquals(Color.blue(expected), Color.blue(actual), 4);
    }
}
