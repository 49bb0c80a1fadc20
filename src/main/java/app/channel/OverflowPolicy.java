/*
 * Chosen when a PolicyChannel is built and read only by its onBufferFull.
 */
package app.channel;

/**
 * What a channel with a full buffer does with a new element: the sender waits (SUSPEND), the
 * oldest buffered element is dropped (DROP_OLDEST), or the new one is (DROP_LATEST).
 */
public enum OverflowPolicy {
    SUSPEND, DROP_OLDEST, DROP_LATEST
}
