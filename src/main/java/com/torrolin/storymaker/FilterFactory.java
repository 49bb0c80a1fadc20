/*
 * Turns an effect name into a freshly built GPUImage filter set to its starting strength, and
 * wraps a filter so that a 0 to 100 slider can drive its main parameter. createFilter picks the
 * filter class and starting values by enum constant. FilterAdjuster then tells filters apart with
 * instanceof and maps the slider value onto each filter's range through a linear interpolation.
 * For the four neutral filters, the starting values match what the adjuster produces at 50, so
 * opening a slider at 50 leaves the picture unchanged.
 */
package com.torrolin.storymaker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Builds the GPUImage filter behind each effect name, and adjusts a filter's strength from a
 * slider's 0 to 100. Every type has its own filter class, because the screens tell filters apart
 * by class.
 */
public class FilterFactory {

    /**
     * The effect names; the editors store them as strings and read them back with valueOf.
     */
    public enum FilterType {
        /**
         * FilterType.valueOf throws IllegalArgumentException for a name it does not know, so
         * renaming a constant breaks any names already stored as strings.
         */
        SEPIA, HUE, PIXELATION, GRAYSCALE, GAMMA, POSTERIZE, EMBOSS, HIGHLIGHT_SHADOW, RGB,
        MONOCHROME, WHITE_BALANCE, VIGNETTE, TONE_CURVE, LOOKUP_AMATORKA, GAUSSIAN_BLUR, DILATION,
        KUWAHARA, RGB_DILATION, TOON, BULGE_DISTORTION, EXPOSURE, SWIRL, FALSE_COLOR, COLOR_BALANCE,
        LEVELS_FILTER_MIN, CONTRAST, BRIGHTNESS, SATURATION, SHARPEN
    }

    /**
     * A new filter of the given type at its starting strength. CONTRAST, BRIGHTNESS, SATURATION
     * and SHARPEN start neutral, as their adjuster does at 50.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        // Switching on a null type throws NullPointerException before any case runs.
        switch (type) {
            case CONTRAST:
                // A contrast of 1.0 leaves the image unchanged, and the adjuster gives the same
                // value at 50: (2 - 0) * 50 / 100 + 0 = 1.0.
                return new GPUImageContrastFilter(1.0f);
            case BRIGHTNESS:
                // At 50 the adjuster also gives 0.0: 2 * 50 / 100 - 1 = 0.
                return new GPUImageBrightnessFilter(0.0f);
            case SATURATION:
                return new GPUImageSaturationFilter(1.0f);
            case SHARPEN:
                // At 50 the adjuster gives 0.0: 8 * 50 / 100 - 4 = 0.
                return new GPUImageSharpenFilter(0.0f);
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case HUE:
                // 90 degrees is where the hue slider lands at 25: 360 * 25 / 100 = 90.
                return new GPUImageHueFilter(90.0f);
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case GAMMA:
                return new GPUImageGammaFilter(2.0f);
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case HIGHLIGHT_SHADOW:
                // Starts with shadows 0 and highlights 1. The adjuster later writes one slider
                // value into both.
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case RGB:
                return new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
            case MONOCHROME:
                // Intensity 1.0 with a fixed RGBA colour. The adjuster changes only the intensity,
                // never the colour.
                return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            case WHITE_BALANCE:
                // 5000 matches the slider at 50: 6000 * 50 / 100 + 2000 = 5000. The tint starts at
                // 0.
                return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            case VIGNETTE:
                // Centred at (0.5, 0.5) with colour {0, 0, 0}, start 0.3 and end 0.75. The
                // adjuster moves only the start, so the slider at 30 reproduces 0.3.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            case TONE_CURVE:
                // A gentle S curve on all channels: darker shadows, brighter highlights.
                GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();
                toneCurve.setRgbCompositeControlPoints(new PointF[]{new PointF(0.0f, 0.0f),
                        new PointF(0.25f, 0.18f), new PointF(0.75f, 0.82f), new PointF(1.0f, 1.0f)});
                return toneCurve;
            case LOOKUP_AMATORKA:
                // A 512x512 colour lookup table; raw, so it is read at its own size.
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                // The lookup bitmap is decoded again each time a LOOKUP_AMATORKA filter is
                // created.
                lookup.setBitmap(BitmapFactory.decodeStream(context.getResources().openRawResource(R.raw.lookup_amatorka)));
                return lookup;
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter();
            case DILATION:
                return new GPUImageDilationFilter();
            case KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case RGB_DILATION:
                return new GPUImageRGBDilationFilter();
            case TOON:
                return new GPUImageToonFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            case EXPOSURE:
                // 0 matches the slider at 50: 20 * 50 / 100 - 10 = 0.
                return new GPUImageExposureFilter(0.0f);
            case SWIRL:
                return new GPUImageSwirlFilter();
            case FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case COLOR_BALANCE:
                return new GPUImageColorBalanceFilter();
            case LEVELS_FILTER_MIN:
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                // A minimum of 0.25 matches the slider at 50, since the adjuster maps 0 to 100
                // onto 0 to 0.5.
                levels.setMin(0.25f, 1.0f, 1.0f);
                return levels;
            default:
                // Every FilterType constant has a case above, so this runs only if a constant is
                // added without one.
                throw new IllegalArgumentException("No filter of type " + type);
        }
    }

    /**
     * Sets the strength of one filter from a slider's 0 to 100. In the contrast, brightness,
     * saturation and sharpen filters 50 is neutral.
     */
    public static class FilterAdjuster {
        /**
         * May be null. isAdjustable then returns false, and adjust does nothing because every
         * instanceof test fails.
         */
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Whether the filter has a strength to set, so whether its slider shows.
         */
        public boolean isAdjustable() {
            // The excluded classes are exactly those that have no branch in adjust. Every other
            // filter createFilter can build has a branch there.
            return filter != null && !(filter instanceof GPUImageGrayscaleFilter
                    || filter instanceof GPUImageToneCurveFilter || filter instanceof GPUImageDilationFilter
                    || filter instanceof GPUImageRGBDilationFilter || filter instanceof GPUImageKuwaharaFilter
                    || filter instanceof GPUImageToonFilter || filter instanceof GPUImageFalseColorFilter
                    || filter instanceof GPUImageColorBalanceFilter);
        }

