/*
 * Checks by reflection whether a class, or a public method with given parameter types, can be
 * loaded. Every Throwable is caught, so a missing class or a linkage error both give false.
 */
package com.ftcomm.www.utils;

import java.lang.reflect.Field;

/**
 * Reflection checks for optional SDK classes.
 */
public class ClazzUtils {

    public static boolean classIsValid(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean methodIsValid(String className, String methodName, Class<?>... paramTypes) {
        try {
            Class.forName(className).getMethod(methodName, paramTypes);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The null receiver reads a static field; a missing class or public field throws.
     */
    public static Object getStaticProperty(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getField(fieldName);
        return field.get(null);
    }
}
