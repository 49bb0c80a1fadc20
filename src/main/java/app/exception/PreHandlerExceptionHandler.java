/*
 * Passes exceptions given to handleException to the thread pre-handler, but only on Android API
 * levels from O up to, not including, P. The getter is found on Thread by reflection once, kept
 * only if public and static, and cached in a volatile field whose initial value marks it as not
 * yet looked up. On other levels the exception is dropped here.
 */
package app.exception;

import android.os.Build;

import coroutines.ExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import coroutinecontext.ExecutionContext;
import coroutinecontext.KeyedElement;

public final class PreHandlerExceptionHandler extends KeyedElement implements ExceptionHandler {
    // holds this until the lookup has been done, then the found method or null
    private volatile Object preHandler = this;

    public PreHandlerExceptionHandler() {
        super(ExceptionHandler.KEY);
    }

    private final Method findPreHandler() {
        Object cached = this.preHandler;
        // A cached null also returns here, so a failed lookup is never retried.
        if (cached != this) {
            return (Method) cached;
        }
        Method found = null;
        // Any failure, such as the method not existing, is swallowed and leaves null cached.
        try {
            Method method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
            if (!(Modifier.isPublic(method.getModifiers()))) {
                method = null;
            }
            if (method != null) {
                if (!(Modifier.isStatic(method.getModifiers()))) {
                    method = null;
                }
            }
            found = method;
        } catch (Throwable unused) {
        }
        this.preHandler = found;
        return found;
    }

    @Override
    public void handleException(ExecutionContext executionContext, Throwable th) throws IllegalAccessException, InvocationTargetException {
        int sdkInt = Build.VERSION.SDK_INT;
        if (Build.VERSION_CODES.O <= sdkInt && sdkInt < Build.VERSION_CODES.P) {
            Method preHandlerMethod = findPreHandler();
            Thread.UncaughtExceptionHandler handler = null;
            // A null receiver works because the method was checked to be static; results that are
            // not handlers are ignored.
            Object result = preHandlerMethod != null ? preHandlerMethod.invoke(null, new Object[0]) : null;
            if (result instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler) result;
            }
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), th);
            }
        }
    }
}
