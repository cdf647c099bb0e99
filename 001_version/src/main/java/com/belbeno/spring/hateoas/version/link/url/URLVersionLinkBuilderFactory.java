/*
 * Link factory for URL-versioned APIs: each linking entry point reads the current request's
 * version and puts its text before the caller's parameters. Overriding addVersion makes invokes
 * use the same front position, so links built from recorded invocations and from direct method
 * references agree. Each result from the inherited factory is rewrapped as a URLVersionLinkBuilder
 * so that atVersion is available. Without a version the parameters are used unchanged.
 */
package com.belbeno.spring.hateoas.version.link.url;

import static com.google.common.collect.Iterables.toArray;
import static com.belbeno.contracts.Contracts.nonNullValue;
import static com.belbeno.lang.Collections.listOf;
import static com.belbeno.lang.Collections.listOfAll;
import static org.springframework.web.util.UriComponentsBuilder.fromUri;

import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.IVersionRequestProcessor;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilderFactory;
import com.belbeno.spring.mvc.request.IServerHttpRequestProvider;

import java.lang.reflect.Method;

import org.springframework.core.convert.ConversionService;
import org.springframework.data.web.HateoasPageableHandlerMethodArgumentResolver;
import org.springframework.data.web.HateoasSortHandlerMethodArgumentResolver;
import org.springframework.web.util.UriComponentsBuilder;

public class URLVersionLinkBuilderFactory<V extends IVersion<V>> extends VersionLinkBuilderFactory<V, URLVersionLinkBuilder<V>> {

    public URLVersionLinkBuilderFactory(
            ConversionService conversionService,
            HateoasPageableHandlerMethodArgumentResolver pageableResolver,
            HateoasSortHandlerMethodArgumentResolver sortResolver,
            IServerHttpRequestProvider requestProvider,
            IVersionRequestProcessor<V> versionRequestProcessor) {
        super(conversionService, pageableResolver, sortResolver, requestProvider, versionRequestProcessor);
    }

    @Override
    protected URLVersionLinkBuilder<V> newInstance(UriComponentsBuilder uriComponents) {
        return new URLVersionLinkBuilder<>(uriComponents);
    }

    @Override
    public URLVersionLinkBuilder<V> linkThat(Object invocationValue) {
        // The inherited link is converted to a URI and rebuilt, so whatever builder the parent
        // returns becomes a URL version builder.
        return new URLVersionLinkBuilder<> (fromUri(super.linkThat(invocationValue).toUri()));
    }

    @Override
    public URLVersionLinkBuilder<V> linkToBase(Class<?> controller, Object... parameters) {
        final V version = m_versionRequestProcessor.getVersion(m_requestProvider.getRequest());
        // Base links reuse the parent's linkTo with the version prepended, then take its URI
        // components builder for the new URL builder.
        return new URLVersionLinkBuilder<> (super.linkTo(controller, prependVersion(parameters, version)).toUriComponentsBuilder());
    }

    @Override
    public URLVersionLinkBuilder<V> linkThatInvokes(Method method, Object... parameters) {
        final V version = m_versionRequestProcessor.getVersion(m_requestProvider.getRequest());
        // The parent's link for the method passes through decode before it is wrapped; the method
        // must be non-null.
        return new URLVersionLinkBuilder<> (decode(super.linkTo(nonNullValue(method, "method"), prependVersion(parameters, version))));
    }

    @Override
    public URLVersionLinkBuilder<V> linkThatInvokes(Class<?> controller, Method method, Object... parameters) {
        final V version = m_versionRequestProcessor.getVersion(m_requestProvider.getRequest());
        // Same as the method-only variant, but the controller is given explicitly and is also
        // required to be non-null.
        return new URLVersionLinkBuilder<> (decode(super.linkTo(nonNullValue(controller, "controller"), nonNullValue(method, "method"), prependVersion(parameters, version))));
    }

    @Override
    protected Object[] addVersion(Object[] parameters, V version) {
        // Moves the version from the end, where the base class puts it, to the front.
        return prependVersion(parameters, version);
    }

    protected Object[] prependVersion(Object[] parameters, V version) {
        // A null version returns the caller's own array, not a copy.
        if (version == null) {
            return parameters;
        }

        // Parameters ("a", 5) with version 2 become ("2", "a", 5).
        return toArray(listOfAll(
                listOf(version.toString()),
                listOf(parameters)
        ), Object.class);
    }
}
