package com.belbeno.spring.rest.resource;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.belbeno.contracts.Contracts;
import com.belbeno.spring.hateoas.link.ILinkBuilder;
import com.belbeno.spring.hateoas.link.ILinkBuilderFactory;

import java.lang.reflect.Method;

/**
 * Provides a base resource type which can add hypermedia to a wrapped object,
 * provided a builder factory.
 *
 * @param <F> The link builder factory type.
 * @param <L> The link builder type.
 * @param <T> The wrapped model type for which to build links.
 */
@JsonFilter("rest")
public abstract class HypermediaResource<F extends ILinkBuilderFactory<L>, L extends ILinkBuilder<L>, T>
    extends RESTComposedResource<T>
    implements ILinkBuilderFactory<L>
{
    /**
     * Specifies that Jackson should use the default property constructor to create the wrapped
     * state for deserialization.
     */
    public HypermediaResource()
    {
        // Use composing constructor
        super();
    }

    /**
     * Specifies that the resource wraps <code>object</code> and that it's hypermedia aspect is provided
     * by an internally configured link builder factory.
     *
     * @param object                The object to wrap.
     * @param linkBuilderFactory    The configured link builder factory.
     */
    public HypermediaResource(T object, F linkBuilderFactory)
    {
        // Ensure that we have a composing constructor
        super(object);
        // A null factory is rejected here. After the no-argument constructor the field is null,
        // and every delegating method throws NullPointerException.
        m_linkBuilderFactory = Contracts.nonNullValue(
                linkBuilderFactory, "link builder factory");
    }

    @SuppressWarnings("deprecation")
    @Override
    public L linkThat(Object invocationValue)
    {
        return m_linkBuilderFactory.linkThat(invocationValue);
    }

    /**
     * All link methods forward unchanged to the configured factory.
     */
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
    public <C> C invokes(Class<C> controller, Object... parameters)
    {
        return m_linkBuilderFactory.invokes(controller, parameters);
    }

    /**
     * This field is private, so subclasses reach the factory only through the delegating methods.
     */
    private F m_linkBuilderFactory;
}
