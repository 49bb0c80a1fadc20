/*
 * Declares the two ways a suspended call is resumed: with a value or with an exception.
 */
package coroutinecontext;

/**
 * Where a call that suspended goes on: it is resumed once, with its value or with the exception
 * that ends it.
 */
public interface SuspendCallback {
    void resume(Object value);

    void resumeWithException(Throwable exception);
}
