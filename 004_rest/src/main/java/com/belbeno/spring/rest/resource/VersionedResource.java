/*
 * Narrows a hypermedia resource so that its link builder factory and builder are version-aware for
 * one version type V. It adds no state and forwards both constructors to the parent.
 */
package com.belbeno.spring.rest.resource;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilder;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilderFactory;

@JsonFilter("rest")
public abstract class VersionedResource<V extends IVersion<V>, F extends VersionLinkBuilderFactory<V, L>, L extends VersionLinkBuilder<L, V>, T>
        extends HypermediaResource<F, L, T> {

    public VersionedResource() {
        super();
    }

    public VersionedResource(final T object, final F linkBuilderFactory) {
        super(object, linkBuilderFactory);
    }

}
