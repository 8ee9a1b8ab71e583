/*
 * Starts the local content server and the providers, launches the home screen under Robolectric,
 * and polls until its banner list holds items.
 */
package com.telrania.bridally.activities;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.R;
import com.telrania.bridally.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older home screen still opens and fills its banner list from the content service.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensAndShowsTheBanners() {
        TestSupport.startContentServer();
        TestSupport.setUpProviders();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView banners = main.findViewById(R.id.rv_banner);
        // The adapter is filled later, so the check polls for up to 20000 ms and expects exactly
        // two banners.
        assertTrue(TestSupport.waitFor(() -> banners.getAdapter() != null
                && banners.getAdapter().getItemCount() == 2, 20000));
    }
}
