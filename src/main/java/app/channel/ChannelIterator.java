/*
 * Iteration over a channel: hasNext takes a suspend callback, next takes none.
 */
package app.channel;

import coroutinecontext.SuspendCallback;

public interface ChannelIterator {
    Object hasNext(SuspendCallback suspendCallback);

    Object next();
}
