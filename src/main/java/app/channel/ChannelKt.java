/*
 * Builds a channel from a capacity code, an overflow policy and an optional undelivered handler,
 * picking BufferedChannel or PolicyChannel; Channel$default fills omitted arguments from a bit
 * mask and then delegates here.
 */
package app.channel;

import functions.UndeliveredHandler;

public abstract class ChannelKt {
    public static final Channel Channel(int capacity, OverflowPolicy overflowPolicy, UndeliveredHandler undeliveredHandler) {
        // -2 uses the shared default buffer size under SUSPEND; any other policy gets a one-slot
        // PolicyChannel.
        if (capacity != -2) {
            // -1 with SUSPEND becomes one slot that drops the oldest element; any other policy is
            // rejected.
            if (capacity != -1) {
                // Capacity 0 stays 0 only under SUSPEND; any other policy p gives PolicyChannel(1,
                // p, handler).
                if (capacity != 0) {
                    // Integer.MAX_VALUE ignores the policy; any other value, e.g. 10, gives
                    // BufferedChannel(10) under SUSPEND, else PolicyChannel(10, policy).
                    if (capacity != Integer.MAX_VALUE) {
                        return overflowPolicy == OverflowPolicy.SUSPEND ? new BufferedChannel(capacity, undeliveredHandler) : new PolicyChannel(capacity, overflowPolicy, undeliveredHandler);
                    }
                    return new BufferedChannel(Integer.MAX_VALUE, undeliveredHandler);
                } else if (overflowPolicy == OverflowPolicy.SUSPEND) {
                    return new BufferedChannel(0, undeliveredHandler);
                } else {
                    return new PolicyChannel(1, overflowPolicy, undeliveredHandler);
                }
            } else if (overflowPolicy == OverflowPolicy.SUSPEND) {
                return new PolicyChannel(1, OverflowPolicy.DROP_OLDEST, undeliveredHandler);
            } else {
                throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            }
        } else if (overflowPolicy == OverflowPolicy.SUSPEND) {
            return new BufferedChannel(Channel.DEFAULTS.getDefaultBufferSize(), undeliveredHandler);
        } else {
            return new PolicyChannel(1, overflowPolicy, undeliveredHandler);
        }
    }

    /**
     * Bits of defaultsMask select the defaults: 1 sets capacity 0, 2 sets SUSPEND and 4 sets a null
     * handler. E.g. defaultsMask = 3 gives Channel(0, SUSPEND, undeliveredHandler).
     */
    public static Channel Channel$default(int capacity, OverflowPolicy overflowPolicy, UndeliveredHandler undeliveredHandler, int defaultsMask, Object unused) {
        if ((defaultsMask & 1) != 0) {
            capacity = 0;
        }
        if ((defaultsMask & 2) != 0) {
            overflowPolicy = OverflowPolicy.SUSPEND;
        }
        if ((defaultsMask & 4) != 0) {
            undeliveredHandler = null;
        }
        return Channel(capacity, overflowPolicy, undeliveredHandler);
    }
}
