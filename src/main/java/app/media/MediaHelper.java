package app.media;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import callback.DeleteCallback;

@SuppressWarnings("All")
public abstract class MediaHelper {

    /**
     * Holds the callback of the most recent delete call only. A new call replaces it. It is weak
     * so it does not keep the callback alive. It is cleared after onSuccess or onFailure so each
     * callback fires at most once.
     */
    private static WeakReference<DeleteCallback> onDeleteMediaListenerWeakReference;

    public enum MediaType {
        IMAGE, VIDEO, AUDIO
    }

    public enum SortOrder {
        NAME_ASC, DATE_DESC
    }

    /*******************************************************************************************************************
     *********************************************    Load Images   *****************************************************
     ******************************************************************************************************************/

    /**
     * Loads all image uris of MediaStore.Images.Media.EXTERNAL_CONTENT_URI whose mime type matches one of the given
     * extensions & groups them by album (bucket display name).
     */
    public static LinkedHashMap getImagesUrisGroupByFolder(@NonNull Context context,
                                                         @NonNull String[] acceptableExtensionArray,
                                                         @NonNull SortOrder sortOrder,
                                                         @Nullable ErrorLogger errorLogger) {

        /* Key for Bucket Name & value is image uri list. It will have all image uris */
        LinkedHashMap imagesGroupByFolderMap = new LinkedHashMap<String, List<Uri>>();

        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

        String selection = null;
        String[] selectionArgs = null;

        // 1. Get all acceptable image mime type list from extensionArray. extensionArray contains extension like jpg, png etc
        List<String> mimeTypeList = new ArrayList<>();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        for (String extension : acceptableExtensionArray) {
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
            // Extensions with no known mime type are dropped without notice.
            if (mimeType != null) mimeTypeList.add(mimeType);
        }

        // 2. Add all mime type list to selectionArgs array.
        selectionArgs = new String[mimeTypeList.size()];
        selection = "mime_type IN(";
        // Adds one placeholder per mime type, e.g. two types give "mime_type IN(?,?)" with the
        // types as selectionArgs.
        for (int i = 0; i < mimeTypeList.size(); i++) {
            selectionArgs[i] = mimeTypeList.get(i);

            selection += "?";
            if (i < mimeTypeList.size() - 1)
                selection += ",";
        }
        // Closed after the loop, so no known mime type gives "mime_type IN()", which matches none.
        selection += ")";

        // 3. Check Sort order which will default DATE_DESC order.
        String sortBy = (sortOrder == SortOrder.NAME_ASC) ? MediaStore.Images.Media.DISPLAY_NAME + " COLLATE NOCASE ASC" : MediaStore.Images.Media.DATE_ADDED + " DESC";

        // 4. Query content provider using above projection, selection, selectionArgs & sortOrder
        Cursor cursor = context.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortBy);

        if (cursor != null) {
            // 5. Get column Index. Below id column will give _id of image from media storage.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int bucketDisplayNameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            // 6. Iterate all matching images from mediastore.
            while (cursor.moveToNext()) {
                // 7. Get id & contentUri(image uri) from cursor. uri example: content://media/external/images/media/13866
                long id = cursor.getLong(idColumn);
                // The bucket name may be null. LinkedHashMap accepts a null key, so such images
                // are grouped under null.
                String bucketDisplayName = cursor.getString(bucketDisplayNameColumn);
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                // 8. Add contentUri to the list of its album
                if (imagesGroupByFolderMap.containsKey(bucketDisplayName)) {

                    List imageUriList = (List<Uri>) imagesGroupByFolderMap.get(bucketDisplayName);
                    if (imageUriList != null) {
                        imageUriList.add(uri);
                    }

                } else {
                    List<Uri> imageUriList = new ArrayList<>();
                    imageUriList.add(uri);
                    imagesGroupByFolderMap.put(bucketDisplayName, imageUriList);
                }
            }

            cursor.close();

        } else {
            if (errorLogger != null)
                errorLogger.log(new Exception("cursor is null"), "In getImagesUrisGroupByFolder method");
        }

