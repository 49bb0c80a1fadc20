/*
 * Wraps a WaiterHandle, kept in a public final field, so it prints as WaiterEB(handle).
 */
package app.channel;

import coroutines.WaiterHandle;

final class EventWaiter {
    public final WaiterHandle waiter;

    public EventWaiter(WaiterHandle waiter) {
        this.waiter = waiter;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + this.waiter + ')';
    }
}
