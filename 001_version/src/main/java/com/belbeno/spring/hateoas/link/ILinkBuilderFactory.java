/*
 * Declares how links to controllers are made in the factory's own builder type L. invokes and
 * linkThat work as a pair: the call recorded on the proxy becomes the link's target.
 */
package com.belbeno.spring.hateoas.link;

import java.lang.reflect.Method;

/**
 * Builds links to controllers and their methods.
 */
public interface ILinkBuilderFactory<L extends ILinkBuilder<L>> {

    /**
     * A link to the method call recorded on a proxy from {@link #invokes(Class, Object...)}.
     */
    L linkThat(Object invocationValue);

    /**
     * A link to the controller's type-level mapping, its template variables filled by the parameters.
     */
    L linkToBase(Class<?> controller, Object... parameters);

    /**
     * A link to the method's full mapping, with the parameters filling its template variables.
     */
    L linkThatInvokes(Method method, Object... parameters);

    L linkThatInvokes(Class<?> controller, Method method, Object... parameters);

    /**
     * A proxy of the controller that records the method called on it, for {@link #linkThat(Object)}.
     */
    <T> T invokes(Class<T> controller, Object... parameters);
}
