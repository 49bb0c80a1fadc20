/*
 * Sending side: close taking a Throwable, and offerValue returning Object.
 */
package app.channel;

public interface SendChannel {
    boolean close(Throwable th);

    Object offerValue(Object element);
}
