/*
 * Extends UriResultListener with a default method, so an implementer only writes onImageUriPicked.
 */
package com.torrolin.storymaker;

import android.net.Uri;

import v0.UriResultListener;

/**
 * A screen that takes a picked or captured picture's Uri: the image helpers' UriResultListener,
 * under the name the screen gives it.
 */
public interface MediaPickListener extends UriResultListener {
    void onImageUriPicked(Uri imageUri);

    /**
     * Passes every Uri on to onImageUriPicked unchanged, null included.
     */
    @Override
    default void onUriResult(Uri uri) {
        onImageUriPicked(uri);
    }
}
