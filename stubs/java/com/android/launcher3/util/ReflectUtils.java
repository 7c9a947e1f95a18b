// Stand-in for the launcher's ReflectUtils (AOSP Launcher3, no served artifact), as called by
// icons/cache/CloneUtils: invokes a method by name, static (by class name) or on an object, and
// returns null when the class or method is missing or the call throws. Called members only.
package com.android.launcher3.util;

import java.lang.reflect.Method;

public class ReflectUtils {
    public static Object invokeMethod(String className, String name, Class<?>[] types, Object[] args) {
        try {
            return invoke(Class.forName(className), null, name, types, args);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
        return target == null ? null : invoke(target.getClass(), target, name, types, args);
    }

    private static Object invoke(Class<?> cls, Object target, String name, Class<?>[] types, Object[] args) {
        try {
            Method m = cls.getMethod(name, types == null ? new Class<?>[0] : types);
            return m.invoke(target, args == null ? new Object[0] : args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
