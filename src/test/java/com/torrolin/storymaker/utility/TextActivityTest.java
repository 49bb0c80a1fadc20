/*
 * Drives TextActivity the way the editors call it. A bundle of text properties goes in, and the
 * user changes some of them through the input, the font grid, the colour rows and the sliders.
 * Done returns RESULT_OK with every property in the result extras, while Cancel returns nothing.
 * The four tests cover a new text, editing an existing one, cancelling, and the rules that link
 * background colour, drawable and alpha, and shadow colour to shadow size. Helpers open the
 * activity, tap a swatch in a row and press Done.
 */
package com.torrolin.storymaker.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.Ids;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /** The extras the editors send; text "" and the defaults make a new text. */
    private static TextActivity open(String text, String fontName, int tColor, String bgDrawable, int bgAlpha, String gravity) {
        // Position, size, rotation and shadow are fixed here, so the tests can check that
        // untouched values come back unchanged.
        Bundle bundle = new Bundle();
        bundle.putFloat("X", 10f);
        bundle.putFloat("Y", 20f);
        bundle.putInt("wi", 300);
        bundle.putInt("he", 150);
        bundle.putString("text", text);
        bundle.putString("fontName", fontName);
        bundle.putInt("tColor", tColor);
        bundle.putInt("tAlpha", 100);
        bundle.putInt("shadowColor", Color.BLACK);
        bundle.putInt("shadowProg", 0);
        bundle.putString("bgDrawable", bgDrawable);
        bundle.putInt("bgColor", 0);
        bundle.putInt("bgAlpha", bgAlpha);
        bundle.putFloat("rotation", 30f);
        // Gravity is a one-letter code; the tests use C, R and L.
        bundle.putString("gravity", gravity);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class).putExtras(bundle);
        // setup runs the activity up to visible, so its views are filled from the extras before a
        // test reads them.
        return Robolectric.buildActivity(TextActivity.class, intent).setup().get();
    }

    /**
     * Clicks the swatch at index in a row; the row must be a LinearLayout or the cast throws.
     */
    private static void tap(Activity activity, int rowId, int index) {
        ((LinearLayout) activity.findViewById(rowId)).getChildAt(index).performClick();
    }

    /**
     * Presses Done and checks the activity finished with RESULT_OK before returning the result
     * extras, so a failed save fails here.
     */
    private static Bundle done(Activity activity) {
        activity.findViewById(Ids.text_editor_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getExtras();
    }

    @Test
    public void addTextReturnsTheTypedTextWithThePickedProperties() {
        TextActivity activity = open("", "", Color.WHITE, "0", 255, "C");
        ((EditText) activity.findViewById(Ids.text_editor_input)).setText("Hello");
        GridView fonts = activity.findViewById(Ids.text_editor_fonts);
        // Clicks font 2 with no view; only the item listener sees the click.
        fonts.performItemClick(null, 2, 0);
        tap(activity, Ids.text_editor_colors, 3);
        ((SeekBar) activity.findViewById(Ids.text_editor_alpha)).setProgress(60);
        ((SeekBar) activity.findViewById(Ids.text_editor_shadow)).setProgress(8);
        // Picks a black background colour; bgDrawable stays "0" and bgAlpha stays at 255.
        tap(activity, Ids.text_editor_bg_colors, 1);

        Bundle result = done(activity);
        assertEquals("Hello", result.getString("text"));
        assertEquals(fonts.getAdapter().getItem(2), result.getString("fontName"));
        assertEquals(Color.parseColor("#4149b6"), result.getInt("tColor"));
        assertEquals(60, result.getInt("tAlpha"));
        assertEquals(8, result.getInt("shadowProg"));
        assertEquals(Color.BLACK, result.getInt("bgColor"));
        assertEquals("0", result.getString("bgDrawable"));
        assertEquals(255, result.getInt("bgAlpha"));
        // Position, size, rotation and gravity pass through unchanged from open.
        assertEquals(10f, result.getFloat("X"), 0);
        assertEquals(20f, result.getFloat("Y"), 0);
        assertEquals(300, result.getInt("wi"));
        assertEquals(150, result.getInt("he"));
        assertEquals(30f, result.getFloat("rotation"), 0);
        assertEquals("C", result.getString("gravity"));
    }

    @Test
    public void reEditShowsTheTextAndReturnsItChanged() {
        TextActivity activity = open("Old", "ffontt3.ttf", Color.BLACK, "btxt3", 200, "R");
        EditText input = activity.findViewById(Ids.text_editor_input);
        assertEquals("Old", input.getText().toString());
        assertEquals(Color.BLACK, input.getCurrentTextColor());
        // The mask drops the vertical bits, leaving only the horizontal gravity.
        assertEquals(Gravity.RIGHT, input.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // bgAlpha 200 from the extras shows on the background alpha slider.
        assertEquals(200, ((SeekBar) activity.findViewById(Ids.text_editor_bg_alpha)).getProgress());

        input.setText("New");
        activity.findViewById(Ids.text_editor_left).performClick();
        assertEquals(Gravity.LEFT, input.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        Bundle result = done(activity);
        assertEquals("New", result.getString("text"));
        assertEquals("L", result.getString("gravity"));
        // The untouched font, colour and background come back as they were passed in.
        assertEquals("ffontt3.ttf", result.getString("fontName"));
        assertEquals(Color.BLACK, result.getInt("tColor"));
        assertEquals("btxt3", result.getString("bgDrawable"));
        assertEquals(200, result.getInt("bgAlpha"));
    }

    @Test
    public void cancelReturnsNoResult() {
        TextActivity activity = open("Old", "", Color.BLACK, "0", 255, "C");
        ((EditText) activity.findViewById(Ids.text_editor_input)).setText("New");
        activity.findViewById(Ids.text_editor_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Even with the text changed, cancel gives RESULT_CANCELED and no intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void clearingAndPickingTheBackgroundFollowTheEditorsRules() {
        TextActivity activity = open("Hi", "", Color.WHITE, "btxt1", 200, "C");
        // Clearing drops the background alpha from 200 to 0.
        activity.findViewById(Ids.text_editor_clear_bg).performClick();
        SeekBar bgAlpha = activity.findViewById(Ids.text_editor_bg_alpha);
        assertEquals(0, bgAlpha.getProgress());

        // A drawable after clearing shows at half alpha; a colour then replaces the drawable.
        tap(activity, Ids.text_editor_bg_drawables, 2);
        // Half of full: 255 / 2 in integer division is 127.
        assertEquals(127, bgAlpha.getProgress());
        // The colour drops the drawable back to "0" and keeps bgAlpha at 127.
        tap(activity, Ids.text_editor_bg_colors, 6);
        // A shadow colour raises a zero shadow to 5.
        tap(activity, Ids.text_editor_shadow_colors, 2);

        Bundle result = done(activity);
        assertEquals("0", result.getString("bgDrawable"));
        assertEquals(Color.parseColor("#c54657"), result.getInt("bgColor"));
        assertEquals(127, result.getInt("bgAlpha"));
        assertEquals(Color.parseColor("#4182b6"), result.getInt("shadowColor"));
        assertEquals(5, result.getInt("shadowProg"));

        // A fresh open, cleared and saved at once: clearing alone must leave no drawable, colour 0
        // and alpha 0.
        activity = open("Hi", "", Color.WHITE, "btxt1", 200, "C");
        activity.findViewById(Ids.text_editor_clear_bg).performClick();
        result = done(activity);
        assertEquals("0", result.getString("bgDrawable"));
        assertEquals(0, result.getInt("bgColor"));
        assertEquals(0, result.getInt("bgAlpha"));
    }
}
