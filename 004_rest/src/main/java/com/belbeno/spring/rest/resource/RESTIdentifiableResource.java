package com.belbeno.spring.rest.resource;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.IIdentifier;
import com.belbeno.spring.hateoas.link.entity.ISelfLinkBuilder;
import com.belbeno.spring.hateoas.resource.IdentifiableComposedResource;

/**
 * Provides a base identifiable resource type that wraps an identifiable object together with a
 * link builder for that object.
 * <p>
 * The filter is set to "rest" in order to support filtering for given REST APIs.
 * </p>
 *
 * @param <I> The wrapped model type for which to build links.
 * @param <K> The model's identifier type.
 */
@JsonFilter("rest")
public abstract class RESTIdentifiableResource<I extends IIdentifiable<K>, K extends IIdentifier>
   extends IdentifiableComposedResource<I, K>
{
    /**
     * Specifies that Jackson should use the default property constructor to create the wrapped
     * state for deserialization.
     */
    public RESTIdentifiableResource()
    {
        // Use composing constructor
        super();
    }

    /**
     * Specifies that the resource wraps <code>object</code> and that it's identifiable aspect is
     * provided by an internally configured <code>selfLinkBuilder</code>.
     *
     * @param object        The object to wrap.
     * @param selfLinkBuilder The configured link builder for the underlying object.
     */
    public RESTIdentifiableResource(I object, ISelfLinkBuilder<I> selfLinkBuilder)
    {
        // Ensure that we have a composing constructor
        super(object, selfLinkBuilder);
    }
}
