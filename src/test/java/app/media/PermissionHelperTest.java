/*
 * Checks PermissionHelper's explanation dialog on a Robolectric activity. showPermissionDialog
 * fills in a dialog and shows it, and isGranted reads the grant state. The dialog's buttons either
 * request the permission for the given type through the supplied launcher or open the app's system
 * settings page. Each test picks up the dialog through ShadowDialog.getLatestDialog, then reads
 * the permission request or the started activity back from the activity's shadow.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * The launcher is registered on the activity's own result registry with an empty callback, so
     * a click only records the requested permissions on the shadow, and no result ever comes back
     * to PermissionHelper here.
     */
    private final ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry()
            .register("permissions", new ActivityResultContracts.RequestMultiplePermissions(), result -> { });

    /**
     * Casts the found view to TextView, so this throws if the id is absent from the dialog's
     * layout or names another kind of view.
     */
    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void asksForThePhotoPermissionThroughTheDialog() {
        // Robolectric starts with no runtime permissions granted, so the image permission must
        // read as missing before anything is asked.
        assertFalse(PermissionHelper.isGranted(activity, PermissionHelper.PermissionType.IMAGE));

        PermissionHelper.showPermissionDialog(activity, "templates", false, PermissionHelper.PermissionType.IMAGE, launcher);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("To use templates allow the permission below.", text(dialog, R.id.featureNameTV));
        assertEquals(activity.getString(R.string.image_permission), text(dialog, R.id.permissionDesc));
        // With the denial flag false, both the subtitle and the settings option stay hidden,
        // leaving only the plain allow path.
        assertEquals(View.GONE, dialog.findViewById(R.id.imagePermissionSubtitleTV).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.settingsOption).getVisibility());

        dialog.findViewById(R.id.dialogButtonOK).performClick();

        assertFalse(dialog.isShowing());
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The request grants nothing by itself, so the grant is made on the application shadow to
        // show isGranted turning true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertTrue(PermissionHelper.isGranted(activity, PermissionHelper.PermissionType.IMAGE));
    }

    @Test
    public void allowingNotificationsAsksForTheNotificationPermission() {
        PermissionHelper.showPermissionDialog(activity, "reminders", false, PermissionHelper.PermissionType.NOTIFICATION, launcher);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();

        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void afterADenialTheCameraDialogLeadsToTheAppSettings() {
        // Passing true for the flag gives the after-denial form, where viewTwo hides and the
        // description switches to the permission_required string.
        PermissionHelper.showPermissionDialog(activity, "the camera", true, PermissionHelper.PermissionType.CAMERA, launcher);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.viewTwo).getVisibility());
        assertEquals(activity.getString(R.string.permission_required), text(dialog, R.id.permissionDesc));

        dialog.findViewById(R.id.settingsOption).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for the app's own package through a package: URI rather
        // than through a permission request.
        assertEquals("package:com.torrolin.storymaker", settings.getData().toString());
        assertFalse(dialog.isShowing());
    }
}
