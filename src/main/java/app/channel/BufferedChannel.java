/*
 * Implements a channel whose senders never block: an offer hands the element to a waiting
 * receiver, stores it in the bounded buffer, or reports failure. Receivers that find the buffer
 * empty leave a callback, which a later offer resumes with the element or close resumes with the
 * cause. One lock on the channel guards the buffer and the receiver queue, and callbacks always
 * run after it is released. The iterator builds hasNext and next on top of receive.
 */
package app.channel;

import coroutinecontext.SuspendCallback;
import functions.UndeliveredHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A channel that buffers up to capacity elements: 0 passes an element only straight to a waiting
 * receiver, Integer.MAX_VALUE has no bound. offerValue returns Boolean.TRUE when the channel took
 * the element, and FALSE when it is closed or full, so that the sender has to wait. receive and
 * hasNext return SUSPENDED when nothing is there yet, and resume their callback later.
 */
public class BufferedChannel implements Channel {
    public static final Object SUSPENDED = new Object();

    private final int capacity;
    final UndeliveredHandler undeliveredHandler;
    final ArrayDeque<Object> buffer = new ArrayDeque<>();
    /**
     * Receivers wait only while the buffer is empty, and offers fill the buffer only while none
     * wait, so this queue and the buffer are never both non-empty.
     */
    private final ArrayDeque<SuspendCallback> receivers = new ArrayDeque<>();
    private volatile Throwable closeCause;
    /**
     * Kept apart from closeCause, which is never null after close, so the iterator can tell an
     * ordinary end from a failure.
     */
    private volatile boolean closedWithoutCause;

    public BufferedChannel(int capacity, UndeliveredHandler undeliveredHandler) {
        this.capacity = capacity;
        this.undeliveredHandler = undeliveredHandler;
    }

    @Override
    public Object offerValue(Object element) {
        final SuspendCallback receiver;
        synchronized (this) {
            if (closeCause != null)
                return false;
            receiver = receivers.poll();
            // With capacity 0 the size check always fails, so an element only goes straight
            // through to a waiting receiver.
            if (receiver == null)
                return buffer.size() < capacity ? buffer.add(element) : onBufferFull(element);
        }
        // Resumed outside the lock so the receiver's code never runs while the channel is locked.
        receiver.resume(element);
        return true;
    }

    /**
     * A full buffer takes nothing more; the sender waits.
     */
    boolean onBufferFull(Object element) {
        return false;
    }

    /**
     * The oldest buffered element, or null when there is none.
     */
    @Override
    public synchronized Object pollValue() {
        return buffer.poll();
    }

    /**
     * The oldest buffered element, or SUSPENDED until the next one is offered. A closed and empty
     * channel throws its close cause, or NoSuchElementException.
     */
    @Override
    public Object receive(SuspendCallback suspendCallback) {
        synchronized (this) {
            if (!buffer.isEmpty())
                return buffer.poll();
            if (closeCause == null) {
                receivers.add(suspendCallback);
                return SUSPENDED;
            }
        }
        throw sneakyThrow(closeCause);
    }

    /**
     * Closes the channel once: no more elements are taken, buffered ones can still be received,
     * and waiting receivers get the cause. Returns false if it was closed already.
     */
    @Override
    public boolean close(Throwable th) {
        final List<SuspendCallback> waiting;
        synchronized (this) {
            if (closeCause != null)
                return false;
            // Written before closeCause, so a thread that sees the channel closed also sees which
            // kind of close it was.
            closedWithoutCause = th == null;
            closeCause = th != null ? th : new NoSuchElementException("Channel was closed");
            // Copied and cleared under the lock; each waiting receiver is then resumed exactly
            // once.
            waiting = new ArrayList<>(receivers);
            receivers.clear();
        }
        for (SuspendCallback receiver : waiting)
            receiver.resumeWithException(closeCause);
        return true;
    }

    /**
     * hasNext gives Boolean.TRUE with the next element ready for next(), FALSE once the channel is
     * closed without a cause and empty, or SUSPENDED.
     */
    @Override
    public ChannelIterator iterator() {
        return new ChannelIterator() {
            private Object next;

            @Override
            public Object hasNext(final SuspendCallback suspendCallback) {
                final Object value;
                try {
                    value = receive(new SuspendCallback() {
                        @Override
                        public void resume(Object element) {
                            // Stored before the caller is resumed, so its next() call finds the
                            // element.
                            next = element;
                            suspendCallback.resume(true);
                        }

                        @Override
                        public void resumeWithException(Throwable exception) {
                            if (closedWithoutCause)
                                suspendCallback.resume(false);
                            else
                                suspendCallback.resumeWithException(exception);
                        }
                    });
                }
                catch (Throwable exception) {
                    // Reached when the channel is already closed and empty at the time of the
                    // call.
                    if (closedWithoutCause)
                        return false;
                    throw sneakyThrow(exception);
                }
                if (value == SUSPENDED)
                    return SUSPENDED;
                next = value;
                return true;
            }

            @Override
            public Object next() {
                // Not cleared, so next() returns the same element until hasNext fetches another,
                // and null before the first hasNext.
                return next;
            }
        };
    }

    /* Rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // It never returns; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...), and T is inferred as unchecked, so nothing has to be declared.
        throw (T) thrown;
    }
}
