/*
 * Restricts the identifiable resource factory to versioned resources whose link builder factory
 * and builder share the version type V. It adds no behaviour of its own.
 */
package com.belbeno.spring.rest.resource.factory;

import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.IIdentifier;
import com.belbeno.spring.hateoas.link.entity.ISelfLinkBuilder;
import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilder;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilderFactory;
import com.belbeno.spring.rest.resource.VersionedIdentifiableResource;

public abstract class VersionedIdentifiableResourceFactory<V extends IVersion<V>, R extends VersionedIdentifiableResource<V, F, L, I, K>, F extends VersionLinkBuilderFactory<V, L>, L extends VersionLinkBuilder<L, V>, I extends IIdentifiable<K>, K extends IIdentifier>
        extends HypermediaIdentifiableResourceFactory<R, F, L, I, K> {

    /**
     * This redeclaration changes nothing at runtime; it keeps newInstance abstract, so each
     * concrete factory must build the resource from the entity and the self link builder.
     */
    @Override
    public abstract R newInstance(final I resource, final ISelfLinkBuilder<I> selfLinkBuilder);

}
