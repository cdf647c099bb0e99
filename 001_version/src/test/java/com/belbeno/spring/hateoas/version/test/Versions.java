/*
 * Annotation giving an element's supported test versions as text bounds, with a processor that
 * turns them into a range.
 */
package com.belbeno.spring.hateoas.version.test;

import com.belbeno.spring.hateoas.version.IVersionDeclarationProcessor;
import com.belbeno.spring.hateoas.version.SupportedVersionRange;
import com.belbeno.spring.hateoas.version.VersionFormatException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.AnnotatedElement;

import org.springframework.core.annotation.AnnotatedElementUtils;

/**
 * The range of test versions an API element supports.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface Versions {
    // The defaults 1 and 3 cover every TestVersion, so a missing bound spans to the first or last
    // version.
    String from() default "1";

    String until() default "3";

    /**
     * Reads the range of an element, or null when it declares none.
     */
    class DeclarationProcessor implements IVersionDeclarationProcessor<TestVersion> {
        @Override
        public SupportedVersionRange<TestVersion> getSupportedVersions(AnnotatedElement element) {
            // findMergedAnnotation also finds Versions when it is used as a meta-annotation or
            // placed on a supertype.
            Versions versions = AnnotatedElementUtils.findMergedAnnotation(element, Versions.class);
            try {
                // A bound that TestVersion.of rejects becomes an IllegalStateException, so a
                // misspelt range fails when its element is processed.
                return versions == null ? null : new SupportedVersionRange<>(TestVersion.of(versions.from()), TestVersion.of(versions.until()));
            }
            catch (VersionFormatException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
