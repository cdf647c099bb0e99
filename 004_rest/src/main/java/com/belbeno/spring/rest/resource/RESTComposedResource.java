package com.belbeno.spring.rest.resource;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.belbeno.spring.hateoas.resource.ComposedResource;

/**
 * Provides a base resource type implementation for the <code>composition over inheritance</code>
 * design pattern. This type can be extended to make the addition of HATEOAS links more easily
 * apparent.
 * <p>
 * The filter is set to "rest" in order to support filtering for given REST APIs.
 * </p>
 * @param <T> The wrapped type.
 */
@JsonFilter("rest")
public abstract class RESTComposedResource<T>
    extends ComposedResource<T>
{
    /**
     * Used for de-serialization, i.e. Jackson requires a default constructor.
     */
    public RESTComposedResource()
    {
        // Must stay public and take no arguments for Jackson deserialization.
        super();
    }

    /**
     * Specifies that the resource wraps <code>object</code>.
     * @param object    The object to wrap.
     */
    public RESTComposedResource(T object)
    {
        // Serialization of subclasses goes through the "rest" filter id. CompositeFilterProvider
        // returns its composite for any id, including this one.
        super(object);
    }
}
