/*
 * Replaces the mapping Spring MVC builds for a handler method: methods carrying
 * OverrideTypeRequestMapping ignore the class-level @RequestMapping and its type-level custom
 * condition, while all other methods keep the default combined mapping.
 */
package com.belbeno.spring.mvc.mapping;

import java.lang.reflect.Method;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Maps a handler method marked {@link OverrideTypeRequestMapping} by its own request mapping and
 * custom method condition alone, not combined with its type's mapping.
 */
public class TypeOverridingRequestMappingHandlerMapping extends RequestMappingHandlerMapping {
    @Override
    protected RequestMappingInfo getMappingForMethod(Method method, Class<?> handlerType) {
        // findMergedAnnotation resolves composed annotations such as @GetMapping into a
        // RequestMapping; a marked method with no mapping at all returns null and so is not
        // registered as a handler.
        if (AnnotatedElementUtils.hasAnnotation(method, OverrideTypeRequestMapping.class)) {
            RequestMapping requestMapping = AnnotatedElementUtils.findMergedAnnotation(method, RequestMapping.class);
            return requestMapping == null ? null : createRequestMappingInfo(requestMapping, getCustomMethodCondition(method));
        }
        return super.getMappingForMethod(method, handlerType);
    }
}
