/*
 * Adds a version type parameter to identifiable hypermedia resources, which makes the link builder
 * factory F and builder L version-aware for the same V. V is neither stored nor used here; it only
 * constrains the generic types for subclasses.
 */
package com.belbeno.spring.rest.resource;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.IIdentifier;
import com.belbeno.spring.hateoas.link.entity.ISelfLinkBuilder;
import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilder;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilderFactory;

@JsonFilter("rest")
public abstract class VersionedIdentifiableResource<V extends IVersion<V>, F extends VersionLinkBuilderFactory<V, L>, L extends VersionLinkBuilder<L, V>, I extends IIdentifiable<K>, K extends IIdentifier>
        extends HypermediaIdentifiableResource<F, L, I, K> {

    public VersionedIdentifiableResource() {
        super();
    }

    /**
     * Passes the entity, its self link builder and the factory to the parent unchanged.
     */
    public VersionedIdentifiableResource(final I object, final ISelfLinkBuilder<I> selfLinkBuilder,
            final F linkBuilderFactory) {
        super(object, selfLinkBuilder, linkBuilderFactory);
    }

}
