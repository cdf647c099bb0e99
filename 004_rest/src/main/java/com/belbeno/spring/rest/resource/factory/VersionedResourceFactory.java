/*
 * Restricts the resource factory to versioned resources whose link builders are version-aware for
 * V. toResource still delegates to newInstance.
 */
package com.belbeno.spring.rest.resource.factory;

import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilder;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilderFactory;
import com.belbeno.spring.rest.resource.VersionedResource;

public abstract class VersionedResourceFactory<V extends IVersion<V>, R extends VersionedResource<V, F, L, T>, F extends VersionLinkBuilderFactory<V, L>, L extends VersionLinkBuilder<L, V>, T>
        extends HypermediaResourceFactory<R, F, L, T> {

    /**
     * Left abstract for each concrete factory to implement.
     */
    @Override
    public abstract R newInstance(final T resource);

}
