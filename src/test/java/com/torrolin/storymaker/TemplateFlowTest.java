/*
 * Follows a tap on a template from the main screen through the photo permission and the image
 * picker to the start of CreatePictureActivity. tapTemplate selects a tab and taps the first grid
 * item; openPicker grants the permission first, so the tap starts the picker at once, and builds
 * that picker from the started intent. Pictures are added to FakeMediaStore under an album name.
 * The number of pictures the picker asks for equals the tapped template's SHAPE count, passed on
 * as the max extra.
 */
package com.torrolin.storymaker;

import static com.torrolin.storymaker.TabMainActivityTest.grid;
import static com.torrolin.storymaker.TabMainActivityTest.idle;
import static com.torrolin.storymaker.TabMainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import app.resources.Ids;
import app.resources.Strings;

@RunWith(RobolectricTestRunner.class)
public class TemplateFlowTest {
    private StoryMakerApplication app;

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, as in TabMainActivityTest.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (StoryMakerApplication) RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
    }

    /**
     * Taps the first template of a tab: 0 one frame, 1 two frames, 2 three frames.
     */
    private static void tapTemplate(TabMainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        // Idling lets the pager switch to the tab's page and create its fragment view before the
        // lookup.
        idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
        // The click reaches the grid's item listener at position 0 with no child view.
        grid(page).performItemClick(null, 0, 0);
        idle();
    }

    /**
     * The picker that a tap on the first template of a tab opens, with the photos allowed.
     */
    private ImagePickerActivity openPicker(int tab) {
        // Granting first means the tap skips the permission request and starts the picker
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        TabMainActivity main = start();
        tapTemplate(main, tab);
        // The picker is built from the intent the main screen started, so it receives the same
        // extras.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return picker;
    }

    @Test
    public void aTemplateAsksForThePhotosThenOpensThePickerForItsFrames() {
        TabMainActivity activity = start();
        tapTemplate(activity, 1);
        // With the permission not yet granted, the tap only requests READ_MEDIA_IMAGES.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.READ_MEDIA_IMAGES), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The grant is fed back through onRequestPermissionsResult, as the system would after the
        // user allows it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        int templateId = picker.getIntExtra("template_id", 0);
        assertEquals(2, picker.getIntExtra("max", 0));
        // max 2 matches the two SHAPE frames of the tapped template, found by its template_id.
        assertEquals(2, StoryMakerDatabase.getInstance(app).countComponents(templateId, "SHAPE"));
        assertEquals("twoFrame", picker.getStringExtra("categoryName"));
    }

    @Test
    public void aRefusedPermissionIsExplainedBeforeItIsAskedAgain() {
        // Marking the rationale as due makes the tap explain the permission in a dialog first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, true);
        TabMainActivity activity = start();
        tapTemplate(activity, 0);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertTrue(((TextView) rationale.findViewById(R.id.featureNameTV)).getText().toString().contains(app.getString(Strings.permission_message)));
        // No picker is started while the explanation shows.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thePickerTakesTheTemplatesCountOfPicturesFromAnAlbumToTheEditor() {
        // Three Camera pictures and one Download picture make two albums; the first listed is
        // expected to hold 3.
        Uri first = FakeMediaStore.add(1, "Camera");
        Uri second = FakeMediaStore.add(2, "Camera");
        FakeMediaStore.add(3, "Camera");
        FakeMediaStore.add(4, "Download");
        ImagePickerActivity picker = openPicker(1);
        ListView albums = picker.findViewById(Ids.O1);
        assertEquals(2, albums.getCount());
        albums.performItemClick(null, 0, 0);
        GridView images = picker.findViewById(Ids.b2);
        assertEquals(3, images.getCount());
        images.performItemClick(null, 0, 0);
        picker.findViewById(Ids.done_button).performClick();
        // With one of two pictures chosen, done is refused with a toast naming the count 2.
        assertEquals(picker.getString(Strings.please_select) + " 2 " + picker.getString(Strings.images), ShadowToast.getTextOfLatestToast());
        images.performItemClick(null, 1, 1);
        assertEquals("2/2", ((TextView) picker.findViewById(Ids.count_text)).getText().toString());
        images.performItemClick(null, 2, 2);
        // A third pick past max 2 is refused with a toast and not added.
        assertEquals("2 " + picker.getString(Strings.max_selection_reached), ShadowToast.getTextOfLatestToast());
        picker.findViewById(Ids.done_button).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(CreatePictureActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the chosen URIs in the order tapped, with the category and template id
        // carried over.
        assertEquals(Arrays.asList(first, second), editor.getParcelableArrayListExtra("arrayListUri"));
        assertEquals("twoFrame", editor.getStringExtra("categoryName"));
        assertTrue(editor.getIntExtra("template_id", 0) > 0);
    }

    @Test
    public void aTappedPictureGoesStraightToTheEditorForOneFrame() {
        Uri picture = FakeMediaStore.add(1, "Camera");
        ImagePickerActivity picker = openPicker(0);
        // For one frame the selection bar is hidden and no done tap is needed.
        assertEquals(View.GONE, picker.findViewById(Ids.selection_layout).getVisibility());
        ((ListView) picker.findViewById(Ids.O1)).performItemClick(null, 0, 0);
        ((GridView) picker.findViewById(Ids.b2)).performItemClick(null, 0, 0);
        assertEquals(Collections.singletonList(picture), shadowOf(picker).getNextStartedActivity().getParcelableArrayListExtra("arrayListUri"));
    }

    @Test
    public void backLeavesAnAlbumForTheAlbumListThenThePicker() {
        FakeMediaStore.add(1, "Camera");
        ImagePickerActivity picker = openPicker(1);
        ListView albums = picker.findViewById(Ids.O1);
        albums.performItemClick(null, 0, 0);
        // Back from the pictures of an album shows the album list again and keeps the picker open.
        picker.onBackPressed();
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals(View.GONE, picker.findViewById(Ids.b2).getVisibility());
        assertFalse(picker.isFinishing());
        // back_button finishes the picker from the album list.
        picker.findViewById(Ids.back_button).performClick();
        assertTrue(picker.isFinishing());
    }
}
