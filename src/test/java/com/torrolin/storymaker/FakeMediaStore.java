/*
 * Stands in for the MediaStore provider in tests. install clears the shared list and registers
 * this class under MediaStore.AUTHORITY; add appends an id and album pair and returns its content
 * URI. query ignores its URI, selection and sort order and returns every image. delete either
 * refuses through othersOwn or removes by the URI's id, and call answers with a PendingIntent.
 */
package com.torrolin.storymaker;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore for the tests: PNG images, each in an album. Deleting one that another
 * app owns needs the system's confirmation, as on Android 11 and later.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static so the tests and the provider instance share it; install must run before add, since
     * it clears the list.
     */
    static final List<Object[]> images = new ArrayList<>();
    static boolean othersOwn;

    static void install() {
        images.clear();
        othersOwn = false;
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    static Uri add(long id, String album) {
        images.add(new Object[]{id, album});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] image : images) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Columns are filled by name: _ID gets the id, MIME_TYPE gets "image/png", and any
                // other column gets the album name.
                row[i] = projection[i].equals(MediaStore.Images.ImageColumns._ID) ? image[0]
                        : projection[i].equals(MediaStore.Images.ImageColumns.MIME_TYPE) ? "image/png" : image[1];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (othersOwn) {
            throw new SecurityException("owned by another app");
        }
        images.removeIf(image -> (long) image[0] == ContentUris.parseId(uri));
        // Returns 1 even when no image has the URI's id.
        return 1;
    }

    /**
     * MediaStore.createDeleteRequest: the system's confirmation screen.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Any method name gets the same immutable PendingIntent for a "confirm" intent.
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent("confirm"), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
