/*
 * Binds the versioned identifiable factory to URL version link builders. It also receives the URL
 * link builder factory through injection, so subclasses can pass it into the resources they
 * create.
 */
package com.belbeno.spring.rest.resource.factory;

import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.IIdentifier;
import com.belbeno.spring.hateoas.link.entity.ISelfLinkBuilder;
import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilder;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;
import com.belbeno.spring.rest.resource.URLVersionedIdentifiableResource;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class URLVersionedIdentifiableResourceFactory<V extends IVersion<V>, R extends URLVersionedIdentifiableResource<V, I, K>, I extends IIdentifiable<K>, K extends IIdentifier>
        extends VersionedIdentifiableResourceFactory<V, R, URLVersionLinkBuilderFactory<V>, URLVersionLinkBuilder<V>, I, K> {

    /**
     * This is field injection: the factory stays null until Spring populates the bean, and it
     * remains null in an instance created with new outside the container.
     */
    @Autowired
    protected URLVersionLinkBuilderFactory<V> m_linkBuilderFactory;

    /**
     * This is redeclared only to fix the generic types; subclasses still build the resource from
     * the entity and its self link builder.
     */
    @Override
    public abstract R newInstance(final I resource, final ISelfLinkBuilder<I> selfLinkBuilder);

}
