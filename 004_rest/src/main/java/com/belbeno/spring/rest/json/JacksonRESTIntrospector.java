package com.belbeno.spring.rest.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import org.springframework.hateoas.ResourceSupport;

/**
 * Extends basic annotation introspection to provide REST specific serialization of resource objects. Resource types
 * without an explicit filter id are assigned the "rest" property filter.
 */
public class JacksonRESTIntrospector extends JacksonAnnotationIntrospector
{
    @Override
    public Object findFilterId(final Annotated annotated)
    {
        // An explicit filter annotation always takes precedence.
        final Object id = super.findFilterId(annotated);

        // Only ResourceSupport subtypes get the default "rest" filter. All other types keep a null
        // id and are not filtered.
        if ((id == null) && (ResourceSupport.class.isAssignableFrom(annotated.getRawType())))
        {
            return "rest";
        }

        return id;
    }

    /**
     * A {@link ReadOnly} property is written in responses and ignored when a request is read.
     */
    @Override
    public JsonProperty.Access findPropertyAccess(final Annotated annotated)
    {
        return _hasAnnotation(annotated, ReadOnly.class) ? JsonProperty.Access.READ_ONLY : super.findPropertyAccess(annotated);
    }
}
