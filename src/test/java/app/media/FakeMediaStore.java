/*
 * Stands in for the system media provider in Robolectric tests, using one in-memory SQLite table
 * whose columns carry MediaStore's names. Code under test can therefore insert, query, update,
 * delete and open images through a ContentResolver unchanged. A trailing numeric path segment
 * narrows any call to that row, and openFile serves the file at the row's stored path.
 */
package app.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test helper: the device's media store for images, kept in an in-memory table. An insert on Q+
 * gets its file path under the external storage from RELATIVE_PATH and DISPLAY_NAME, and its
 * bucket from the folder.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Created in onCreate and shared by every call, so rows live as long as this provider
     * instance.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, title TEXT,"
                + " bucket_display_name TEXT, mime_type TEXT, _data TEXT, relative_path TEXT, is_pending INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, _size INTEGER)");
        return true;
    }

    private static String where(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        // A collection uri such as the external images one has no numeric last segment, so the
        // caller's selection is used as is.
        if (id == null || !id.matches("\\d+"))
            return selection;
        // Example: .../media/5 with selection mime_type = ? becomes _id = 5 AND (mime_type = ?);
        // the parentheses stop an OR in the selection from escaping the id test.
        return "_id = " + id + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("images", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Callers that give no DATA path must give both RELATIVE_PATH and DISPLAY_NAME, since the
        // path is built from them.
        if (!values.containsKey(MediaStore.MediaColumns.DATA)) {
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            values.put(MediaStore.MediaColumns.DATA, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        }
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        // The bucket is the parent folder's name, so DCIM/Camera/a.jpg gives Camera.
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        // The new row id is appended to the external images uri, whatever uri was passed in.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("images", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!cursor.moveToFirst())
                throw new FileNotFoundException(uri.toString());
            File file = new File(cursor.getString(0));
            // Makes the folders so that a row inserted before its file exists can be opened for
            // writing.
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
