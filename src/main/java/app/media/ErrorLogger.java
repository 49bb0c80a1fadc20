/*
 * One-method sink for caught exceptions, each paired with a short label.
 */
package app.media;

/**
 * Receives the errors that ImageUtils, MediaHelper and the ad loaders catch, with where they
 * happened.
 */
public interface ErrorLogger {
    void log(Throwable throwable, String message);
}
