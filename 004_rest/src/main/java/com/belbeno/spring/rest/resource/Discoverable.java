package com.belbeno.spring.rest.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies that an endpoint should be discoverable using the RESTful API discovery mechanism,
 * where the <code>OPTIONS</code> method is used.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Discoverable
{
    /**
     * Retrieves the name/relation for the discoverable resource.  This is
     * used to relate the returned URL, thus uniquely identifying the
     * resource.  The property names of the relations should be consistent
     * between API requests.
     *
     * @return  The named relation link for <code>value()</code>.
     */
    String value() default "";
}
