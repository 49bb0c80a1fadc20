package coroutinecontext;

/**
 * The context a coroutine runs in: a set of elements, each under its key.
 */
public interface ExecutionContext {
    /**
     * Names one kind of element.
     */
    interface Key {
    }
}
