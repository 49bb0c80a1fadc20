/*
 * Declares the handler for uncaught coroutine exceptions and the one shared key instance it is
 * filed under.
 */
package coroutines;

import coroutinecontext.ExecutionContext;

/**
 * Handles an exception that a coroutine did not catch. It is registered in an ExecutionContext
 * under KEY.
 */
public interface ExceptionHandler {
    ExecutionContext.Key KEY = new ExecutionContext.Key() {
    };

    void handleException(ExecutionContext executionContext, Throwable th) throws Exception;
}
