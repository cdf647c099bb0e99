/*
 * Lets a resource factory serve as a Spring HATEOAS ResourceAssembler, so subclasses implement
 * only newInstance.
 */
package com.belbeno.spring.rest.resource.factory;

import com.belbeno.spring.hateoas.link.ILinkBuilder;
import com.belbeno.spring.hateoas.link.ILinkBuilderFactory;
import com.belbeno.spring.rest.resource.HypermediaResource;

import org.springframework.hateoas.ResourceAssembler;

public abstract class HypermediaResourceFactory<R extends HypermediaResource<F, L, T>, F extends ILinkBuilderFactory<L>, L extends ILinkBuilder<L>, T>
        implements ResourceAssembler<T, R> {

    public abstract R newInstance(T resource);

    /**
     * Delegating here lets such a factory be passed to the assembler's collection overloads.
     */
    @Override
    public R toResource(final T entity) {
        return newInstance(entity);
    }

}
