/*
 * Receiving side: iterator, pollValue without a callback, receive with a suspend callback.
 */
package app.channel;

import coroutinecontext.SuspendCallback;

public interface ReceiveChannel {
    ChannelIterator iterator();

    Object pollValue();

    Object receive(SuspendCallback suspendCallback);
}
