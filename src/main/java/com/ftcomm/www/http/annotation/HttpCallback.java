package com.ftcomm.www.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The IFtHttpCallBack argument that receives the result; it is not sent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface HttpCallback {
    /**
     * Only the annotation counts. An argument that is not an IFtHttpCallBack fails the request.
     */
    String value() default "";
}
