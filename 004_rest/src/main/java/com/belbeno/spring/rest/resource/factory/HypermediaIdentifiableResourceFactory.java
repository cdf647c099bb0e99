/*
 * Builds an identifiable hypermedia resource from an entity. Unlike the plain factory, it is not a
 * ResourceAssembler, because building needs a self link builder as well as the entity.
 */
package com.belbeno.spring.rest.resource.factory;

import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.IIdentifier;
import com.belbeno.spring.hateoas.link.ILinkBuilder;
import com.belbeno.spring.hateoas.link.ILinkBuilderFactory;
import com.belbeno.spring.hateoas.link.entity.ISelfLinkBuilder;
import com.belbeno.spring.rest.resource.HypermediaIdentifiableResource;

public abstract class HypermediaIdentifiableResourceFactory<R extends HypermediaIdentifiableResource<F, L, I, K>, F extends ILinkBuilderFactory<L>, L extends ILinkBuilder<L>, I extends IIdentifiable<K>, K extends IIdentifier> {

    /**
     * The assembler's factory overloads call this once per element, passing the same self link
     * builder each time.
     */
    public abstract R newInstance(I entity, ISelfLinkBuilder<I> selfLinkBuilder);

}
