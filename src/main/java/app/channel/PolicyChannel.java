/*
 * Extends BufferedChannel by overriding only the full-buffer step, so a full buffer costs an
 * element instead of a failed offer.
 */
package app.channel;

import functions.UndeliveredHandler;

/**
 * A buffered channel whose full buffer never makes the sender wait: DROP_OLDEST drops the oldest
 * buffered element to take the new one, DROP_LATEST drops the new one. Either way offerValue
 * succeeds and the dropped element goes to the UndeliveredHandler.
 */
public class PolicyChannel extends BufferedChannel {
    private final OverflowPolicy overflowPolicy;

    public PolicyChannel(int capacity, OverflowPolicy overflowPolicy, UndeliveredHandler undeliveredHandler) {
        super(capacity, undeliveredHandler);
        this.overflowPolicy = overflowPolicy;
    }

    @Override
    boolean onBufferFull(Object element) {
        Object dropped = element;
        // Runs under offerValue's lock, so the poll and add are one step; capacity 2 holding a, b
        // and offered c keeps b, c and hands a to the handler.
        if (overflowPolicy == OverflowPolicy.DROP_OLDEST) {
            dropped = buffer.poll();
            buffer.add(element);
        }
        if (undeliveredHandler != null)
            undeliveredHandler.onUndelivered(dropped);
        return true;
    }
}
