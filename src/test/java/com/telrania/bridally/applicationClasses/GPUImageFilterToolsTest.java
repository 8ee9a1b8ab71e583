/*
 * Checks GPUImageFilterTools' filters on tiny solid bitmaps run through GPUImage.
 * createFilterForType builds a filter, FilterAdjuster maps a percentage onto it, and apply renders
 * a one-colour 10 x 10 photo and reads back one pixel. The tests cover the ends and middle of the
 * brightness, contrast, saturation and vignette ranges, a hand-built .acv curve file, and that
 * each effect type after VIGNETTE gives its own result.
 */
package com.telrania.bridally.applicationClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.telrania.bridally.applicationClasses.GPUImageFilterTools.FilterAdjuster;
import com.telrania.bridally.applicationClasses.GPUImageFilterTools.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The adjuster's ranges and the tone curves read from .acv files.
 */
@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterToolsTest {

    /**
     * Mid-range channels 0x40, 0x80 and 0xC0, so brightness, contrast and saturation each move the
     * colour in a way that can be seen.
     */
    private static final int PHOTO = 0xFF4080C0;
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void adjusterMapsPercentagesOntoEachFilterRange() {
        // Brightness 0 gives black and 100 gives white; 50 is neutral and returns the photo
        // unchanged, as it also does for contrast and saturation.
        assertEquals(Color.BLACK, adjusted(FilterType.BRIGHTNESS, 0, 5, 5));
        assertEquals(PHOTO, adjusted(FilterType.BRIGHTNESS, 50, 5, 5));
        assertEquals(Color.WHITE, adjusted(FilterType.BRIGHTNESS, 100, 5, 5));
        // Contrast 0 flattens every channel to mid grey 0x80.
        assertEquals(0xFF808080, adjusted(FilterType.CONTRAST, 0, 5, 5));
        assertEquals(PHOTO, adjusted(FilterType.CONTRAST, 50, 5, 5));
        int strong = adjusted(FilterType.CONTRAST, 100, 5, 5);
        // Full contrast drives red 0x40 almost to 0 and blue 0xC0 to 255.
        assertTrue(Color.red(strong) < 4 && Color.blue(strong) == 255);
        int grey = adjusted(FilterType.SATURATION, 0, 5, 5);
        assertEquals(Color.red(grey), Color.blue(grey));
        assertEquals(PHOTO, adjusted(FilterType.SATURATION, 50, 5, 5));
        // Vignette leaves the corner untouched at 0 and the centre untouched at 70; at 70 the
        // corner darkens, and at 100 even the centre changes.
        assertEquals(PHOTO, adjusted(FilterType.VIGNETTE, 0, 0, 0));
        assertEquals(PHOTO, adjusted(FilterType.VIGNETTE, 70, 5, 5));
        assertTrue(Color.blue(adjusted(FilterType.VIGNETTE, 70, 0, 0)) < 0x30);
        assertNotEquals(PHOTO, adjusted(FilterType.VIGNETTE, 100, 5, 5));
    }

    @Test
    public void curveFileGivesPointsAsOutputInputJoinedByLinesChannelFirst() {
        // The size counts shorts: version and curve count (2), the first curve's point count (1)
        // and three points (6), then the second count (1) and two points (4).
        ByteBuffer acv = ByteBuffer.allocate(2 * (2 + 1 + 6 + 1 + 4));
        acv.putShort((short) 1).putShort((short) 2);
        // First curve, the composite one: three points written output first, meaning input 0→0,
        // 100→200 and 255→255.
        acv.putShort((short) 3).putShort((short) 0).putShort((short) 0)
                .putShort((short) 200).putShort((short) 100).putShort((short) 255).putShort((short) 255);
        // Second curve, applied to red: input 0→255 and 255→0, an inversion.
        acv.putShort((short) 2).putShort((short) 255).putShort((short) 0).putShort((short) 0).putShort((short) 255);
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        filter.setFromCurveFileInputStream(new ByteArrayInputStream(acv.array()));

        // Red 50 inverts to 205, then the composite line from (100, 200) to (255, 255) gives 200 +
        // 105 × 55 / 155 ≈ 237. Green 50 gives 100, and blue 200 gives 200 + 100 × 55 / 155 ≈ 235.
        assertEquals(Color.rgb(237, 100, 235), apply(filter, Color.rgb(50, 50, 200), 0, 0));
    }

    @Test
    public void everyEffectReadsItsOwnCurveFile() {
        Set<Integer> results = new HashSet<>();
        // A 256-pixel row whose channels all vary with x, so a change to any curve shows in some
        // pixel.
        Bitmap gradient = Bitmap.createBitmap(256, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 256; x++) {
            gradient.setPixel(x, 0, Color.rgb(x, 255 - x, x / 2));
        }
        int[] pixels = new int[256];
        int effects = 0;
        for (FilterType type : FilterType.values()) {
            // Only types after VIGNETTE are counted as effects; VIGNETTE and the types before it
            // are the adjustable filters tested above.
            if (type.ordinal() > FilterType.VIGNETTE.ordinal()) {
                GPUImage image = new GPUImage(mContext);
                image.setImage(gradient);
                image.setFilter(GPUImageFilterTools.createFilterForType(mContext, type));
                image.getBitmapWithFilterApplied().getPixels(pixels, 0, 256, 0, 0, 256, 1);
                // Each output is reduced to a hash of its 256 pixels, so equal outputs collapse
                // into one set entry.
                results.add(Arrays.hashCode(pixels));
                effects++;
            }
        }
        gradient.getPixels(pixels, 0, 256, 0, 0, 256, 1);
        // Adding the unfiltered gradient makes 25 entries mean each of the 24 effects differs from
        // the others and from the input.
        results.add(Arrays.hashCode(pixels));
        assertEquals(24, effects);
        assertEquals(25, results.size());
    }

    /** The pixel at (x, y) of a 10 x 10 photo after the filter of the type adjusted to percentage. */
    private int adjusted(FilterType type, int percentage, int x, int y) {
        GPUImageFilter filter = GPUImageFilterTools.createFilterForType(mContext, type);
        // The percentage sets the filter's parameter before rendering, so apply sees the adjusted
        // filter.
        new FilterAdjuster(filter).adjust(percentage);
        return apply(filter, PHOTO, x, y);
    }

    private int apply(GPUImageFilter filter, int color, int x, int y) {
        // Every pixel has the given colour, so the pixel position matters only for effects such as
        // the vignette.
        Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        GPUImage image = new GPUImage(mContext);
        image.setImage(photo);
        image.setFilter(filter);
        return image.getBitmapWithFilterApplied().getPixel(x, y);
    }
}
