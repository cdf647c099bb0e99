/*
 * Self-typed base for link builders on Spring HATEOAS's LinkBuilderSupport, so that chained calls
 * stay in the concrete builder type.
 */
package com.belbeno.spring.hateoas.link;

import org.springframework.hateoas.core.LinkBuilderSupport;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Base of this project's link builders: Spring HATEOAS's slash, withRel, withSelfRel and toUri, with
 * new builders made by {@link #newInstance(UriComponentsBuilder)}.
 */
public abstract class AbstractLinkBuilder<L extends AbstractLinkBuilder<L>> extends LinkBuilderSupport<L> implements ILinkBuilder<L> {

    public AbstractLinkBuilder(UriComponentsBuilder builder) {
        super(builder);
    }

    protected abstract L newInstance(UriComponentsBuilder builder);

    @Override
    protected L createNewInstance(UriComponentsBuilder builder) {
        // LinkBuilderSupport calls this for every builder it derives, so subclasses implement only
        // newInstance.
        return newInstance(builder);
    }
}
