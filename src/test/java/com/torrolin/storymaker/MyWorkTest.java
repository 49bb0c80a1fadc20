/*
 * Drives the My work screen of the main activity against an in-memory media store and the template
 * database. The tests cover opening a saved template in the editor, sharing saved pictures, and
 * deleting templates and pictures, including deletes that need the system's confirmation.
 * Background loads normally run inline. Some tests instead queue them in a list and run them by
 * hand, so a grid can be scrolled or its page reselected while a reload is still pending. The last
 * test swaps in a media store whose queries throw.
 */
package com.torrolin.storymaker;

import static com.torrolin.storymaker.TabMainActivityTest.grid;
import static com.torrolin.storymaker.TabMainActivityTest.idle;
import static com.torrolin.storymaker.TabMainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model.TemplateInfo;
import app.resources.Ids;
import app.resources.Strings;

@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {
    private StoryMakerApplication app;

    @Before
    public void setUp() {
        // Runs every AsyncTask's background work on the calling thread, so a grid is loaded as
        // soon as the call that started its load returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (StoryMakerApplication) RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        // Grants the image read permission up front, so the pictures tab queries the store instead
        // of asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * The main screen's My work button, then the given tab: 0 saved templates, 1 saved pictures.
     */
    private static View openMyWork(TabMainActivity activity, int tab) {
        activity.findViewById(R.id.pictures).performClick();
        idle();
        ((TabLayout) activity.findViewById(R.id.sliding_tabs2)).getTabAt(tab).select();
        idle();
        // Finds the page fragment by the tag the platform's FragmentPagerAdapter gives it, which
        // is "android:switcher:" plus the pager id and the position.
        return activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager2 + ":" + tab).getView();
    }

    /**
     * A template saved in the editor with the user's own picture as its background; its thumbnail
     * file is gone.
     */
    private int saveTemplate(File background) {
        TemplateInfo template = new TemplateInfo();
        // The thumbnail path points to a file that is never written, so these tests run with the
        // thumbnail missing.
        template.setThumbUri(new File(app.getFilesDir(), "thumbnail.png").getPath());
        template.setType("USER");
        template.setBgType("USER_IMAGE");
        template.setResAddress(background.getPath());
        template.setWidth(300);
        template.setHeight(400);
        // insertTemplate returns a long row id, which is narrowed to int to compare with the int
        // extra the editor receives.
        return (int) StoryMakerDatabase.getInstance(app).insertTemplate(template, null);
    }

    private static void longPress(GridView grid, int position) {
        // Calls the listener directly rather than a view's long click. The handler therefore gets
        // a null view and an id equal to the position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
    }

    @Test
    public void aSavedTemplateOpensInTheEditor() {
        TabMainActivity activity = start();
        // The background file is never created here, yet the click still starts the editor.
        int id = saveTemplate(new File(app.getFilesDir(), "background.png"));
        GridView templates = grid(openMyWork(activity, 0));
        assertEquals(1, templates.getCount());
        templates.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CreatePictureActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(1124, editor.requestCode);
        assertEquals(id, editor.intent.getIntExtra("template_id", 0));
        assertTrue(editor.intent.getParcelableArrayListExtra("arrayListUri").isEmpty());
    }

    @Test
    public void deletingTheLastSavedTemplateEmptiesTheGridAndRemovesItsFiles() throws Exception {
        File background = new File(app.getFilesDir(), "background.png");
        // The background file must exist before the delete so the test can show that the delete
        // removes it.
        assertTrue(background.createNewFile());
        TabMainActivity activity = start();
        saveTemplate(background);
        View page = openMyWork(activity, 0);
        GridView templates = grid(page);
        longPress(templates, 0);
        // The long press opens a dialog, and its B0 button confirms the delete. The idle lets the
        // reload reach the grid.
        ShadowDialog.getLatestDialog().findViewById(Ids.B0).performClick();
        idle();
        assertEquals(0, templates.getCount());
        assertTrue(StoryMakerDatabase.getInstance(app).getTemplatesByTypeDesc("USER").isEmpty());
        assertFalse(background.exists());
        assertEquals(app.getString(Strings.empty_templates_message), ((TextView) page.findViewById(Ids.empty_text)).getText().toString());
    }

    @Test
    public void aSavedPictureIsSharedAfterTheInterstitialAndCanBeDeleted() {
        Uri first = FakeMediaStore.add(1, "Story Maker");
        FakeMediaStore.add(2, "Story Maker");
        TabMainActivity activity = start();
        GridView pictures = grid(openMyWork(activity, 1));
        assertEquals(2, pictures.getCount());
        pictures.performItemClick(null, 0, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(first, share.getData());
        assertEquals("Gallery", share.getStringExtra("from"));
        longPress(pictures, 1);
        // Deleting a picture takes two dialogs: first the item menu, then the confirmation.
        ShadowDialog.getLatestDialog().findViewById(Ids.delete_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(Ids.btn_delete).performClick();
        assertEquals(1, pictures.getCount());
        assertEquals(1, FakeMediaStore.images.size());
    }

    @Test
    public void aPictureThatNeedsTheSystemsConfirmationGoesOnceItIsGiven() {
        FakeMediaStore.add(1, "Story Maker");
        FakeMediaStore.add(2, "Story Maker");
        // With this flag set, the store treats the pictures as someone else's. The delete then
        // goes through a system intent sender request, and the row stays until its result comes
        // back as RESULT_OK.
        FakeMediaStore.othersOwn = true;
        TabMainActivity activity = start();
        GridView pictures = grid(openMyWork(activity, 1));
        longPress(pictures, 0);
        ShadowDialog.getLatestDialog().findViewById(Ids.delete_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(Ids.btn_delete).performClick();
        assertEquals(1234, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals(2, pictures.getCount());
        activity.onActivityResult(1234, Activity.RESULT_OK, null);
        assertEquals(1, pictures.getCount());
    }

    @Test
    public void aGridScrolledWhileTheReloadAfterADeleteRunsKeepsItsRowsUntilTheResultArrives() {
        TabMainActivity activity = start();
        for (int i = 0; i < 8; i++) {
            saveTemplate(new File(app.getFilesDir(), "background.png"));
        }
        GridView templates = grid(openMyWork(activity, 0));
        List<Runnable> background = new ArrayList<>();
        // From here on, background work is queued rather than run, so the test decides when the
        // reload after the delete runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        longPress(templates, 0);
        ShadowDialog.getLatestDialog().findViewById(Ids.B0).performClick();
        idle();
        // Runs only the reload's background step. Its result then waits on the main looper while
        // the grid is scrolled, and it is delivered by the following idle().
        background.remove(0).run();
        templates.scrollListBy(400);
        idle();
        assertEquals(7, templates.getCount());
    }

    @Test
    public void pagesThatReloadAsTheyComeBackIntoViewCanBeScrolledMeanwhile() {
        TabMainActivity activity = start();
        for (int i = 0; i < 8; i++) {
            saveTemplate(new File(app.getFilesDir(), "background.png"));
            FakeMediaStore.add(i, "Story Maker");
        }
        GridView templates = grid(openMyWork(activity, 0));
        GridView pictures = grid(openMyWork(activity, 1));
        // commit() writes the changed flags synchronously, so both pages see them when their tabs
        // are selected again and start a reload.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isChangedTemp", true).putBoolean("isChangedPic", true).commit();
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs2);
        tabs.getTabAt(0).select();
        templates.scrollListBy(400);
        idle();
        tabs.getTabAt(1).select();
        pictures.scrollListBy(400);
        // Every queued reload finishes only after both grids have been scrolled. Each grid must
        // still show its 8 rows.
        background.forEach(Runnable::run);
        idle();
        assertEquals(8, templates.getCount());
        assertEquals(8, pictures.getCount());
    }

    /** The device's media store when it cannot be read, as with its storage not there. */
    public static class UnreadableMediaStore extends FakeMediaStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query on this store fails, while the other operations come unchanged from
            // FakeMediaStore.
            throw new IllegalStateException("storage not mounted");
        }
    }

    @Test
    public void aGalleryWhosePicturesCannotBeReadShowsItselfEmpty() {
        // Registers the failing store under the media store's authority in place of the fake one.
        // The query failure must end in an empty grid and the empty message rather than a crash.
        Robolectric.setupContentProvider(UnreadableMediaStore.class, MediaStore.AUTHORITY);
        View page = openMyWork(start(), 1);
        assertEquals(0, grid(page).getCount());
        assertEquals(app.getString(Strings.empty_gallery_message), ((TextView) page.findViewById(Ids.empty_text)).getText().toString());
    }
}
