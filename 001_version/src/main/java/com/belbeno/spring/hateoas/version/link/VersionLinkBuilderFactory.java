/*
 * Link builder factory that inserts the current request's version into the parameters used when
 * links are built from recorded controller invocations. invokes reads the version by passing the
 * provider's current request to the request processor. Without a version the caller's parameters
 * pass through untouched; otherwise addVersion decides where the version text goes, and subclasses
 * may override it to change the position.
 */
package com.belbeno.spring.hateoas.version.link;

import static com.google.common.collect.Iterables.toArray;
import static com.belbeno.contracts.Contracts.nonNullValue;

import com.belbeno.spring.hateoas.link.ILinkBuilderFactory;
import com.belbeno.spring.hateoas.link.support.InvocationAwareLinkBuilderFactory;
import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.IVersionRequestProcessor;
import com.belbeno.spring.mvc.request.IServerHttpRequestProvider;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.convert.ConversionService;
import org.springframework.data.web.HateoasPageableHandlerMethodArgumentResolver;
import org.springframework.data.web.HateoasSortHandlerMethodArgumentResolver;

public abstract class VersionLinkBuilderFactory<V extends IVersion<V>, L extends VersionLinkBuilder<L, V>> extends InvocationAwareLinkBuilderFactory<L> implements ILinkBuilderFactory<L> {

    public VersionLinkBuilderFactory(ConversionService conversionService,
            HateoasPageableHandlerMethodArgumentResolver pageableResolver,
            HateoasSortHandlerMethodArgumentResolver sortResolver,
            IServerHttpRequestProvider requestProvider,
            IVersionRequestProcessor<V> versionRequestProcessor) {
        super(conversionService, pageableResolver, sortResolver);
        m_requestProvider = nonNullValue(requestProvider, "request provider");
        m_versionRequestProcessor = nonNullValue(versionRequestProcessor, "version request processor");
    }

    /**
     * When the current request has a version, its text is added to the invocation parameters by
     * {@link #addVersion}.
     */
    @Override
    public <T> T invokes(Class<T> controller, Object ... parameters) {
        // Checked up front so a null controller fails here, before the current request is
        // consulted.
        nonNullValue(controller, "controller class");

        // The version is read anew on each call, so links follow whichever version the current
        // request carries.
        final V version = m_versionRequestProcessor.getVersion(m_requestProvider.getRequest());

        if (version == null) {
            return super.invokes(controller, parameters);
        }

        return super.invokes(controller, addVersion(parameters, version));
    }

    /**
     * Appends the version text after the caller's parameters.
     */
    protected Object[] addVersion(Object[] parameters, V version) {
        List<Object> newParameters = new ArrayList<>();

        // A null parameters array would throw a NullPointerException at this loop.
        for (Object parameter : parameters) {
            newParameters.add(parameter);
        }
        // The version is added as its text, so parameters ("a", 5) with version 2 become ("a", 5,
        // "2").
        newParameters.add(version.toString());

        return toArray(newParameters, Object.class);
    }

    /**
     * Protected so subclasses can read the current version themselves, as the URL factory does.
     */
    protected IServerHttpRequestProvider m_requestProvider;
    protected IVersionRequestProcessor<V> m_versionRequestProcessor;
}
