/*
 * Declares the range of versions, from and until, that a type or method serves, and supplies the
 * processor that the configuration registers to read that range. The defaults span V1 to V2, so a
 * bare @ApiVersions, as on NoteController, covers both versions. NoteResource narrows a single
 * getter with from = V2.
 */
package com.belbeno.spring.example;

import com.belbeno.spring.hateoas.version.IVersionDeclarationProcessor;
import com.belbeno.spring.hateoas.version.SupportedVersionRange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.AnnotatedElement;

import org.springframework.core.annotation.AnnotatedElementUtils;

/**
 * The API versions that a controller, a handler or a resource property serves.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ApiVersions {
    // With until left at its default, setting only from = V2 gives the range V2 to V2.
    ApiVersion from() default ApiVersion.V1;

    ApiVersion until() default ApiVersion.V2;

    /**
     * Reads the range of an element; an element without one serves every version.
     */
    class DeclarationProcessor implements IVersionDeclarationProcessor<ApiVersion> {
        @Override
        public SupportedVersionRange<ApiVersion> getSupportedVersions(AnnotatedElement element) {
            // Spring's merged lookup also finds the annotation through meta-annotations and on
            // inherited declarations, not only when it is placed directly.
            ApiVersions versions = AnnotatedElementUtils.findMergedAnnotation(element, ApiVersions.class);
            // Both bounds are passed to SupportedVersionRange as read, and no check here ensures
            // that from does not come after until.
            return versions == null ? null : new SupportedVersionRange<>(versions.from(), versions.until());
        }
    }
}
