package app.profiling;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Hooks around a method call: beforeInvoke runs first and false skips the call; afterInvoke gets
 * the return value and false drops it. Both let the call through unless a subclass says otherwise.
 */
public abstract class InterceptorBase implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean beforeInvoke(Object target, Method method, Object[] args) {
        return true;
    }

    public boolean afterInvoke(Object target, Method method, Object[] args, Object returnValue) {
        return true;
    }
}
