package com.belbeno.spring.mvc.error;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Limits a controller advice's exception handlers to requests whose path matches these patterns.
 * Subclasses of an annotated advice inherit it.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ExceptionResolverFilter
{
   // Applies only when the annotation is present. Unannotated advice uses the resolver's
   // constructor patterns instead.
   String[] value() default {"/*"};
}
