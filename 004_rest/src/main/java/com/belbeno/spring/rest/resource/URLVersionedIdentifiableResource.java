package com.belbeno.spring.rest.resource;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.IIdentifier;
import com.belbeno.spring.hateoas.link.entity.ISelfLinkBuilder;
import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilder;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;

/**
 * Provides a URL based version aware identifiable resource.
 * <p>
 * The filter is set to "rest" in order to support filtering for given REST APIs.
 * </p>
 *
 * @param <V>   The version type.
 * @param <I>   The wrapped object type.
 * @param <K>   The wrapped object's identifier type.
 */
@JsonFilter("rest")
public abstract class URLVersionedIdentifiableResource<V extends IVersion<V>, I extends IIdentifiable<K>, K extends IIdentifier>
    extends VersionedIdentifiableResource<V, URLVersionLinkBuilderFactory<V>, URLVersionLinkBuilder<V>, I, K>
{
    /**
     * This is the path used for Jackson deserialization. No link builder factory is supplied, so
     * link building is unavailable on such instances.
     */
    public URLVersionedIdentifiableResource()
    {
        super();
    }


    /**
     * Fixes the factory and builder types to the URL-based version implementations. The caller
     * supplies the configured factory.
     */
    public URLVersionedIdentifiableResource(I object,
                                              ISelfLinkBuilder<I> selfLinkBuilder,
                                              URLVersionLinkBuilderFactory<V> linkBuilderFactory)
    {
        super(object, selfLinkBuilder, linkBuilderFactory);
    }
}
