package com.xiaomi.bn.utils.coreutils;

import java.lang.reflect.Field;

/**
 * Reads and writes a declared field (private or static; target null for static fields).
 * Failures are thrown as IllegalStateException.
 */
public final class ReflectUtils {
    private ReflectUtils() {
    }

    private static Field field(Class<?> clazz, String name) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static Object getFieldValue(Class<?> clazz, Object target, String name) {
        try {
            return field(clazz, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setFieldValue(Class<?> clazz, Object target, String name, Object value) {
        try {
            field(clazz, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
