/*
 * Exercises KtMainActivity under Robolectric against the content server TestSupport starts before
 * each test, whose responses feed the promoted apps, the banners, the more-apps list and the exit
 * list. Results arrive later, so tests poll with waitFor and the filled helper until adapters
 * reach the expected item counts and have laid-out children. Store and app taps are checked
 * through the ACTION_VIEW intent that openedUri reads. Two tests cover failure: one stops the
 * server and restarts it in finally so later tests find it running, the other reports no active
 * network.
 */
package com.telrania.bridally.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.time.Duration;

/**
 * The home screen with the content service stand-in: promoted apps, banners, more apps, the exit
 * dialog, the three editor buttons, and what happens with the server stopped or no network.
 */
@RunWith(RobolectricTestRunner.class)
public class KtMainActivityTest {

    @Before
    public void setUp() {
        TestSupport.startContentServer();
        TestSupport.setUpProviders();
    }

    /**
     * Builds a fresh home screen brought to the resumed state.
     */
    private KtMainActivity start() {
        return Robolectric.buildActivity(KtMainActivity.class).setup().get();
    }

    private static boolean filled(RecyclerView rv, int count) {
        // Requires laid-out children as well as the count, so there is a view holder to tap.
        return rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() > 0;
    }

    /**
     * Takes the next started intent, checks it is a view action and returns its data URI as a
     * string.
     */
    private static String openedUri(KtMainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void promotedAppsShowFromLaunchRotateEvery3sAndTapOpensTheShownApp() {
        // Home is built from the intent LaunchActivity records, so whatever LaunchActivity puts in
        // it reaches KtMainActivity.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        KtMainActivity home = Robolectric.buildActivity(KtMainActivity.class, next).setup().get();
        TextView name = home.findViewById(R.id.adstext);
        ImageView icon = home.findViewById(R.id.image_ad_2);

        // Waits up to 20 s for the first promoted app's name and its downloaded icon, checked by
        // one pixel's colour.
        assertTrue(TestSupport.waitFor(() -> "Wedding Frames".contentEquals(name.getText())
                && icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(5, 5) == 0xFFE91E63, 20000));

        // Advancing the clock 3 s rotates to the next promoted app, and tapping the icon opens
        // that app's market page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("Mehndi Designs", name.getText().toString());
        icon.performClick();
        assertEquals("market://details?id=com.example.mehndi", openedUri(home));
    }

    @Test
    public void bannersAndMoreAppsFillAndTapsOpenTheStorePageOrApp() {
        KtMainActivity home = start();
        RecyclerView banners = home.findViewById(R.id.rv_banner);
        RecyclerView moreApps = home.findViewById(R.id.rvMoreApps);
        assertTrue(TestSupport.waitFor(() -> filled(banners, 3) && filled(moreApps, 4), 20000));

        String[] packages = {"com.example.weddingframes", "com.example.mehndi", "com.example.sareesuits"};
        // The banner list may show any of its three items first, so the expected package is picked
        // by the shown adapter position.
        int shown = banners.getChildAdapterPosition(banners.getChildAt(0));
        banners.getChildAt(0).findViewById(R.id.llBanner).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + packages[shown] + "&hl=en",
                openedUri(home));

        RecyclerView.ViewHolder first = moreApps.findViewHolderForAdapterPosition(0);
        assertEquals("Photo Blender", ((TextView) first.itemView.findViewById(R.id.tvExit)).getText().toString());
        first.itemView.performClick();
        assertEquals("market://details?id=com.example.photoblender", openedUri(home));
    }

    @Test
    public void backShowsTheExitAppsCancelStaysAndOkFinishes() {
        KtMainActivity home = start();
        assertTrue(TestSupport.waitFor(() -> filled(home.findViewById(R.id.rvMoreApps), 4), 20000));
        // Polls a condition that never holds, only to let the exit list's request finish; the
        // result is ignored.
        TestSupport.waitFor(() -> false, 500); // the exit list comes from a second request

        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView exitApps = dialog.findViewById(R.id.rvExit);
        assertEquals(4, exitApps.getAdapter().getItemCount());
        // Cancel only hides the dialog; the same dialog instance shows again on the next back.
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void withTheServerStoppedTheScreenOpensAndBackJustCloses() {
        TestSupport.stopContentServer();
        try {
            KtMainActivity home = start();
            // Waits a second for the failed requests to settle; the promoted name stays empty and
            // the banners get no adapter.
            TestSupport.waitFor(() -> false, 1000);
            assertEquals("", ((TextView) home.findViewById(R.id.adstext)).getText().toString());
            assertNull(((RecyclerView) home.findViewById(R.id.rv_banner)).getAdapter());

            // With no promoted app loaded, tapping the icon toasts instead of starting an
            // activity, and back then finishes without an exit dialog.
            home.findViewById(R.id.image_ad_2).performClick();
            assertEquals("Please enable Internet", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
            home.onBackPressed();
            assertTrue(home.isFinishing());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            TestSupport.startContentServer();
        }
    }

    @Test
    public void offlineShowsTheEnableInternetToastAndBackSkipsTheExitDialog() {
        // A null active network makes the screen report offline at start; the more-apps list still
        // fills from the server, yet back skips the exit dialog.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        KtMainActivity home = start();
        assertEquals(home.getString(R.string.enable_internet), ShadowToast.getTextOfLatestToast());

        assertTrue(TestSupport.waitFor(() -> filled(home.findViewById(R.id.rvMoreApps), 4), 20000));
        TestSupport.waitFor(() -> false, 500);
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theThreeImageButtonsOpenPreviewWithTheirPosition() {
        KtMainActivity home = start();
        int[] buttons = {R.id.image_bridally, R.id.image_edit, R.id.effectbtn};
        // Each button's index in buttons is the pos extra PreviewActivity must receive: 0, 1 and
        // 2.
        for (int pos = 0; pos < 3; pos++) {
            home.findViewById(buttons[pos]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pos, intent.getIntExtra("pos", -1));
        }
    }
}
