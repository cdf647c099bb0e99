/*
 * Reads the supported version range declared on a class, method or other annotated element.
 */
package com.belbeno.spring.hateoas.version;

import java.lang.reflect.AnnotatedElement;

public interface IVersionDeclarationProcessor<V extends IVersion<V>> {

    public SupportedVersionRange<V> getSupportedVersions(AnnotatedElement annotatedElement);
}