        return imagesGroupByFolderMap;
    }

    /*******************************************************************************************************************
     *********************************************   Save Images   **************************************************
     ******************************************************************************************************************/

    /**
     * @param context
     * @param bitmap
     * @param folderName - it can be any directory name. This method will create that directory in "Pictures" folder in device.
     * @param imageName  - Image name that you want to give. It must have extension like .jpg, .png, .webp
     * @param errorLogger - ErrorLogger instance. ErrorLogger can be null if you don't want this callback.
     */
    public static SaveResult saveImage(@NonNull Context context, Bitmap bitmap,
                                     @NonNull String imageName, @NonNull String folderName, @Nullable ErrorLogger errorLogger) {
        Bitmap.CompressFormat imageFormat;
        String mimeType;

        // 1. Throw Runtime exception if imageName does not contain extension, because the caller passed a wrong name
        if (!imageName.contains(".")) {
            RuntimeException ex = new RuntimeException("ImageName is incorrect. ImageName must contain extension like Abc.jpg, Abc.png or Abc.webp");
            if (errorLogger != null) errorLogger.log(ex, "In saveImage method: " + "Image name incorrect.");
            throw ex;
        }

        // 2. Image file extension taken from imageName. example: .jpg
        String imageExtension = imageName.substring(imageName.lastIndexOf("."));

        // 3. Check extension is valid. Valid extension is .jpg, .jpeg, .png, .webp
        if (imageExtension.equalsIgnoreCase(".jpg")) {
            imageFormat = Bitmap.CompressFormat.JPEG;
            mimeType = "image/jpeg";
        } else if (imageExtension.equalsIgnoreCase(".jpeg")) {
            imageFormat = Bitmap.CompressFormat.JPEG;
            mimeType = "image/jpeg";
        } else if (imageExtension.equalsIgnoreCase(".png")) {
            imageFormat = Bitmap.CompressFormat.PNG;
            mimeType = "image/png";
        } else if (imageExtension.equalsIgnoreCase(".webp")) {
            imageFormat = Bitmap.CompressFormat.WEBP;
            mimeType = "image/webp";
        } else {
            // throw Runtime exception, because the caller passed a wrong extension
            RuntimeException ex = new RuntimeException("Image extension incorrect. Extension must be ether .jpg, .jpeg, .png or .webp");
            if (errorLogger != null) errorLogger.log(ex, "In saveImage method: " + "Image extension incorrect.");
            throw ex;
        }

        boolean isSavedSuccessfully = false;
        String reason = "Initialized";

        long currentTimeInMilli = System.currentTimeMillis();

        Uri imageUri = null;
        OutputStream imageOutStream = null;
        File imageFile = null;

        // Android 10 & above write through MediaStore; older versions write the file directly and register it afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Add image information in MediaStore.Images.Media.EXTERNAL_CONTENT_URI uri.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
            values.put(MediaStore.Images.Media.DATE_TAKEN, currentTimeInMilli);
            // DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds,
            // e.g. 1234567 ms gives 1234 s.
            values.put(MediaStore.Images.Media.DATE_ADDED, currentTimeInMilli / 1000);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTimeInMilli / 1000);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);

            // If completely write image, we then update above is_pending value as 0
            values.put(MediaStore.Images.Media.IS_PENDING, 1);

            // Image uri. uri format: content://media/external/images/media. In this uri, we will get image after writing successfully.
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // Get OutputStream instance for writing image.
            if (imageUri != null) {
                try {
                    // An IOException from openOutputStream leaves the method undeclared through
                    // sneakyThrow.
                    imageOutStream = context.getContentResolver().openOutputStream(imageUri);
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            } else {
                // With a null uri the stream stays null, and the write step below logs it and
                // reports failure.
                if (errorLogger != null) errorLogger.log(new Exception("imageUri is null"), "In saveImage method");
            }

        } else {
            // 1. Get Pictures directory path
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!picturesDir.exists()) {
                // 1.1. If picturesDir is not exists then means "Pictures/" no created. in that case we will create it
                boolean isDirectoryCreated = picturesDir.mkdirs();

                if (!isDirectoryCreated) {
                    // 1.2. Pictures directory can't be created, so the image can't be saved.
                    reason = "PICTURES Directory not exist.";
                    // Records whether external storage was mounted, to explain why mkdirs failed.
                    reason += "\n Can't create PICTURES directory. External Storage is mounted: " + Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                    if (errorLogger != null)
                        errorLogger.log(new Exception("pictureDir.mkdirs() is false"), "In saveImage method: " + reason);
                    // imageUri is still null here, so the result reports failure with the reason
                    // built so far.
                    return new SaveResult(imageUri, reason);
                } else {
                    // 1.3 main picture directory create successfully and now we can create new directory in that path
                    reason = "PICTURES Directory not exist.";
                }
            }

            // 2. imageFolderFile is used for saving images. Create new directory under <sdcard>Pictures if not created
            File imageFolderFile = new File(picturesDir, folderName);

            if (!imageFolderFile.exists()) {

                // Plain assignment, so this replaces any reason set while creating Pictures.
                reason = "\n" + folderName + " directory not exist.";

                boolean isDirectoryCreated = imageFolderFile.mkdirs();

                if (!isDirectoryCreated) {
                    // 2.1. directory can't be created for saving image.
                    reason += "\n Can't create " + folderName + " directory to save image.";
                    if (errorLogger != null)
                        errorLogger.log(new Exception("imageFolderFile.mkdirs() is false"), "In saveImage method: " + reason);
                    return new SaveResult(imageUri, reason);
                }
            }

            // 3. Now create new file for saving new image under above created/existing directory
            imageFile = new File(imageFolderFile, imageName);
            try {
                // Opening the stream creates the file, or truncates one with the same name.
                imageOutStream = new FileOutputStream(imageFile);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        try {
            // 4. Write image to OutputStream
            if (imageOutStream != null) {
                // Quality 100 matters for JPEG and WEBP. PNG is lossless and ignores it.
                isSavedSuccessfully = bitmap.compress(imageFormat, 100, imageOutStream);
            } else {
                if (errorLogger != null) errorLogger.log(new Exception("imageOutStream is null"), "In saveImage method: " + reason);
            }

            if (!isSavedSuccessfully) {
                // if bitmap.compress not successful
                reason = "bitmap.compress is false";
                // The pending row inserted on Android 10+ is removed with the failed write.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imageUri != null)
                    context.getContentResolver().delete(imageUri, null, null);
                // A null uri in SaveResult is how callers learn the image was not saved. The
                // message holds the reason.
                imageUri = null;

            } else {
                // if bitmap.compress successful
                String result = "Saved Successfully";

                // 5. Finish writing by setting is_pending property as 0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_TAKEN, currentTimeInMilli);
                    values.put(MediaStore.Images.Media.DATE_ADDED, (currentTimeInMilli / 1000));
                    values.put(MediaStore.Images.Media.DATE_MODIFIED, (currentTimeInMilli / 1000));
                    // If completely write image, we then update is_pending value as 0
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);

                    // imageUri is non-null here: compress can only succeed when imageOutStream was
                    // opened, and on this branch that needs a non-null imageUri.
                    int updatedRowCount = context.getApplicationContext().getContentResolver().update(imageUri, values, null, null);
                    // Exactly one row, the inserted image, must change. Anything else is reported
                    // through a null uri.
                    if (updatedRowCount != 1) {
                        imageUri = null;
                        result = "Error while update is_pending";
                    }
                } else {

                    // The file size is read from disk for the SIZE column.
                    long fileSize = imageFile.length();

                    ContentValues values = new ContentValues(8);
                    values.put(MediaStore.Images.Media.TITLE, imageName);
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, currentTimeInMilli);
                    values.put(MediaStore.Images.Media.DATE_ADDED, (currentTimeInMilli / 1000));
                    values.put(MediaStore.Images.Media.DATE_MODIFIED, (currentTimeInMilli / 1000));
                    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                    // On versions before Android 10 the file already exists on disk. This insert
                    // registers its absolute path so it shows up in MediaStore.
                    values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                    values.put(MediaStore.Images.Media.SIZE, fileSize);

                    imageUri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                reason = result;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            if (errorLogger != null) errorLogger.log(ex, reason);

        } finally {
            if (imageOutStream != null) {
                try {
                    // Failing to close is rethrown and replaces the normal SaveResult.
                    imageOutStream.close();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }

            // The caller's bitmap is recycled once the write block is reached, whether or not the
            // write succeeded, so it must not be used afterwards. The early returns and the
            // rethrows above return before this point and leave it untouched.
            if (bitmap != null) bitmap.recycle();

        }

        return new SaveResult(imageUri, reason);
    }

    /**
     * Saves bitmap as <external files dir>/Pictures/<folderName>/<imageName> and returns the absolute path of the file,
     * or null if the file can't be created or bitmap.compress fails.
     */
    public static String saveImageInAppSpecificStorage(@NonNull Context context, Bitmap bitmap,
                                                    @NonNull String imageName,
                                                    @NonNull String folderName,
                                                    @Nullable ErrorLogger errorLogger) {

        // 1. Throw Runtime exception if imageName does not contain extension, because the caller passed a wrong name
        if (!imageName.contains(".")) {
            RuntimeException ex = new RuntimeException("ImageName is incorrect. ImageName must contain extension like Abc.jpg, Abc.png or Abc.webp");
            if (errorLogger != null) errorLogger.log(ex, "In saveImageInAppSpecificStorage method");
            throw ex;
        }

        // 2. Image file extension taken from imageName. example: .jpg
        String imageExtension = imageName.substring(imageName.lastIndexOf("."));
        Bitmap.CompressFormat imageFormat;

        // 3. Check extension is valid. Valid extension is .jpg, .jpeg, .png, .webp
        if (imageExtension.equalsIgnoreCase(".jpg")) {
            imageFormat = Bitmap.CompressFormat.JPEG;
        } else if (imageExtension.equalsIgnoreCase(".jpeg")) {
            imageFormat = Bitmap.CompressFormat.JPEG;
        } else if (imageExtension.equalsIgnoreCase(".png")) {
            imageFormat = Bitmap.CompressFormat.PNG;
        } else if (imageExtension.equalsIgnoreCase(".webp")) {
            imageFormat = Bitmap.CompressFormat.WEBP;
        } else {
            // throw Runtime exception, because the caller passed a wrong extension
            RuntimeException ex = new RuntimeException("Image extension incorrect. Extension must be ether .jpg, .jpeg, .png, .webp");
            if (errorLogger != null) errorLogger.log(ex, "In saveImageInAppSpecificStorage method");
            throw ex;
        }

        // 4. Get base File for app specific directory like <sdCardRootDirPath>/Android/data/<package_name>/files/Pictures
        File pictureDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // 5. Create parent image folder
        File imageFolderFile = new File(pictureDir, folderName);

        // 6. If directory not exist then create directory.
        if (!imageFolderFile.exists()) {

            boolean isDirectoryCreated = imageFolderFile.mkdirs();

            // Unlike saveImage, this method throws on a directory failure instead of returning a
            // result.
            if (!isDirectoryCreated) {
                // 6.1. directory can't be created for saving image.
                RuntimeException ex = new RuntimeException("Can't create directory to save image.");
                if (errorLogger != null)
                    errorLogger.log(ex, "In saveImageInAppSpecificStorage method");
                throw ex;
            }
        }

        // 7. Now create new file for saving new image under above created/existing directory
        File pictureFile = new File(imageFolderFile.getPath() + File.separator + imageName);
        // An existing file is reused as is. createNewFile only runs when the file is missing.
        if (!pictureFile.exists()) {
            boolean isFileCreated;
            try {
                isFileCreated = pictureFile.createNewFile();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            // false means the file appeared between the exists check and the create. The caller
            // then gets null.
            if (!isFileCreated) {
                if (errorLogger != null)
                    errorLogger.log(new Exception("pictureFile.createNewFile() is false"), "In saveImageInAppSpecificStorage method");
                return null;
            }
        }

        // 8. Compress bitmap & get result as boolean
        boolean isSavedSuccessfully;
        // The stream truncates any existing file, so an existing image of the same name is
        // overwritten.
        try (FileOutputStream pictureOutStream = new FileOutputStream(pictureFile)) {
            isSavedSuccessfully = bitmap.compress(imageFormat, 100, pictureOutStream);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }

        if (!isSavedSuccessfully) {
            // if bitmap.compress not successful
            if (errorLogger != null)
                errorLogger.log(new Exception("bitmap.compress is false"), "In saveImageInAppSpecificStorage method");
        }

        // 9. If bitmap.compress successful then return file Path. If not successful then return null.
        return isSavedSuccessfully ? pictureFile.getAbsolutePath() : null;
    }

    /*******************************************************************************************************************
     *********************************************   Delete Media   **************************************************
     ******************************************************************************************************************/

    /* Below method used for deleting one media*/

    public static void deleteMedia(@NonNull Activity activity,
                                   @NonNull Uri uriToDelete,
                                   @Nullable DeleteCallback deleteCallback,
                                   @Nullable ErrorLogger errorLogger) {

        // A single delete shares the multi-delete path, so the same callback rules apply.
        deleteMultipleMedia(activity, Collections.singletonList(uriToDelete), deleteCallback, errorLogger);
    }

    /* Below method used for deleting multiple media*/

    public static void deleteMultipleMedia(@NonNull Activity activity,
                                           @NonNull List<Uri> urisToDelete,
                                           @Nullable DeleteCallback deleteCallback,
                                           @Nullable ErrorLogger errorLogger) {

        // Set before any work, so every branch below reads the callback of this call.
        onDeleteMediaListenerWeakReference = new WeakReference<>(deleteCallback);

        ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();

        try {
            // 1. delete media by contentResolver
            int deletedCount = 0;
            for (Uri uri : urisToDelete) {
                deletedCount += contentResolver.delete(uri, null, null);
            }

            // Sums rows actually removed. A uri that matches no row counts as a failure, e.g. 3
            // uris with 2 rows deleted reports "Unable to delete 1 media."
            if (deletedCount == urisToDelete.size()) {
                if (onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) {
                    onDeleteMediaListenerWeakReference.get().onSuccess();
                    onDeleteMediaListenerWeakReference.clear();
                    onDeleteMediaListenerWeakReference = null;

                } else {
                    if (errorLogger != null)
                        errorLogger.log(new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"), "In deleteMultipleMedia method");
                }

            } else {
                if (onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) {
                    onDeleteMediaListenerWeakReference.get().onFailure("Unable to delete " + (urisToDelete.size() - deletedCount) + " media.");
                    onDeleteMediaListenerWeakReference.clear();
                    onDeleteMediaListenerWeakReference = null;

                } else {
                    if (errorLogger != null)
                        errorLogger.log(new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"), "In deleteMultipleMedia method");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            // Android 11 (R) is the first level that has MediaStore.createDeleteRequest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                // 2. delete media by PendingIntent
                try {
                    // The system shows a confirmation for these uris. The outcome comes back to
                    // the activity with request code 1234, not through deleteCallback. On this
                    // path the weak reference is left set.
                    PendingIntent pendingIntent = MediaStore.createDeleteRequest(contentResolver, urisToDelete);

                    // Finally show user the confirmation popup
                    ActivityCompat.startIntentSenderForResult(activity, pendingIntent.getIntentSender(), 1234, null, 0, 0, 0, null);


                } catch (IntentSender.SendIntentException intentSenderException) {
                    intentSenderException.printStackTrace();
                    if (errorLogger != null)
                        errorLogger.log(intentSenderException, "IntentSender.SendIntentException");

                    if (onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) {
                        onDeleteMediaListenerWeakReference.get().onFailure(intentSenderException.getMessage());
                        onDeleteMediaListenerWeakReference.clear();
                        onDeleteMediaListenerWeakReference = null;

                    } else {
                        if (errorLogger != null)
                            errorLogger.log(new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"), "In deleteMultipleMedia method");
                    }
                }

            } else {
                // 3. report the failure
                if (onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) {
                    onDeleteMediaListenerWeakReference.get().onFailure(ex.getMessage());
                    onDeleteMediaListenerWeakReference.clear();
                    onDeleteMediaListenerWeakReference = null;

                } else {
                    if (errorLogger != null)
                        errorLogger.log(new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"), "In deleteMultipleMedia method");
                }
            }
        }
    }

    /**
     * Loads the image uris of one album (bucket) located under Pictures or DCIM. If acceptableExtensionArray is given,
     * only images whose mime type ends with one of those extensions are returned.
     */
    public static List<Uri> getAllImageUrisFromFolder(@NonNull Context context,
                                              @NonNull String directoryName,
                                              @Nullable String[] acceptableExtensionArray,
                                              @NonNull SortOrder sortOrder,
                                              @Nullable ErrorLogger errorLogger) {

        List<Uri> imageUriList = new ArrayList<Uri>();

        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.MIME_TYPE};

        // 1. Bucket name is the last path segment of directoryName
        String bucketName = directoryName;
        if (directoryName.contains(File.separator)) {
            // The bucket is the last path segment, e.g. "Camera/Trips" gives bucket "Trips". The
            // full directoryName is still used in the LIKE patterns.
            String[] pathParts = directoryName.split(File.separator);
            bucketName = pathParts[pathParts.length - 1];
        }

        // 2. Select images of that bucket stored under Pictures/<directoryName> or DCIM/<directoryName>
        String selection = "bucket_display_name = ? " + " AND (" + MediaStore.Images.ImageColumns.DATA + " LIKE ? " + " OR " + MediaStore.Images.ImageColumns.DATA + " LIKE ? )";
        // The patterns match the path anywhere in DATA, so the folder matches under either
        // Pictures or DCIM, at any depth in the storage root.
        String[] selectionArgs = new String[]{bucketName, "%" + Environment.DIRECTORY_PICTURES + File.separator + directoryName + "%", "%" + Environment.DIRECTORY_DCIM + File.separator + directoryName + "%"};

        // 3. Check sort order
        String sortBy = (sortOrder == SortOrder.NAME_ASC) ? MediaStore.Images.Media.DISPLAY_NAME + " COLLATE NOCASE ASC" : MediaStore.Images.Media.DATE_ADDED + " DESC";

        // 4. Query content provider using above projection, selection, selectionArgs & sortOrder
        Cursor cursor = context.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortBy);

        if (cursor != null) {
            // 5. Get column Index. Below id column will give _id of image from media storage.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);

            // 6. Retrieving all images of a particular directory from mediastore as cursor instance.
            while (cursor.moveToNext()) {
                // 7. Get id & contentUri(image uri) from cursor. uri example: content://media/external/images/media/13866
                long id = cursor.getLong(idColumn);
                String mimeType = cursor.getString(mimeTypeColumn);
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                // 8. Add contentUri to contentUriList, filtered by mime type suffix if extensions are given
                if (mimeType != null && !mimeType.equals("")) {
                    // A null or empty extension array means no filtering: every image with a mime
                    // type is returned.
                    if (acceptableExtensionArray != null && acceptableExtensionArray.length > 0) {
                        for (String extension : acceptableExtensionArray) {
                            // Compares the extension to the end of the mime type or to its own
                            // mime type, e.g. "png" matches "image/png" and "jpg" matches
                            // "image/jpeg". An image is added once, whichever extension matches.
                            if (mimeType.endsWith(extension) || mimeType.equals(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))) {
                                imageUriList.add(contentUri);
                                break;
                            }
                        }
                    } else {
                        imageUriList.add(contentUri);
                    }
                }
            }

            cursor.close();

        } else {
            if (errorLogger != null)
                errorLogger.log(new Exception("cursor is null"), "In getAllImageUriListFromAFolder method");
        }

        return imageUriList;
    }

    /**
     * Get File from AndroidStorage/<app package>/files/Temp/<fileName>, creating it if needed.
     */
    public static File getFileFromAppSpecificTempDir(@NonNull Context context,
                                                     @NonNull String fileName,
                                                     @Nullable ErrorLogger errorLogger) {

        // 1. Find AndroidStorage/<app package>/files/Temp directory
        File pictureDir = context.getExternalFilesDir("Temp");

        if (pictureDir != null) {

            // 2. If directory not exist then create new.
            if (!pictureDir.exists()) {
                boolean isDirectoryCreated = pictureDir.mkdirs();
                if (!isDirectoryCreated) {
                    if (errorLogger != null)
                        errorLogger.log(new Exception("pictureDir.mkdirs() is false"), "In getFileFromAppSpecificTempDir method");
                    return null;
                }
            }

            // 3. Now find file inside above directory. If file not exist then create new.
            File pictureFile = new File(pictureDir.getPath() + File.separator + fileName);
            // An existing file is returned unchanged. Its content is not cleared.
            if (!pictureFile.exists()) {
                boolean isFileCreated;
                try {
                    isFileCreated = pictureFile.createNewFile();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }

                // Returns null, not the file, when the file cannot be created.
                if (!isFileCreated) {
                    if (errorLogger != null)
                        errorLogger.log(new Exception("pictureFile.createNewFile() is false"), "In getFileFromAppSpecificTempDir method");
                    return null;
                }
            }
            return pictureFile;

        } else {
            if (errorLogger != null)
                errorLogger.log(new Exception("pictureDir is null"), "In getFileFromAppSpecificTempDir method");

            return null;
        }
    }

    /* Rethrows a checked exception without declaring it */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The result of saveImage. uri is non-null only when the image was written and registered.
     * message holds the last reason.
     */
    public static final class SaveResult {

        public final Uri uri;
        public final String message;

        public SaveResult(Uri uri, String message) {
            this.uri = uri;
            this.message = message;
        }
    }
}
