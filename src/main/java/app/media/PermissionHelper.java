/*
 * Maps each PermissionType to the Android runtime permissions it needs on the running API level,
 * and uses that mapping three ways: checking whether the permissions are granted, launching a
 * request through a caller-supplied ActivityResultLauncher, and asking whether a rationale should
 * be shown. The three methods branch in the same order: camera, then notification, then per-media
 * permissions on API 33 and above, and otherwise the legacy storage permissions. In that legacy
 * branch every media type maps to the same storage permission set. showPermissionDialog builds an
 * explanatory dialog whose Allow button calls requestPermission, and it can also offer a shortcut
 * to this app's system settings page.
 */
package app.media;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static app.media.PermissionHelper.PermissionType.AUDIO;
import static app.media.PermissionHelper.PermissionType.CAMERA;
import static app.media.PermissionHelper.PermissionType.IMAGE;
import static app.media.PermissionHelper.PermissionType.MEDIA;
import static app.media.PermissionHelper.PermissionType.NOTIFICATION;
import static app.media.PermissionHelper.PermissionType.VIDEO;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Declared abstract and holding only static members, so its methods are called on the class and
 * never through an instance.
 */
public abstract class PermissionHelper {


    /**
     * Return if permission is granted for req permission type
     *
     * @param context    Context
     * @param permission Permission type
     * @return Returns true if permission is granted, otherwise returns false
     */
    public static boolean isGranted(Context context, PermissionType permission) {
        // Camera and notification are tested before the API-level split, so on every Android
        // version they never fall into the storage branch.
        if (permission == CAMERA) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        } else if (permission == NOTIFICATION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            }
            // Below API 33 there is no notification runtime permission, so it is reported as
            // granted without any check.
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (permission == MEDIA) {
                // MEDIA needs both permissions; for example, images granted but video denied gives
                // false.
                return ContextCompat.checkSelfPermission(context, READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
            } else if (permission == IMAGE) {
                return ContextCompat.checkSelfPermission(context, READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            } else if (permission == VIDEO) {
                return ContextCompat.checkSelfPermission(context, READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
            } else if (permission == AUDIO) {
                return ContextCompat.checkSelfPermission(context, READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
            }

            // Every non-null type other than CAMERA and NOTIFICATION is handled above, so only a
            // null permission reaches this false.
            return false;
        } else {
            // Below API 33, MEDIA, IMAGE, VIDEO and AUDIO all resolve to the same storage check.
            // From API 30 only read access is required; below that, read and write must both be
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            } else {
                return ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
        }
    }


    /**
     * Show permission dialog
     *
     * @param context        Context
     * @param feature        feature name
     * @param rationale      whether to show the app settings option
     * @param permissionType permission type
     * @param launcher       ActivityResultLauncher
     */
    public static void showPermissionDialog(Context context, String feature, boolean rationale, PermissionType permissionType, ActivityResultLauncher<String[]> launcher) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.dialog_permission);
        dialog.setTitle(context.getResources().getString(R.string.access_feature));
        // Back presses and outside touches do not close the dialog, so it closes only through one
        // of its buttons.
        dialog.setCancelable(false);

        Button allowBtn = dialog.findViewById(R.id.dialogButtonOK);
        Button cancelBtn = dialog.findViewById(R.id.dialogButtonCancel);

        TextView featureNameTV = dialog.findViewById(R.id.featureNameTV);
        String descText;
        String featText;
        String explainText;

        // For a feature named "Scan", this yields the to_enable text, a space, "Scan", a space,
        // then the feat_cmd text.
        String permissionText = context.getResources().getString(R.string.to_enable) + " " + feature + " " + context.getResources().getString(R.string.feat_cmd);
        // These defaults remain in effect for AUDIO, CAMERA and NOTIFICATION, which do not
        // reassign them; the MEDIA branch sets the same values again.
        descText = context.getResources().getString(R.string.permission_required);
        explainText = "(" + context.getResources().getString(R.string.permission_grant_app_settings) + ")";
        // Each type hides a different set of optional layout views. NOTIFICATION hides none and
        // keeps the full layout.
        if (permissionType == MEDIA) {
            dialog.findViewById(R.id.imagePermissionSubtitleTV).setVisibility(View.GONE);
            dialog.findViewById(R.id.featureDescTVOne).setVisibility(View.GONE);
            descText = context.getResources().getString(R.string.permission_required);
            explainText = "(" + context.getResources().getString(R.string.permission_grant_app_settings) + ")";

        } else if (permissionType == IMAGE) {
            dialog.findViewById(R.id.imagePermissionSubtitleTV).setVisibility(View.GONE);
            dialog.findViewById(R.id.featureDescTVOne).setVisibility(View.GONE);
            descText = context.getResources().getString(R.string.image_permission);
            explainText = "(" + context.getResources().getString(R.string.permission_grant_storage_permission_app_settings) + ")";

        } else if (permissionType == VIDEO) {
            dialog.findViewById(R.id.imagePermissionSubtitleTV).setVisibility(View.GONE);
            dialog.findViewById(R.id.featureDescTVOne).setVisibility(View.GONE);
            descText = context.getResources().getString(R.string.video_permission);
            explainText = "(" + context.getResources().getString(R.string.permission_grant_media_permission_app_settings) + ")";

        } else if (permissionType == AUDIO) {
            dialog.findViewById(R.id.imagePermissionSubtitleTV).setVisibility(View.GONE);
            dialog.findViewById(R.id.viewTwo).setVisibility(View.GONE);
        } else if (permissionType == CAMERA) {
            dialog.findViewById(R.id.viewTwo).setVisibility(View.GONE);
            dialog.findViewById(R.id.featureDescTVOne).setVisibility(View.GONE);
        }

        // The featText wording is the same for every permission type; only the feature name in
        // permissionText varies.
        featText = "(" + context.getResources().getString(R.string.want_to_enable) + ")";
        TextView textView = dialog.findViewById(R.id.featureDescTV);
        textView.setText(featText);
        TextView descTV = dialog.findViewById(R.id.permissionDesc);
        descTV.setText(descText);
        TextView explainTV = dialog.findViewById(R.id.permissionDescTV);
        explainTV.setText(explainText);
        featureNameTV.setText(permissionText);
        cancelBtn.setOnClickListener(view -> dialog.dismiss());
        // The system request is launched first and the dialog is then dismissed. The grant result
        // arrives later in the callback the caller registered with the launcher, not in this
        // method.
        allowBtn.setOnClickListener((view) -> {
            requestPermission(launcher, permissionType);
            dialog.dismiss();
        });
        // The settings button is made visible and given a listener only in rationale mode;
        // otherwise it is left as the layout defines it.
        if (rationale) {
            Button goToSettings = dialog.findViewById(R.id.settingsOption);
            goToSettings.setVisibility(View.VISIBLE);
            goToSettings.setOnClickListener(view -> {
                // A "package" Uri holding this app's package name opens its application details
                // screen. FLAG_ACTIVITY_NEW_TASK allows starting the activity from a context that
                // is not an activity.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dialog.dismiss();
            });
        }
        dialog.show();
    }

