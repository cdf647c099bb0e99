/*
 * Composed resources of objects with typed identifiers, which gain their self link when built from
 * an object.
 */
package com.belbeno.spring.hateoas.resource;

import com.belbeno.contracts.Contracts;
import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.IIdentifier;
import com.belbeno.spring.hateoas.link.entity.ISelfLinkBuilder;

/**
 * A composed resource of an identifiable object, carrying the object's self link.
 */
public abstract class IdentifiableComposedResource<I extends IIdentifiable<K>, K extends IIdentifier> extends ComposedResource<I> {

    public IdentifiableComposedResource() {
        // Adds no self link; the wrapped object is created empty.
        super();
    }

    public IdentifiableComposedResource(I object, ISelfLinkBuilder<I> selfLinkBuilder) {
        super(object);
        add(Contracts.nonNullValue(selfLinkBuilder, "self link builder").selfLink(object));
    }
}
