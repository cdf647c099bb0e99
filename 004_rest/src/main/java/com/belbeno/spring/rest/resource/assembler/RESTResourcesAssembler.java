/*
 * Wraps collections of entities in a Spring HATEOAS Resources container. Each element becomes a
 * resource through either a caller-supplied assembler or an identifiable-resource factory, the
 * converted resources can optionally be sorted, and any collection-level links are attached. The
 * overridden list method needs no helper: it wraps each entity in a plain Resource with no links.
 */
package com.belbeno.spring.rest.resource.assembler;

import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.IIdentifier;
import com.belbeno.spring.hateoas.link.ILinkBuilder;
import com.belbeno.spring.hateoas.link.ILinkBuilderFactory;
import com.belbeno.spring.hateoas.link.entity.ISelfLinkBuilder;
import com.belbeno.spring.rest.resource.HypermediaIdentifiableResource;
import com.belbeno.spring.rest.resource.factory.HypermediaIdentifiableResourceFactory;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resource;
import org.springframework.hateoas.ResourceAssembler;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;

public class RESTResourcesAssembler<T> implements ResourceAssembler<List<T>, Resources<Resource<T>>> {

    /**
     * Elements are converted in the collection's iteration order. An empty collection yields an
     * empty Resources that still carries the given links.
     */
    public <R extends ResourceSupport> Resources<R> toResource(final Collection<T> entities,
            final ResourceAssembler<T, R> assembler, final Link... links) {
        return new Resources<>(
                entities.stream()
                        .map(resource -> assembler.toResource(resource))
                        .collect(Collectors.toList()),
                links
        );
    }

    /**
     * Sorting runs after conversion, so the comparator sees built resources, not raw entities. For
     * example, entities [b, a] become [R(b), R(a)], and only then does the sorter order them.
     */
    public <R extends ResourceSupport> Resources<R> toResource(final Collection<T> entities,
            final ResourceAssembler<T, R> assembler, final Comparator<? super R> sorter, final Link... links) {
        return new Resources<>(
                entities.stream()
                    .map(resource -> assembler.toResource(resource))
                    .sorted(sorter)
                    .collect(Collectors.toList()),
                links
        );
    }

    /**
     * Works like the first overload, but the factory's newInstance builds each element, and every
     * element gets the same self link builder.
     */
    public <R extends HypermediaIdentifiableResource<F, L, I, K>, F extends ILinkBuilderFactory<L>, L extends ILinkBuilder<L>, I extends IIdentifiable<K>, K extends IIdentifier> Resources<R> toResource(
            final Collection<I> entities, final HypermediaIdentifiableResourceFactory<R, F, L, I, K> assembler,
            final ISelfLinkBuilder<I> selfLinkBuilder, final Link... links) {
        return new Resources<>(
                entities.stream()
                        .map(resource -> assembler.newInstance(resource, selfLinkBuilder))
                        .collect(Collectors.toList()),
                links
        );
    }

    /**
     * Combines factory-based building with sorting after conversion. The stream sort is stable for
     * an ordered collection, so resources the comparator treats as equal keep their input order.
     */
    public <R extends HypermediaIdentifiableResource<F, L, I, K>, F extends ILinkBuilderFactory<L>, L extends ILinkBuilder<L>, I extends IIdentifiable<K>, K extends IIdentifier> Resources<R> toResource(
            final Collection<I> entities, final HypermediaIdentifiableResourceFactory<R, F, L, I, K> assembler,
            final ISelfLinkBuilder<I> selfLinkBuilder, final Comparator<? super R> sorter, final Link... links) {
        return new Resources<>(
                entities.stream()
                        .map(resource -> assembler.newInstance(resource, selfLinkBuilder))
                        .sorted(sorter)
                        .collect(Collectors.toList()),
                links
        );
    }

    /**
     * Neither the container nor any element gets links.
     */
    @Override
    public Resources<Resource<T>> toResource(final List<T> entities) {
        // A new stateless helper is created on each call; it does nothing but wrap each entity.
        final SimpleResourceAssembler<T> assembler = new SimpleResourceAssembler<T>();
        return new Resources<Resource<T>>(
                entities.stream()
                        .map(entity -> assembler.toResource(entity))
                        .collect(Collectors.toList())
        );
    }

    private static class SimpleResourceAssembler<T> implements ResourceAssembler<T, Resource<T>> {

        @Override
        public Resource<T> toResource(final T entity) {
            return new Resource<T>(entity);
        }

    }

}
