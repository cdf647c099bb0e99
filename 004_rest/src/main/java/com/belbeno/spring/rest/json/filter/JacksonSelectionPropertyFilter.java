package com.belbeno.spring.rest.json.filter;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.belbeno.contracts.Contracts;
import com.belbeno.spring.mvc.request.IServerHttpRequestProvider;
import com.belbeno.spring.rest.json.view.ControlEntitiesView;
import com.belbeno.spring.rest.json.view.HypermediaLinksView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.http.server.ServerHttpRequest;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Provides the ability to select which properties are written in the serialized entity given the
 * <code>_properties</code> request parameter.
 */
public class JacksonSelectionPropertyFilter
    extends ComposableSimpleBeanPropertyFilter
{
    /**
     * Creates an instance using the default properties parameter name.
     *
     * @param requestProvider   The request provider used to supply the current {@link ServerHttpRequest} being
     *                          processed.
     */
    public JacksonSelectionPropertyFilter(IServerHttpRequestProvider requestProvider)
    {
        this(requestProvider, DEFAULT_PROPERTIES_PARAMETER_NAME);
    }

    /**
     * Creates an instance using the specified properties parameter name.
     *
     * @param requestProvider       The request provider used to supply the current {@link ServerHttpRequest} being
     *                              processed.
     * @param parameterName         The name of the query parameter used to specify which properties to provide
     *                              in the output.  The default is "_properties".
     */
    public JacksonSelectionPropertyFilter(IServerHttpRequestProvider requestProvider, String parameterName)
    {
        m_requestProvider = Contracts.nonNullValue(requestProvider, "request provider");
        m_propertiesParameterName = Contracts.nonNullValue(parameterName, "properties parameter name");
    }

    @Override
    public boolean include(BeanPropertyWriter writer)
    {
        // The writer form and the definition form share one rule, so both paths select the same
        // properties.
        return includeInternal(writer.findAnnotation(JsonView.class), writer.getName());
    }

    @Override
    public boolean include(BeanPropertyDefinition def)
    {
        return includeInternal(def.getPrimaryMember().getAnnotation(JsonView.class), def.getName());
    }

    private boolean includeInternal(JsonView jsonView, String propertyName)
    {
        // A property without @JsonView has no views. It can then only be kept because the
        // parameter is absent or names it.
        Set<Class<?>> viewClasses = (jsonView == null) ? Collections.<Class<?>>emptySet() :
            com.belbeno.lang.Collections.<Class<?>>setOf(jsonView.value());

        // Always include the hypermedia information regardless
        if (viewClasses.contains(HypermediaLinksView.class) || viewClasses.contains(ControlEntitiesView.class))
        {
            return true;
        }

        // The request is fetched on every property check. The provider must return the request
        // whose response is being serialized.
        final ServerHttpRequest request = m_requestProvider.getRequest();
        UriComponentsBuilder builder = UriComponentsBuilder.fromUri(request.getURI());

        // Any parameters specified add in
        List<String> propertiesParams = builder.build().getQueryParams().get(m_propertiesParameterName);
        // If the parameter is absent, or has no values, there is no selection and every property
        // stays.
        if (!com.belbeno.lang.Collections.isNullOrEmpty(propertiesParams))
        {
            Set<String> propertyNames = new HashSet<>();

            // Gather a set of comma separated properties from all the query parameter values.
            for (String propertyParam : propertiesParams)
            {
                // Values are merged across repeats. For example,
                // "?_properties=id,name&_properties=links" selects id, name and links. Pieces are
                // not trimmed, so "id, name" selects " name" rather than "name".
                propertyNames.addAll(com.belbeno.lang.Collections.listOf(propertyParam.split(",")));
            }

            // Matching is exact and case-sensitive against the serialized property name.
            return propertyNames.contains(propertyName);
        }

        // No properties parameter was specified, so include the property.
        return true;
    }

    private static final String DEFAULT_PROPERTIES_PARAMETER_NAME = "_properties";

    private final IServerHttpRequestProvider m_requestProvider;
    private final String m_propertiesParameterName;
}
