// Stand-in for the web-app SDK's reflection helper (com.mh.webappStart.util), which is not
// served: calls a declared method of a class by name.
package com.mh.webappStart.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectManger {
    public static Object invokeMethod(Class<?> type, Object target, String name, Class<?>[] parameterTypes, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = type.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