    /**
     * Request permission
     */
    public static void requestPermission(ActivityResultLauncher<String[]> launcher, PermissionType permissionType) {
        // Requests exactly the permissions isGranted checks for each type on the running API
        // level. When nothing is launched, as for NOTIFICATION below API 33, the launcher's
        // callback never fires.
        if (permissionType == CAMERA) {
            launcher.launch(new String[]{Manifest.permission.CAMERA});
        } else if (permissionType == NOTIFICATION) {
            // Below API 33 there is no notification permission to ask for; isGranted returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                launcher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, a null type matches no branch and launches nothing.
            if (permissionType == MEDIA) {
               launcher.launch(new String[]{READ_MEDIA_IMAGES, READ_MEDIA_VIDEO});
            } else if (permissionType == IMAGE) {
                launcher.launch(new String[]{READ_MEDIA_IMAGES});
            } else if (permissionType == VIDEO) {
                launcher.launch(new String[]{READ_MEDIA_VIDEO});
            } else if (permissionType == AUDIO) {
                launcher.launch(new String[]{READ_MEDIA_AUDIO});
            }
        } else {
            // From API 30 only read access is requested; older versions ask for read and write
            // together in one launch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                launcher.launch(new String[]{READ_EXTERNAL_STORAGE});
            } else {
                launcher.launch(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE});
            }
        }
    }

    /**
     * Should show permission rationale
     *
     * @param context Context
     * @param type    Permission type
     * @return Returns true if should show rationale, otherwise returns false
     */
    public static boolean shouldShowRationale(Context context, PermissionType type) {
        // Rationale checks need an activity, so any other Context, such as the application
        // context, makes this method throw instead of returning.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            if (type == CAMERA) {
                return activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            } else if (type == NOTIFICATION) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (type == MEDIA) {
                    // For MEDIA, a rationale is reported only when both the image and the video
                    // permission would show one.
                    return activity.shouldShowRequestPermissionRationale(READ_MEDIA_IMAGES)
                            && activity.shouldShowRequestPermissionRationale(READ_MEDIA_VIDEO);
                } else if (type == IMAGE) {
                    return activity.shouldShowRequestPermissionRationale(READ_MEDIA_IMAGES);
                } else if (type == VIDEO) {
                    return activity.shouldShowRequestPermissionRationale(READ_MEDIA_VIDEO);
                } else if (type == AUDIO) {
                    return activity.shouldShowRequestPermissionRationale(READ_MEDIA_AUDIO);
                } else {
                    // On API 33 and above, only a null type reaches this branch.
                    return false;
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return activity.shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE);
                } else {
                    // Below API 30, true requires the rationale flag for both read and write
                    // storage.
                    return activity.shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE) &&
                            activity.shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE);
                }
            }
        } else {
            throw new RuntimeException("Context should be instanceof AppCompatActivity.");
        }
        // Reached only for NOTIFICATION below API 33, where there is no permission to explain.
        return false;
    }

    /**
     * Permission type
     */
    public enum PermissionType {
        CAMERA,
        /**
         * Stands for image and video access together: both permissions from API 33, and the shared
         * storage permissions on older versions.
         */
        MEDIA,
        IMAGE,
        VIDEO,
        AUDIO,
        NOTIFICATION
    }
}