        /**
         * Sets only the parameter named in the matching branch; the filter's other parameters keep
         * their values. RGB moves only red, the highlight-shadow filter gets the same value for
         * shadows and highlights, and levels changes only its minimum.
         */
        public void adjust(int percentage) {
            // Only the first matching branch runs, and a filter of none of these classes is left
            // as it was. The percentage is not clamped, so 150 on contrast gives 3.0. Posterize
            // truncates its level count, so 50 gives (int) 25.5 = 25.
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                ((GPUImageSepiaToneFilter) filter).setIntensity(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percentage, 0.0f, 360.0f));
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1.0f, 100.0f));
            } else if (filter instanceof GPUImageGammaFilter) {
                ((GPUImageGammaFilter) filter).setGamma(range(percentage, 0.0f, 3.0f));
            } else if (filter instanceof GPUImagePosterizeFilter) {
                ((GPUImagePosterizeFilter) filter).setColorLevels((int) range(percentage, 1.0f, 50.0f));
            } else if (filter instanceof GPUImageEmbossFilter) {
                ((GPUImageEmbossFilter) filter).setIntensity(range(percentage, 0.0f, 4.0f));
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                ((GPUImageHighlightShadowFilter) filter).setShadows(range(percentage, 0.0f, 1.0f));
                ((GPUImageHighlightShadowFilter) filter).setHighlights(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageRGBFilter) {
                ((GPUImageRGBFilter) filter).setRed(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageMonochromeFilter) {
                ((GPUImageMonochromeFilter) filter).setIntensity(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000.0f, 8000.0f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageLookupFilter) {
                ((GPUImageLookupFilter) filter).setIntensity(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                ((GPUImageBulgeDistortionFilter) filter).setRadius(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(range(percentage, -10.0f, 10.0f));
            } else if (filter instanceof GPUImageSwirlFilter) {
                ((GPUImageSwirlFilter) filter).setAngle(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageLevelsFilter) {
                ((GPUImageLevelsFilter) filter).setMin(range(percentage, 0.0f, 0.5f), 1.0f, 1.0f);
            }
        }

        /**
         * The value at percentage of the way from start to end.
         */
        private static float range(int percentage, float start, float end) {
            // Linear interpolation: brightness at 25 gives (1 - (-1)) * 25 / 100 + (-1) = -0.5,
            // and hue at 100 gives 360. Multiplying before dividing by 100.0f keeps the result a
            // float.
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
