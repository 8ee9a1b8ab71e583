package com.telrania.bridally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.activities.KtMainActivity;
import com.telrania.bridally.activities.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: LaunchActivity forwards to the home screen, which loads its remote content from the
 * content service. Also the README's start command: it writes a PNG of what the home screen shows
 * (to the file named by -Dstart.png, else target/home.png).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchForwardsToHomeWhichShowsRemoteContent() throws Exception {
        TestSupport.startContentServer();
        TestSupport.setUpProviders();

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(KtMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        KtMainActivity home = Robolectric.buildActivity(KtMainActivity.class, next).setup().get();
        TextView adText = home.findViewById(R.id.adstext);
        RecyclerView banners = home.findViewById(R.id.rv_banner);
        RecyclerView moreApps = home.findViewById(R.id.rvMoreApps);
        assertTrue("remote content did not load", TestSupport.waitFor(() ->
                adText.getText().length() > 0 && banners.getAdapter() != null
                        && banners.getAdapter().getItemCount() > 0 && moreApps.getAdapter() != null
                        && moreApps.getAdapter().getItemCount() > 0, 20000));

        // Lets Picasso put the images in and draws a frame every 20 ms at that frame's time, as the
        // window would (its own drawing, which times animations, does not run here), so the
        // more-apps grid's layout animation runs its course before the picture is taken.
        View root = home.getWindow().getDecorView();
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            shot.eraseColor(0);
            root.draw(new Canvas(shot));
        }
        File png = new File(System.getProperty("start.png", "target/home.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue("the home screen drew nothing", drawsIn(shot, root));
        assertTrue("the more-apps grid drew nothing", drawsIn(shot, moreApps));
    }

    /** Whether the picture holds more than one colour where the view lies. */
    private static boolean drawsIn(Bitmap shot, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int first = shot.getPixel(at[0], at[1]);
        for (int y = at[1]; y < at[1] + view.getHeight(); y += 4) {
            for (int x = at[0]; x < at[0] + view.getWidth(); x += 4) {
                if (shot.getPixel(x, y) != first) {
                    return true;
                }
            }
        }
        return false;
    }
}
