/*
 * Implements ErrorLogger by writing each message and its throwable to the Android log at error
 * level.
 */
package app.resources;

import android.util.Log;

import app.media.ErrorLogger;

/**
 * The app's error logger: every caught error that a helper hands on ends here.
 */
public class AppErrorLogger implements ErrorLogger {

    @Override
    public void log(Throwable throwable, String message) {
        // Every error goes under one fixed tag, so a single log filter shows them all.
        Log.e("StoryMaker", message, throwable);
    }
}
