package com.telrania.bridally;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScratchTest {
    @Test
    public void t() throws Exception {
        TestSupport.setUpProviders();
        java.lang.reflect.Field f = Class.forName("com.squareup.picasso.PicassoProvider").getDeclaredField("context");
        f.setAccessible(true);
        System.out.println("PCTX " + f.get(null));
        System.out.println("PICASSO " + com.squareup.picasso.Picasso.get());
    }
}
