/*
 * Opens StoryMakerDatabase through getInstance on a fresh activity before every test, so each test
 * sees the first-open import of the shipped templates. The tests read the imported templates,
 * SHAPE and IMAGE components and texts back through the query methods and check their scaled
 * sizes. The last test makes the first import fail and expects the next getInstance to repeat it.
 */
package com.torrolin.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.SQLException;

import java.io.File;

import app.model.ComponentInfo;
import app.model.TemplateInfo;
import app.model.TextInfo;
import app.resources.FontUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The screen is 640 x 1160 px; less 100 dp (200 px) it leaves 640 x 960, whose 9:16 box is
 * 540 x 960: half the 1080 x 1920 design size of the shipped templates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h580dp-xhdpi")
public class StoryMakerDatabaseTest {

    private Activity activity;
    private StoryMakerDatabase db;

    @Before
    public void openForTheFirstTime() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        db = StoryMakerDatabase.getInstance(activity);
    }

    @Test
    public void firstOpenImportsTheShippedTemplatesOfEachTypeScaledToTheScreen() {
        // Confirms the configured qualifiers took effect, since every scaled number below follows
        // from this width.
        assertEquals(640, FontUtils.screenWidth);
        // slots[i] is the number of SHAPE frames expected in the first template of types[i]: one,
        // two and three.
        int[] slots = {1, 2, 3};
        String[] types = {"ONEFRAME", "TWOFRAME", "THREEFRAME"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(2, db.getTemplatesByTypeAsc(types[i]).size());
            TemplateInfo template = (TemplateInfo) db.getTemplatesByTypeAsc(types[i]).get(0);
            assertEquals(540, template.getWidth());
            assertEquals(960, template.getHeight());
            // A non-zero identifier means the thumbnail URI names a drawable packaged with the
            // app.
            assertNotEquals(0, activity.getResources().getIdentifier(template.getThumbUri(), "drawable", activity.getPackageName()));
            assertEquals(slots[i], db.countComponents(template.getTemplateId(), "SHAPE"));
        }
        TemplateInfo first = (TemplateInfo) db.getTemplatesByTypeAsc("ONEFRAME").get(0);
        assertNotNull(JniUtils.decryptResourceJNI(activity, first.getResAddress()));
        // The shape stands at 140, 360 and is 800 wide in the asset.
        ComponentInfo shape = (ComponentInfo) db.getComponents(first.getTemplateId(), "SHAPE").get(0);
        // Scaled by 540 / 1080 = 0.5: x 140 becomes 70, y 360 becomes 180 and the width 800
        // becomes 400.
        assertEquals(70f, shape.getPosX(), 0.01f);
        assertEquals(180f, shape.getPosY(), 0.01f);
        assertEquals(400, shape.getWidth());
        assertNotNull(JniUtils.decryptResourceJNI(activity, shape.getResId()));
        // The text stands at 140, 1300 in the asset.
        TextInfo text = (TextInfo) db.getTexts(first.getTemplateId(), "Edit").get(0);
        assertEquals("Your story", text.getText());
        // The same factor takes y 1300 to 650, while the text content is kept as shipped.
        assertEquals(650f, text.getPosY(), 0.01f);
    }

    @Test
    public void eachShapeGetsItsOwnPictureSlotWithTheSlotsOwnFields() {
        TemplateInfo two = (TemplateInfo) db.getTemplatesByTypeAsc("TWOFRAME").get(0);
        for (Object shape : db.getComponents(two.getTemplateId(), "SHAPE")) {
            // The IMAGE components are looked up with the shape's component id as parent, so each
            // frame has its own picture slot.
            ComponentInfo image = (ComponentInfo) db.getComponents(((ComponentInfo) shape).getCompId(), "IMAGE").get(0);
            assertEquals("", image.getResId());
            assertEquals(300, image.getWidth());
            // fieldThree of the slot holds the resource id of the shape it belongs to.
            assertEquals(((ComponentInfo) shape).getResId(), image.getFieldThree());
        }
    }

    @Test
    public void userTemplatesOfTheAssetAreNotImported() {
        assertTrue(db.getTemplatesByTypeDesc("USER").isEmpty());
    }

    @Test
    public void aFirstOpenWhoseImportFailsIsDoneAgainOnTheNextOpen() {
        // Closing and deleting the database lets the next getInstance run as a first open again.
        db.close();
        activity.deleteDatabase("STORYMAKER_DB");
        // The asset cannot be copied, as on a full storage.
        File copy = activity.getDatabasePath("Temp.db");
        // A directory at the Temp.db path blocks the copy of the asset, so the import throws
        // SQLException.
        assertTrue(copy.mkdirs());
        assertThrows(SQLException.class, () -> StoryMakerDatabase.getInstance(activity));
        // With the directory gone the asset can be copied, and the next open imports the full set
        // of templates.
        assertTrue(copy.delete());
        assertEquals(2, StoryMakerDatabase.getInstance(activity).getTemplatesByTypeAsc("ONEFRAME").size());
    }
}
