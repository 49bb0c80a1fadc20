/*
 * Callback type for elements a channel accepted but discards undelivered.
 */
package functions;

/**
 * Receives an element that a channel took but will never deliver, such as one its overflow policy
 * dropped.
 */
public interface UndeliveredHandler {
    void onUndelivered(Object element);
}
