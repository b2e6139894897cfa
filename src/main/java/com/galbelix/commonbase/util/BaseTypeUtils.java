package com.galbelix.commonbase.util;

import java.util.Collection;

/**
 * Null-safe helpers for plain values: a null string reads as "", an empty or null collection as empty.
 */
public class BaseTypeUtils {

    public static String ensureStringValidate(String value) {
        return value == null ? "" : value;
    }

    public static String ensureString(String value) {
        return ensureStringValidate(value);
    }

    public static String ensureNotNull(String value) {
        return ensureStringValidate(value);
    }

    public static String nullToEmpty(String value) {
        return ensureStringValidate(value);
    }

    public static String toNonNullString(String value) {
        return ensureStringValidate(value);
    }

    public static String toSafeString(String value) {
        return ensureStringValidate(value);
    }

    public static String validate(String value) {
        return ensureStringValidate(value);
    }

    /**
     * The value as a whole number in text, "0" when it is not one.
     */
    public static String toLong(String value) {
        try {
            return String.valueOf(Long.parseLong(value.trim()));
        } catch (RuntimeException e) {
            return "0";
        }
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
