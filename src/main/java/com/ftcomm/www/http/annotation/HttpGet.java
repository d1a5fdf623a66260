package com.ftcomm.www.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * GET the base URL plus this path; the params go as the query string.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HttpGet {
    /**
     * Appended as is: base ".../v1" plus "list" gives ".../v1list", so one side must carry the
     * slash.
     */
    String value();
}
