/*
 * Captures, picks, decodes, resizes and shares media through Android intents, the content resolver
 * and BitmapFactory. Camera capture writes into a temp file exposed through a FileProvider and is
 * started with request code 906, and gallery picking uses 907. The matching process*Result
 * methods, called with the activity result, act only on those codes and hand a Uri or a decoded
 * Bitmap to the listener depending on its type. The Uri decoders share one pipeline: a bounds-only
 * decode, an integer sample size from calculateInSampleSize, a sampled decode, then one matrix
 * that scales down what still exceeds the limit and applies the EXIF rotation. Most failures are
 * printed, passed to the optional ErrorLogger and turned into a null or zero result instead of
 * being thrown.
 */
package app.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileDescriptor;
import java.util.List;

import v0.BitmapResultListener;
import v0.ImageConfig;
import v0.UriResultListener;

public abstract class ImageUtils {

    /**
     * Launches a camera app to write a full-size photo into temp.jpg in the app-specific temp
     * directory. processCameraResult later reads the same file name, so the two must stay in step.
     * A null activity is logged and rethrown, while any failure inside the try is only logged.
     */
    public static void captureImageFromCamera(final Activity activity, final ErrorLogger errorLogger) {
        if (activity != null) {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = MediaHelper.getFileFromAppSpecificTempDir(activity, "temp.jpg", errorLogger);

                // When the temp file is missing, nothing is launched and nothing is logged, so the
                // caller gets no result callback at all.
                if (photoFile != null && photoFile.exists()) {
                    // The authority is the package name plus .provider, so a FileProvider must be
                    // declared under exactly that authority; otherwise getUriForFile throws and
                    // the catch logs it.
                    Uri photoUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", photoFile);

                    List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Every activity that can handle the capture intent gets read and write access
                    // to the URI, so whichever camera app runs can write the photo into it.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // 906 is the camera request code
                    activity.startActivityForResult(takePictureIntent, 906);
                }
            }
            catch (final Exception e) {
                e.printStackTrace();
                if (errorLogger != null)
                    errorLogger.log(e, "Exception");
            }
        }
        else {
            final RuntimeException exception = new RuntimeException("Activity can't be null in ImageUtils.captureImageFromCamera method");
            if (errorLogger != null)
                errorLogger.log(exception, "Exception");
            throw exception;
        }
    }

    /**
     * Computes the size that fits the longer side into maxDim while keeping the aspect ratio,
     * using BitmapFactory.Options only to carry outWidth and outHeight. The condition reduces to
     * height strictly greater than width, so a square or landscape image is scaled by its width.
     * For 2000 by 1500 and maxDim 1500 the ratio is 0.75, giving 1500 by 1125; the added 0.5
     * rounds each side to the nearest pixel.
     */
    private static BitmapFactory.Options calculateScaledOptions(final int original_width, final int original_height, final int maxDim) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final float ratio;

        if ((original_width <= original_height) && (original_height > original_width))
            ratio = ((float)maxDim) / original_height;
        else
            ratio = ((float)maxDim) / original_width;

        options.outWidth = (int) ((original_width * ratio) + 0.5f);
        options.outHeight = (int) ((original_height * ratio) + 0.5f);

        return options;
    }

    /**
     * Fits an image of the given proportions into a width by height box. For an original of 400 by
     * 200 and a 300 by 300 box, ratio is 2 and heightAtFullWidth is 150, which fits, so the result
     * is {300, 150}. If that height does not fit, the full-height pair is returned when its width
     * fits, else {0, 0}, which is also the result on any exception.
     */
    public static float[] calculateScaledSize(final float original_width, final float original_height, int width, int height, final ErrorLogger errorLogger) {
        try {
            final float ratio = original_width / original_height;
            final float heightAtFullWidth = width / ratio;
            final float widthAtFullHeight = height * ratio;

            if ((width <= width) && (heightAtFullWidth <= height))
                return new float[]{width, heightAtFullWidth};
            else if ((widthAtFullHeight <= width) && (height <= height))
                return new float[]{widthAtFullHeight, height};
            else
                return new float[]{0f, 0f};
        }
        catch (final Exception e) {
            e.printStackTrace();
            if (errorLogger != null)
                errorLogger.log(e, "Exception");
            return new float[]{0f, 0f};
        }
    }

    /**
     * Returns how many times maxDim fits whole into the longer side, with a floor of 1. For a
     * longer side of 4000 and maxDim 1000, the loop first passes at i = 5, since 5000 > 4000, and
     * returns 4. When maxDim already exceeds the longer side, the loop stops at i = 1,
     * inSampleSize becomes 0, and 1 is returned.
     */
    public static int calculateInSampleSize(final int original_width, final int original_height, final int maxDim) {
        int inSampleSize = Integer.MAX_VALUE;
        final int maxOriginal = Math.max(original_width, original_height);

        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            if (i * maxDim > maxOriginal) {
                inSampleSize = i - 1;
                break;
            }
        }

        if (inSampleSize > 0)
            return inSampleSize;
        else
            return 1;
    }

    /**
     * Decodes a file in two passes. The first, with inJustDecodeBounds, reads only the image size;
     * the second decodes pixels with a sample size that makes the longer of reqWidth and reqHeight
     * the limit. Because the sample size is rounded down, the bitmap can stay larger than
     * requested: a 4000-pixel side with a 1500 limit gives sample size 2 and 2000 pixels, and no
     * further scaling happens here. Error subclasses such as OutOfMemoryError are caught too and
     * yield null.
     */
    public static Bitmap decodeSampledFile(final String filePath, final float reqWidth, final float reqHeight, final ErrorLogger errorLogger) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            final int maxDim = (int)Math.max(reqWidth, reqHeight);

            sampleOptions.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxDim);

            return BitmapFactory.decodeFile(filePath, sampleOptions);
        }
        catch (final Exception | Error e) {
            e.printStackTrace();
            if (errorLogger != null)
                errorLogger.log(e, "Exception | Error");
            return null;
        }
    }

    /**
     * Uses the same two-pass decode as decodeSampledFile, but the limit is a fraction of the
     * file's own longer side. A percentage of 0.25 on a 4000-pixel side gives maxDim 1000 and a
     * sample size of 4, while a value of 1 or more leaves the sample size at 1.
     */
    public static Bitmap decodeFileByPercentage(final String filePath, final float percentage, final ErrorLogger errorLogger) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            final int maxDim = (int)(Math.max(options.outWidth, options.outHeight) * percentage);

            sampleOptions.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxDim);

            return BitmapFactory.decodeFile(filePath, sampleOptions);
        }
        catch (final Exception | Error e) {
            e.printStackTrace();
            if (errorLogger != null)
                errorLogger.log(e, "Exception | Error");
            return null;
        }
    }

    /**
     * Decodes a content or file URI so its longer side is at most the larger of screenWidth and
     * screenHeight, turned upright by its EXIF rotation. It returns null when the descriptor
     * cannot be opened or anything fails before the sampled decode is stored. A failure after that
     * point returns the sampled bitmap without the final scale and rotation.
     */
    public static Bitmap decodeUriForScreen(final Context context, final Uri imgUri, final float screenWidth, final float screenHeight, final ErrorLogger errorLogger) {
        Bitmap bit = null;

        // The descriptor is closed on every path, also when the decode throws.
        try (final ParcelFileDescriptor parcelFileDescriptor =
                     context.getApplicationContext().getContentResolver().openFileDescriptor(imgUri, "r")) {

            if (parcelFileDescriptor != null) {
                final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // In the bounds pass, inJustDecodeBounds makes the decoder fill only outWidth and
                // outHeight, without allocating pixels.
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

                final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                final int maxDim = (int)Math.max(screenWidth, screenHeight);

                sampleOptions.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxDim);
                bit = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, sampleOptions);

                final Matrix matrix = new Matrix();
                // The sample size rounds down, so the decoded bitmap can still exceed maxDim. For
                // a 4000 by 3000 image and maxDim 1500, the sample size is 2 and the decode is
                // 2000 by 1500; this scale then brings it to 1500 by 1125.
                if (bit.getWidth() > maxDim || bit.getHeight() > maxDim) {
                    final BitmapFactory.Options scaledSize = calculateScaledOptions(bit.getWidth(), bit.getHeight(), maxDim);
                    matrix.postScale(((float) scaledSize.outWidth) / bit.getWidth(), ((float) scaledSize.outHeight) / bit.getHeight());
                }

                // The rotation is appended after the scale in the same matrix, so one createBitmap
                // call applies both, and the rotation acts on the already-limited size.
                final int rotation = ExifUtils.getRotation(fileDescriptor, errorLogger);

                if (rotation != 0)
                    matrix.postRotate(rotation);

                bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
            }
            else {
                // A null descriptor is only logged, and the method returns null.
                if (errorLogger != null)
                    errorLogger.log(new Exception("parcelFileDescriptor is null"), "In getBitmapFromUri(Context context, Uri uri, float screenWidth, float screenHeight, CrashlyticsHelper crashlyticsHelper) method");
            }
        }
        catch (final Exception | Error e) {
            e.printStackTrace();
            if (errorLogger != null)
                errorLogger.log(e, "Exception | Error");
        }

        return bit;
    }

    /**
     * Follows the same pipeline as decodeUriForScreen, but the limit is percentage times the
     * image's own longer side from the bounds pass, and the sampled bitmap is decoded as mutable.
     */
    public static Bitmap decodeUriByPercentage(final Context context, final Uri imgUri, final float percentage, final ErrorLogger errorLogger) {
        Bitmap bit = null;

        // The descriptor is closed on every path, also when the decode throws.
        try (final ParcelFileDescriptor parcelFileDescriptor =
                     context.getApplicationContext().getContentResolver().openFileDescriptor(imgUri, "r")) {

            if (parcelFileDescriptor != null) {
                final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

                final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                // For a 4000 by 3000 image and percentage 0.5, maxDim is 2000 and the sample size
                // is 2. The 2000 by 1500 decode already fits, so no scale is added.
                final int maxDim = (int)(Math.max(options.outWidth, options.outHeight) * percentage);

                sampleOptions.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxDim);
                sampleOptions.inMutable = true;
                bit = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, sampleOptions);

                final Matrix matrix = new Matrix();
                if (bit.getWidth() > maxDim || bit.getHeight() > maxDim) {
                    final BitmapFactory.Options scaledSize = calculateScaledOptions(bit.getWidth(), bit.getHeight(), maxDim);
                    matrix.postScale(((float) scaledSize.outWidth) / bit.getWidth(), ((float) scaledSize.outHeight) / bit.getHeight());
                }

                final int rotation = ExifUtils.getRotation(fileDescriptor, errorLogger);

                if (rotation != 0)
                    matrix.postRotate(rotation);

                bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
            }
            else {
                if (errorLogger != null)
                    errorLogger.log(new Exception("parcelFileDescriptor is null"), "In getBitmapFromUri(Context context, Uri uri, float sizePercentage, CrashlyticsHelper crashlyticsHelper) method");
            }
        }
        catch (final Exception | Error e) {
            e.printStackTrace();
            if (errorLogger != null)
                errorLogger.log(e, "Exception | Error");
        }

        return bit;
    }

    /**
     * Follows the same pipeline, using the caller's maxDim directly as the limit on the longer
     * side and decoding the sampled bitmap as mutable.
     */
    public static Bitmap decodeUriByMaxDim(final Context context, final Uri imgUri, final int maxDim, final ErrorLogger errorLogger) {
        Bitmap bit = null;

        // The descriptor is closed on every path, also when the decode throws.
        try (final ParcelFileDescriptor parcelFileDescriptor =
                     context.getApplicationContext().getContentResolver().openFileDescriptor(imgUri, "r")) {

            if (parcelFileDescriptor != null) {
                final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

                final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();

                sampleOptions.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxDim);
                sampleOptions.inMutable = true;
                bit = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, sampleOptions);

                final Matrix matrix = new Matrix();
                if (bit.getWidth() > maxDim || bit.getHeight() > maxDim) {
                    final BitmapFactory.Options scaledSize = calculateScaledOptions(bit.getWidth(), bit.getHeight(), maxDim);
                    matrix.postScale(((float) scaledSize.outWidth) / bit.getWidth(), ((float) scaledSize.outHeight) / bit.getHeight());
                }

                final int rotation = ExifUtils.getRotation(fileDescriptor, errorLogger);

                if (rotation != 0)
                    matrix.postRotate(rotation);

                bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
            }
            else {
                if (errorLogger != null)
                    errorLogger.log(new Exception("parcelFileDescriptor is null"), "In getBitmapFromUri(Context context, Uri uri, int maxDim, CrashlyticsHelper crashlyticsHelper) method");
            }
        }
        catch (final Exception | Error e) {
            e.printStackTrace();
            if (errorLogger != null)
                errorLogger.log(e, "Exception | Error");
        }

        return bit;
    }

    //Returns the image width and height with the EXIF rotation applied
    public static int[] getImageDimensionsWithExif(final Context context, final Uri uri, final ErrorLogger errorLogger) {
        // Only the bounds are decoded, so no pixel memory is used. The result is {width, height}
        // as seen after rotation, or null when the descriptor is null or anything throws.
        try {
            final ParcelFileDescriptor parcelFileDescriptor =
                    context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");

            if (parcelFileDescriptor != null) {
                final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

                final int rotation = ExifUtils.getRotation(fileDescriptor, errorLogger);
                final int width;
                final int height;

                // Rotations of 0, 180 and 360 keep the stored orientation. Any other value, such
                // as 90 or 270, swaps the sides, so a stored 4000 by 3000 image with rotation 90
                // reports {3000, 4000}.
                if (rotation == 0 || rotation == 180 || rotation == 360) {
                    width = options.outWidth;
                    height = options.outHeight;
                }
                else {
                    width = options.outHeight;
                    height = options.outWidth;
                }

                parcelFileDescriptor.close();
                return new int[]{width, height};
            }
            else {
                if (errorLogger != null)
                    errorLogger.log(new Exception("parcelFileDescriptor is null"), "In getImageDimensionsWithExif(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) method");
            }
        }
        catch (final Exception | Error e) {
            e.printStackTrace();
            if (errorLogger != null)
                errorLogger.log(e, "Exception | Error");
        }

        return null;
    }

    public static void selectImageFromGallery(final Activity activity, final String chooserString, final ErrorLogger errorLogger) {
        if (activity != null) {
            final Intent pickPhotoIntent = new Intent();
            pickPhotoIntent.setType("image/*");
            pickPhotoIntent.setAction(Intent.ACTION_PICK);
            final Intent uriIntent = Intent.createChooser(pickPhotoIntent, chooserString);
            // 907 is the gallery request code
            activity.startActivityForResult(uriIntent, 907);
        }
        else {
            final RuntimeException exception = new RuntimeException("Activity can't be null in ImageUtils.selectImageFromGallery method");
            if (errorLogger != null)
                errorLogger.log(exception, "In selectImageFromGallery method");
            throw exception;
        }
    }

    //To get image filePath
    public static String getImagePath(final Context context, final Uri uri, final ErrorLogger errorLogger) {
        // Reads the file path from the DATA column of the first row, or uses the URI's own path
        // when the resolver returns no cursor. An empty cursor or a missing column makes getString
        // throw, and the catch turns that into null; try-with-resources closes the cursor either
        // way.
        try (final Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, null, null, null, null)) {
            String fileName;

            if (cursor == null)
                fileName = uri.getPath();
            else {
                cursor.moveToFirst();
                final int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                fileName = cursor.getString(idx);
            }
            return fileName;
        }
        catch (final Exception e) {
            e.printStackTrace();
            if (errorLogger != null)
                errorLogger.log(e, "Exception");
            return null;
        }
    }

    //To get video filePath
    public static String getVideoPath(final Context context, final Uri uri, final ErrorLogger errorLogger) {
        // Performs the same lookup as getImagePath, reading the video DATA column.
        try (final Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, null, null, null, null)) {
            String fileName;

            if (cursor == null)
                fileName = uri.getPath();
            else {
                cursor.moveToFirst();
                final int idx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                fileName = cursor.getString(idx);
            }
            return fileName;
        }
        catch (final Exception e) {
            e.printStackTrace();
            if (errorLogger != null)
                errorLogger.log(e, "Exception");
            return null;
        }
    }

    //To get audio filePath
    public static String getAudioPath(final Context context, final Uri uri, final ErrorLogger errorLogger) {
        // Performs the same lookup as getImagePath, reading the audio DATA column.
        try (final Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, null, null, null, null)) {
            String fileName;

            if (cursor == null)
                fileName = uri.getPath();
            else {
                cursor.moveToFirst();
                final int idx = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                fileName = cursor.getString(idx);
            }
            return fileName;
        }
        catch (final Exception e) {
            e.printStackTrace();
            if (errorLogger != null)
                errorLogger.log(e, "Exception");
            return null;
        }
    }

    /**
     * Shares a local media file through an ACTION_SEND chooser. A non-cancelable progress dialog
     * is shown first, and the path lookup and chooser launch run on a new thread. That thread
     * dismisses the dialog at the end, whether sharing succeeded or failed, unless the activity is
     * finishing or destroyed by then. A null, finishing or destroyed activity is only logged, with
     * no dialog or thread.
     */
    public static void shareMedia(final Activity activity, final Uri mediaUri, final String appName, final String shareMessage,
                                  final boolean isAdFree, final MediaHelper.MediaType media_type, final ErrorLogger errorLogger) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            final ProgressDialog progressDialog = ProgressDialog.show(activity, "", activity.getString(StringIds.loadingMessage), true);
            progressDialog.setCancelable(false);

            final Thread thread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final Intent share = new Intent(Intent.ACTION_SEND);
                                final String path;

                                // The media type picks both the resolver column and the MIME type;
                                // any other type leaves path null, which is logged below.
                                if (media_type == MediaHelper.MediaType.IMAGE) {
                                    path = ImageUtils.getImagePath(activity, mediaUri, errorLogger);
                                    share.setType("image/*");
                                }
                                else if (media_type == MediaHelper.MediaType.VIDEO) {
                                    path = ImageUtils.getVideoPath(activity, mediaUri, errorLogger);
                                    share.setType("video/*");
                                }
                                else if (media_type == MediaHelper.MediaType.AUDIO) {
                                    path = ImageUtils.getAudioPath(activity, mediaUri, errorLogger);
                                    share.setType("audio/*");
                                }
                                else
                                    path = null;

                                if (path != null) {
                                    final File file = new File(path);

                                    share.putExtra(Intent.EXTRA_SUBJECT, appName);

                                    // The text extra is added only when isAdFree is false: the
                                    // share message followed immediately by the store listing link
                                    // for this package.
                                    if (!isAdFree)
                                        share.putExtra(Intent.EXTRA_TEXT, shareMessage + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());

                                    // getUriForFile throws for a file outside the provider's
                                    // configured paths, which ends in the catch with no chooser
                                    // shown.
                                    final Uri fileUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", file);
                                    // Every app that can handle the share is granted read access
                                    // before the chooser opens, so the chosen target can open the
                                    // stream URI.
                                    final List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

                                    for (final ResolveInfo resolveInfo : resInfoList) {
                                        final String packageName = resolveInfo.activityInfo.packageName;
                                        activity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }

                                    share.putExtra(Intent.EXTRA_STREAM, fileUri);

                                    activity.startActivity(Intent.createChooser(share, activity.getString(StringIds.shareChooserTitle)));
                                }
                                else {
                                    if (errorLogger != null)
                                        errorLogger.log(new Exception("path is null"), "In shareMedia method");
                                }
                            }
                            catch (final Exception e) {
                                e.printStackTrace();
                                if (errorLogger != null)
                                    errorLogger.log(e, "Exception");
                            }

                            // This check sits outside the try, so the dialog is dismissed after
                            // errors too.
                            if (!activity.isFinishing() && !activity.isDestroyed())
                                progressDialog.dismiss();
                        }
                    }
            );
            thread.start();
        }
        else {
            if (errorLogger != null)
                errorLogger.log(new Exception("(activity != null && !activity.isFinishing() && !activity.isDestroyed()) is false"), "In shareMedia(Activity activity, Uri mediaUri, String appName, String shareMessage, boolean isPremium, MediaUtils.MEDIA_TYPE media_type, CrashlyticsHelper crashlyticsHelper) method");
        }
    }

    /**
     * Scales bit to fit inside reqWidth by reqHeight, keeping its aspect ratio. Here width holds
     * the height at the full requested width, and height holds the width at the full requested
     * height. For a 1000 by 500 bitmap and a 200 by 200 request, ratio is 2 and width is 100,
     * which fits, so the result is 200 by 100.
     */
    public static Bitmap resizeBitmap(final Bitmap bit, final int reqWidth, final int reqHeight, final ErrorLogger errorLogger) {
        Bitmap finalBit = null;

        try {
            if (bit != null) {
                float thumbWidth = bit.getWidth(), thumbHeight = bit.getHeight();
                final float ratio = (float) bit.getWidth() / bit.getHeight();
                final float width = reqWidth / ratio;
                final float height = reqHeight * ratio;

                // The first branch is taken whenever the height at full requested width fits. A
                // null input is logged and yields null, while an exception returns the input
                // bitmap itself rather than null.
                if ((reqWidth <= reqWidth) && (width <= reqHeight)) {
                    thumbWidth = reqWidth;
                    thumbHeight = (int) width;
                }
                else if ((height <= reqWidth) && (reqHeight <= reqHeight)) {
                    thumbWidth = (int) height;
                    thumbHeight = reqHeight;
                }

                finalBit = Bitmap.createScaledBitmap(bit, (int) thumbWidth, (int) thumbHeight, false);
            }
            else {
                if (errorLogger != null)
                    errorLogger.log(new Exception("bit is null"), "In resizeBitmap(Bitmap bit, int width, int height, CrashlyticsHelper crashlyticsHelper) method");

                return null;
            }
        }
        catch (final Exception | Error e) {
            e.printStackTrace();
            if (errorLogger != null)
                errorLogger.log(e, "Exception | Error");
            return bit;
        }

        return finalBit;
    }

    /**
     * Handles the camera result only for RESULT_OK and request code 906, re-reading the temp.jpg
     * written by captureImageFromCamera. A UriResultListener gets the file's URI, or null if the
     * file is gone; a BitmapResultListener gets a decoded bitmap, or null. Any other listener
     * type, a null listener or a null context is only logged.
     */
    public static void processCameraResult(final Context context, final int requestCode, final int resultCode, final ImageConfig resultListener,
                                           final ErrorLogger errorLogger) {
        if (resultCode == Activity.RESULT_OK && requestCode == 906) {
            try {
                if (context != null) {
                    final File photoFile = MediaHelper.getFileFromAppSpecificTempDir(context, "temp.jpg", errorLogger);

                    if (resultListener != null) {
                        if (resultListener instanceof UriResultListener) {
                            final Uri imgUri;
                            if (photoFile != null && photoFile.exists())
                                imgUri = Uri.fromFile(photoFile);
                            else
                                imgUri = null;

                            ((UriResultListener)resultListener).onUriResult(imgUri);
                        }
                        else if (resultListener instanceof BitmapResultListener) {
                            final Bitmap bit;

                            if (photoFile != null && photoFile.exists()) {
                                // ImageConfig.sizes is static state shared with the gallery path.
                                // When entries 0 and 1 are both non-zero, they are the screen
                                // bounds for decodeUriForScreen; otherwise entry 2 is the fraction
                                // passed to decodeUriByPercentage.
                                final float[] sizes = ImageConfig.sizes;

                                if (sizes[0] != 0 && sizes[1] != 0)
                                    bit = ImageUtils.decodeUriForScreen(context, Uri.fromFile(photoFile), sizes[0], sizes[1], errorLogger);
                                else
                                    bit = ImageUtils.decodeUriByPercentage(context, Uri.fromFile(photoFile), sizes[2], errorLogger);
                            }
                            else
                                bit = null;

                            ((BitmapResultListener)resultListener).onBitmapResult(bit);
                        }
                        else {
                            if (errorLogger != null)
                                errorLogger.log(new Exception("Not a instance of any resultListener"), "In processCameraResult method");
                        }
                    }
                    else {
                        if (errorLogger != null)
                            errorLogger.log(new Exception("resultListener is null"), "In processCameraResult method");
                    }
                }
                else {
                    if (errorLogger != null)
                        errorLogger.log(new Exception("context is null"), "In processCameraResult method");
                }
            }
            catch (final Exception e) {
                e.printStackTrace();
                if (errorLogger != null)
                    errorLogger.log(e, "Exception");
            }
        }
    }

    /**
     * Handles the gallery result only for RESULT_OK and request code 907. It takes the picked URI
     * from data and dispatches on the listener type the same way as processCameraResult, with the
     * same sizes rule for bitmaps.
     */
    public static void processGalleryResult(final Context context, final int requestCode, final int resultCode, final Intent data,
                                            final ImageConfig resultListener, final ErrorLogger errorLogger) {
        if (resultCode == Activity.RESULT_OK && requestCode == 907) {
            try {
                if (context != null && data != null) {
                    final Uri imgUri = data.getData();
                    context.getApplicationContext().grantUriPermission(context.getPackageName(), imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    if (resultListener != null) {
                        if (resultListener instanceof UriResultListener)
                            ((UriResultListener)resultListener).onUriResult(imgUri);
                        else if (resultListener instanceof BitmapResultListener) {
                            final Bitmap bit;
                            final float[] sizes = ImageConfig.sizes;

                            if (sizes[0] != 0 && sizes[1] != 0)
                                bit = ImageUtils.decodeUriForScreen(context, imgUri, sizes[0], sizes[1], errorLogger);
                            else
                                bit = ImageUtils.decodeUriByPercentage(context, imgUri, sizes[2], errorLogger);

                            ((BitmapResultListener)resultListener).onBitmapResult(bit);
                        }
                        else {
                            if (errorLogger != null)
                                errorLogger.log(new Exception("Not a instance of any resultListeners"), " In processGalleryResult method");
                        }
                    }
                    else {
                        if (errorLogger != null)
                            errorLogger.log(new Exception("resultListener is null"), " In processGalleryResult method");
                    }
                }
                else {
                    if (errorLogger != null)
                        errorLogger.log(new Exception("(context != null && data != null) is false"), " In processGalleryResult method");
                }
            }
            catch (final Exception e) {
                e.printStackTrace();
                if (errorLogger != null)
                    errorLogger.log(e, "Exception");
            }
        }
    }
}
