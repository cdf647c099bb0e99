/*
 * Resources that hold one domain object and publish chosen parts of it through subclass
 * properties, while the object itself stays out of the JSON.
 */
package com.belbeno.spring.hateoas.resource;

import com.belbeno.contracts.Contracts;
import com.fasterxml.jackson.annotation.JsonIgnore;

import org.springframework.beans.BeanUtils;
import org.springframework.core.ResolvableType;
import org.springframework.hateoas.ResourceSupport;

/**
 * A resource that wraps one object, composition over inheritance: subclasses expose the properties
 * they publish and read or write them on the wrapped object.
 */
public abstract class ComposedResource<T> extends ResourceSupport {

    /**
     * Composes a new wrapped object through its no-argument constructor, its type taken from the
     * subclass's type arguments, so that deserialized properties land in it.
     */
    @SuppressWarnings("unchecked")
    public ComposedResource() {
        // T comes from the concrete subclass's declaration, so extends ComposedResource<Order>
        // gives Order; that type must have a no-argument constructor.
        m_object = (T) BeanUtils.instantiateClass(ResolvableType.forClass(getClass()).as(ComposedResource.class).resolveGeneric(0));
    }

    public ComposedResource(T object) {
        m_object = Contracts.nonNullValue(object, "object");
    }

    /**
     * Ignored by Jackson, so the wrapped object is not written as a property of its own.
     */
    @JsonIgnore
    public T getObject() {
        return m_object;
    }

    private final T m_object;
}
