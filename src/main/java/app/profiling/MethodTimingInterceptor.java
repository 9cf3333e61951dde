/*
 * Times intercepted method calls: beforeInvoke starts a timer held by the instance and afterInvoke
 * logs the target's class name, method name, elapsed milliseconds and return value to the console.
 */
package app.profiling;

import cn.hutool.core.date.TimeInterval;
import cn.hutool.core.lang.Console;

import java.lang.reflect.Method;

public class MethodTimingInterceptor extends InterceptorBase
{
    private static final long serialVersionUID = 1L;

    private final TimeInterval interval;

    public MethodTimingInterceptor()
    {
        // false selects millisecond timing; one timer serves every call, so each beforeInvoke
        // restarts what the next afterInvoke reports.
        interval = new TimeInterval(false);
    }

    @Override
    public boolean beforeInvoke(final Object target,
                                final Method method,
                                final Object[] args)
    {
        interval.start();
        return true;
    }

    @Override
    public boolean afterInvoke(final Object target,
                               final Method method,
                               final Object[] args,
                               final Object returnValue)
    {
        Console.log("Method [{}.{}] execute spend [{}]ms return value [{}]",
        target.getClass().getName(), method.getName(), interval.interval(), returnValue);
        return true;
    }
}
