package coroutines;

/**
 * A suspended call that waits on a channel.
 */
public interface WaiterHandle {
}
