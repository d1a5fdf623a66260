package com.ftcomm.www.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Common params (group keys or top-level keys) left out of this request.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RemoveParams {
    /**
     * Each entry names a group key or a top-level key of the common params; every listed one is
     * dropped.
     */
    String[] value();
}
