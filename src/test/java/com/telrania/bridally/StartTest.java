package com.telrania.bridally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.activities.KtMainActivity;
import com.telrania.bridally.activities.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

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
        TestSupport.waitFor(() -> false, 1000); // lets Picasso put the images in

        View root = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File(System.getProperty("start.png", "target/home.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int first = shot.getPixel(0, 0);
        boolean blank = true;
        for (int y = 0; y < shot.getHeight() && blank; y += 4) {
            for (int x = 0; x < shot.getWidth() && blank; x += 4) {
                blank = shot.getPixel(x, y) == first;
            }
        }
        assertTrue("the home screen drew nothing", !blank);
    }
}
