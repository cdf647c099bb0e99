/*
 * Ties a versioned resource to URL-based version link builders, so subclasses supply only the
 * version type and the wrapped object type. Both constructors simply forward to the parent.
 */
package com.belbeno.spring.rest.resource;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilder;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;

/**
 * When serializing this type, Jackson applies the filter registered under the id "rest".
 */
@JsonFilter("rest")
public abstract class URLVersionedResource<V extends IVersion<V>, T>
        extends VersionedResource<V, URLVersionLinkBuilderFactory<V>, URLVersionLinkBuilder<V>, T> {

    public URLVersionedResource() {
        super();
    }

    public URLVersionedResource(final T object, final URLVersionLinkBuilderFactory<V> linkBuilderFactory) {
        super(object, linkBuilderFactory);
    }

}
