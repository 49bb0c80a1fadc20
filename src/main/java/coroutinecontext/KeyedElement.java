/*
 * Holds the fixed key under which an element of an ExecutionContext is filed.
 */
package coroutinecontext;

/**
 * An element of an ExecutionContext, stored under its key.
 */
public abstract class KeyedElement implements ExecutionContext {
    private final Key key;

    protected KeyedElement(Key key) {
        this.key = key;
    }

    public Key getKey() {
        return key;
    }
}
