package com.belbeno.spring.rest.resource;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.belbeno.contracts.Contracts;
import com.belbeno.model.identity.IIdentifiable;
import com.belbeno.model.identity.IIdentifier;
import com.belbeno.spring.hateoas.link.ILinkBuilder;
import com.belbeno.spring.hateoas.link.ILinkBuilderFactory;
import com.belbeno.spring.hateoas.link.entity.ISelfLinkBuilder;

import java.lang.reflect.Method;

/**
 * Provides a base identifiable resource type which can add hypermedia to a wrapped identifiable
 * object, delegating link building to a configured link builder factory.
 *
 * @param <I> The wrapped model type for which to build links.
 * @param <K> The model's identifier type.
 * @param <F> The link builder factory type.
 * @param <L> The link builder type.
 */
@JsonFilter("rest")
public abstract class HypermediaIdentifiableResource<F extends ILinkBuilderFactory<L>, L extends ILinkBuilder<L>, I extends IIdentifiable<K>, K extends IIdentifier>
    extends RESTIdentifiableResource<I, K>
    implements ILinkBuilderFactory<L>
{
    /**
     * Specifies that Jackson should use the default property constructor to create the wrapped
     * state for deserialization.
     */
    public HypermediaIdentifiableResource()
    {
        // Use composing constructor
        super();
    }

    /**
     * Specifies that the resource wraps <code>object</code> and that it's hypermedia aspect is provided
     * by an internally configured <code>linkBuilderFactory</code>.
     *
     * @param object                The object to wrap.
     * @param selfLinkBuilder       The configured link builder for the underlying object.
     * @param linkBuilderFactory    The configured link builder factory.
     */
    public HypermediaIdentifiableResource(I object, ISelfLinkBuilder<I> selfLinkBuilder, F linkBuilderFactory)
    {
        // Ensure that we have a composing constructor
        super(object, selfLinkBuilder);
        // A null factory is rejected here. The no-argument constructor leaves the field null, so
        // every delegating method below throws NullPointerException on such an instance.
        m_linkBuilderFactory = Contracts.nonNullValue(
                linkBuilderFactory, "link builder factory");
    }

    /**
     * Each ILinkBuilderFactory method forwards its arguments unchanged to the configured factory.
     * Link building therefore depends only on that factory, not on the wrapped object.
     */
    @Override
    public L linkThat(Object invocationValue)
    {
        return m_linkBuilderFactory.linkThat(invocationValue);
    }

    @Override
    public L linkToBase(Class<?> controller, Object... parameters)
    {
        return m_linkBuilderFactory.linkToBase(controller, parameters);
    }

    @Override
    public L linkThatInvokes(Method method, Object... parameters)
    {
        return m_linkBuilderFactory.linkThatInvokes(method, parameters);
    }

    @Override
    public L linkThatInvokes(Class<?> controller, Method method,
            Object... parameters)
    {
        return m_linkBuilderFactory.linkThatInvokes(controller, method, parameters);
    }

    @Override
    public <T> T invokes(Class<T> controller, Object... parameters)
    {
        return m_linkBuilderFactory.invokes(controller, parameters);
    }

    /**
     * This field is protected, so subclasses can use the factory directly. It stays null unless
     * the wrapping constructor ran.
     */
    protected F m_linkBuilderFactory;
}
