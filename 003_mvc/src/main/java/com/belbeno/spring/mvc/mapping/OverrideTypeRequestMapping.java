/*
 * Marker annotation for handler methods. It has no attributes and is kept at runtime so it can be
 * read through reflection.
 */
package com.belbeno.spring.mvc.mapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OverrideTypeRequestMapping {
}
