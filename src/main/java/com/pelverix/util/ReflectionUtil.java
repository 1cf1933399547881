package com.pelverix.util;

import java.lang.reflect.Method;

/**
 * Calls a method that is not public API, by name.
 */
public class ReflectionUtil {

    /**
     * Calls className.methodName(paramTypes) on target (null for a static method) with args.
     */
    public static Object invokeMethod(String className, String methodName, Class<?>[] paramTypes, Object target,
                                      Object[] args) throws Exception {
        Class<?> cls = Class.forName(className);
        Method method = cls.getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
