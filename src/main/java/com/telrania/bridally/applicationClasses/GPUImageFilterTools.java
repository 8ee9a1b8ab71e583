package com.telrania.bridally.applicationClasses;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Builds the filters the screens offer and moves an adjustable filter by a percentage.
 */
public class GPUImageFilterTools {

    /**
     * The four adjustable filters, then the effects: each ACV_ (or AV_) type is the tone curve in
     * assets/filters/ named after it, e.g. ACV_CURVES01 reads filters/curves01.acv.
     */
    public enum FilterType {
        BRIGHTNESS, CONTRAST, SATURATION, VIGNETTE,
        ACV_AIMEI, ACV_DANHUANG, ACV_DANLAN, ACV_FUGU, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN,
        ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN,
        ACV_CURVES01, ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, AV_BERRY, ACV_GREEN,
        ACV_MIXED, ACV_YELLOW, ACV_ZEEBRA
    }

    /**
     * Returns a new filter of the given type at its neutral setting (a tone curve as its file
     * gives it). An unreadable curve file is logged and leaves the curve straight.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            default:
                GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
                String name = type.name().substring(type.name().indexOf('_') + 1).toLowerCase(Locale.ROOT);
                try {
                    filter.setFromCurveFileInputStream(context.getAssets().open("filters/" + name + ".acv"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return filter;
        }
    }

    /**
     * Maps 0..100 onto the wrapped filter's range; 50 is the neutral value of brightness
     * (-1..1), contrast (0..2) and saturation (0..2). Vignette goes from none at 0 to the
     * darkening starting at the centre at 100. Other filters are not adjustable and are left as
     * they are.
     */
    public static class FilterAdjuster {

        private final GPUImageFilter mFilter;

        public FilterAdjuster(GPUImageFilter filter) {
            mFilter = filter;
        }

        public void adjust(int percentage) {
            if (mFilter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) mFilter).setBrightness(range(percentage, -1f, 1f));
            } else if (mFilter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) mFilter).setContrast(range(percentage, 0f, 2f));
            } else if (mFilter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) mFilter).setSaturation(range(percentage, 0f, 2f));
            } else if (mFilter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) mFilter).setVignetteStart(range(percentage, 0.75f, 0f));
            }
        }

        private static float range(int percentage, float start, float end) {
            return start + (end - start) * percentage / 100f;
        }
    }
}
