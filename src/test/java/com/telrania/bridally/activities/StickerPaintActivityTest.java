package com.telrania.bridally.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
    private static final int STICKER = Color.rgb(200, 200, 200);

    /** Starts the screen on a wide grey sticker, which leaves transparent bands above and below. */
    private StickerPaintActivity start() throws Exception {
        File file = TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker.png"),
                100, 40, STICKER);
        return Robolectric.buildActivity(StickerPaintActivity.class,
                new Intent().putExtra(EXTRA_PATH, file.getPath())).setup().get();
    }

    /** Sends a one-finger stroke through the given points to the view. */
    static void stroke(View view, float... xy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** The colour a stroke of colour resource colorRes at the given alpha gives over base. */
    static void assertBlend(int base, int colorRes, int alpha, int actual) {
        int color = ContextCompat.getColor(RuntimeEnvironment.getApplication(), colorRes);
        float a = alpha / 255f;
        assertEquals(Color.red(color) * a + Color.red(base) * (1 - a), Color.red(actual), 3);
        assertEquals(Color.green(color) * a + Color.green(base) * (1 - a), Color.green(actual), 3);
        assertEquals(Color.blue(color) * a + Color.blue(base) * (1 - a), Color.blue(actual), 3);
    }

    private static void pickColor(StickerPaintActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(R.id.rv_hair_colors);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll).performClick();
    }

    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void doneReturnsPaintedStickerWithoutBrushCircle() throws Exception {
        StickerPaintActivity activity = start();
        View paintView = activity.findViewById(R.id.sticker_paint_view);
        int mid = paintView.getHeight() / 2;
        pickColor(activity, 1);
        // Ends in the transparent band above the sticker, where the brush circle would show.
        stroke(paintView, 20, mid, 160, mid, 160, 10);
        activity.findViewById(R.id.ll_done).performClick();

        assertTrue(TestSupport.waitFor(activity::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap result = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra(EXTRA_PATH));
        assertBlend(STICKER, R.color.colorCoffee, 128, result.getPixel(80, mid));
        assertEquals(STICKER, result.getPixel(80, mid + 50));
        assertEquals(0, Color.alpha(result.getPixel(80, 5)));
        assertEquals(0, Color.alpha(result.getPixel(145, 10)));
    }

    @Test
    public void modesUndoAndRedoRecolourStrokes() throws Exception {
        StickerPaintActivity activity = start();
        View paintView = activity.findViewById(R.id.sticker_paint_view);
        int a = paintView.getHeight() / 2 - 30, b = paintView.getHeight() / 2 + 30;
        pickColor(activity, 0);
        stroke(paintView, 20, a, 300, a);
        pickColor(activity, 3);
        stroke(paintView, 20, b, 300, b);

        assertBlend(STICKER, R.color.colorPeanut, 128, render(paintView).getPixel(80, a));
        activity.findViewById(R.id.ll_multi_mode).performClick();
        assertBlend(STICKER, R.color.colorBrown, 128, render(paintView).getPixel(80, a));
        assertBlend(STICKER, R.color.colorPeanut, 128, render(paintView).getPixel(80, b));

        activity.findViewById(R.id.ll_undo).performClick();
        assertEquals(STICKER, render(paintView).getPixel(80, b));
        assertBlend(STICKER, R.color.colorBrown, 128, render(paintView).getPixel(80, a));
        activity.findViewById(R.id.ll_redo).performClick();
        assertBlend(STICKER, R.color.colorPeanut, 128, render(paintView).getPixel(80, b));

        activity.findViewById(R.id.ll_single_mode).performClick();
        assertBlend(STICKER, R.color.colorPeanut, 128, render(paintView).getPixel(80, a));
    }

    @Test
    public void editingSendsStickerAndShowsPaintedOneUnderSameKey() throws Exception {
        EditingActivity editing = Robolectric.buildActivity(EditingActivity.class).setup().get();
        NewStickerView sticker = (NewStickerView) ((ViewGroup) editing.findViewById(R.id.fl_stickers)).getChildAt(0);
        String key = sticker.getKeyValue();
        editing.findViewById(R.id.ll_spaint).performClick();

        assertTrue(TestSupport.waitFor(() -> shadowOf(editing).peekNextStartedActivityForResult() != null, 5000));
        Intent sent = shadowOf(editing).getNextStartedActivityForResult().intent;
        assertEquals(StickerPaintActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(sticker.getBitmap().getWidth(), BitmapFactory.decodeFile(sent.getStringExtra(EXTRA_PATH)).getWidth());

        File painted = TestSupport.writePng(new File(editing.getCacheDir(), "painted.png"), 30, 20, Color.RED);
        shadowOf(editing).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra(EXTRA_PATH, painted.getPath()));
        assertEquals(30, sticker.getBitmap().getWidth());
        assertEquals(Color.RED, sticker.getBitmap().getPixel(5, 5));
        assertEquals(key, sticker.getKeyValue());
    }
}
