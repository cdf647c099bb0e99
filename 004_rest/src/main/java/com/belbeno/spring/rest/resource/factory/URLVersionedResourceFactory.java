/*
 * Applies the same pattern to non-identifiable resources: URL version link builders are fixed in
 * the type, and subclasses building a resource from a single object can use the injected factory.
 */
package com.belbeno.spring.rest.resource.factory;

import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilder;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;
import com.belbeno.spring.rest.resource.URLVersionedResource;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class URLVersionedResourceFactory<V extends IVersion<V>, R extends URLVersionedResource<V, T>, T>
        extends VersionedResourceFactory<V, R, URLVersionLinkBuilderFactory<V>, URLVersionLinkBuilder<V>, T> {

    /**
     * Spring sets this field after construction; it stays null in instances the container does not
     * manage.
     */
    @Autowired
    protected URLVersionLinkBuilderFactory<V> m_linkBuilderFactory;

    @Override
    public abstract R newInstance(final T resource);

}
