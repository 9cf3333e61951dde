package app.profiling;

import cn.hutool.core.date.z2_2;
import cn.hutool.core.lang.z_2;

import java.lang.reflect.Method;

public class MethodTimingInterceptor extends InterceptorBase
{
    private static final long serialVersionUID = 1L;

    /**
     * One interval object serves every call through this interceptor, so each logged time counts
     * from the latest beforeInvoke on this instance.
     */
    private final z2_2 interval;

    public MethodTimingInterceptor()
    {
        interval = new z2_2(false);
    }

    @Override
    public boolean beforeInvoke(final Object target,
                                final Method method,
                                final Object[] args)
    {
        interval.B();
        return true;
    }

    @Override
    public boolean afterInvoke(final Object target,
                               final Method method,
                               final Object[] args,
                               final Object returnValue)
    {
        z_2.m("Method [{}.{}] execute spend [{}]ms return value [{}]",
        target.getClass().getName(), method.getName(), interval.t(), returnValue);
        return true;
    }
}
