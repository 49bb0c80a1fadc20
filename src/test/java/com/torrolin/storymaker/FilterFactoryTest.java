/*
 * Checks the filter factory under Robolectric with native graphics, so the lookup table is a real
 * bitmap. The tests confirm that every filter type builds its own filter class, that the slider
 * adjuster maps progress onto each filter's value, and that the built-in lookup table maps every
 * colour to itself.
 */
package com.torrolin.storymaker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The screens keep a filter when a new one has the same class, so no two types may share one. */
    @Test
    public void everyTypeHasItsOwnFilterClass() {
        Set<Class<?>> classes = new HashSet<>();
        for (FilterFactory.FilterType type : FilterFactory.FilterType.values()) {
            // A HashSet keeps one entry per class, so if two types build the same class the set
            // ends up shorter than values().length and the assertion fails.
            classes.add(FilterFactory.createFilter(context, type).getClass());
        }
        assertEquals(FilterFactory.FilterType.values().length, classes.size());
    }

    @Test
    public void theMiddleOfTheSliderLeavesContrastBrightnessSaturationAndSharpnessAlone() throws Exception {
        // Progress runs from 0 to 100 and 50 gives the neutral value. The two end checks pin the
        // range: contrast reaches 2.0 at 100, and brightness falls to -1.0 at 0.
        assertEquals(1.0f, adjusted(FilterFactory.FilterType.CONTRAST, 50, "contrast"), 0.001f);
        assertEquals(0.0f, adjusted(FilterFactory.FilterType.BRIGHTNESS, 50, "brightness"), 0.001f);
        assertEquals(1.0f, adjusted(FilterFactory.FilterType.SATURATION, 50, "saturation"), 0.001f);
        assertEquals(0.0f, adjusted(FilterFactory.FilterType.SHARPEN, 50, "sharpness"), 0.001f);
        assertEquals(2.0f, adjusted(FilterFactory.FilterType.CONTRAST, 100, "contrast"), 0.001f);
        assertEquals(-1.0f, adjusted(FilterFactory.FilterType.BRIGHTNESS, 0, "brightness"), 0.001f);
    }

    /** The lookup filter needs a 512x512 table: 8x8 tiles of blue levels, red across, green down. */
    @Test
    public void theLookupTableMapsEveryColourToItself() {
        Bitmap table = ((GPUImageLookupFilter) FilterFactory.createFilter(context, FilterFactory.FilterType.LOOKUP_AMATORKA)).getBitmap();
        assertEquals(512, table.getWidth());
        assertEquals(512, table.getHeight());
        // Each 64 x 64 tile holds one blue level, with red rising along x and green along y in 64
        // steps. So x 63 in the first tile is full red, with green and blue at 0.
        assertEquals(Color.rgb(255, 0, 0), table.getPixel(63, 0));
        assertEquals(Color.rgb(0, 255, 255), table.getPixel(448, 511));
        // Pixel (96, 80) lies in tile column 1, row 1, which is tile 9, so blue is 9 x 255 / 63.
        // Inside that tile, x 32 gives round(129.5) = 130 and y 16 gives round(64.76) = 65.
        assertEquals(Color.rgb(130, 65, Math.round(9 * 255 / 63f)), table.getPixel(64 + 32, 64 + 16));
    }

    /**
     * Builds a fresh filter and applies a single adjust. It then reads the named float by
     * reflection, and getDeclaredField only looks at the filter's own class, not its superclasses.
     */
    private float adjusted(FilterFactory.FilterType type, int progress, String field) throws Exception {
        GPUImageFilter filter = FilterFactory.createFilter(context, type);
        new FilterFactory.FilterAdjuster(filter).adjust(progress);
        Field value = filter.getClass().getDeclaredField(field);
        value.setAccessible(true);
        return value.getFloat(filter);
    }
}
