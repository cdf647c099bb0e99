/*
 * Builds fresh object mappers configured for REST output, taking each mapper from the supplied
 * factory function. The constructor checks that every argument is non-null and keeps them for
 * reuse. Each call to newInstance creates new selection and version property filters and applies
 * fixed serialization settings. It then installs the REST introspector and the composite filter
 * provider, and registers the HATEOAS, identity, Java time and localized message modules.
 */
package com.belbeno.spring.rest.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.belbeno.contracts.Contracts;
import com.belbeno.model.identity.json.JacksonIdentityModelModule;
import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.SupportedVersionProcessor;
import com.belbeno.spring.mvc.locale.JacksonLocalizedMessageModule;
import com.belbeno.spring.mvc.request.IServerHttpRequestProvider;
import com.belbeno.spring.rest.json.filter.CompositeFilterProvider;
import com.belbeno.spring.rest.json.filter.JacksonSelectionPropertyFilter;
import com.belbeno.spring.rest.json.filter.JacksonVersionPropertyFilter;

import java.util.function.Supplier;

import org.springframework.context.MessageSource;

/**
 * A mapper factory to be used for publishing REST resources. Configures the supplied object mapper with the selection
 * and version property filters and the REST serialization modules.
 *
 * @param <V> the version type.
 * @param <T> the object mapper type.
 */
public class RESTObjectMapperFactory<V extends IVersion<V>, T extends ObjectMapper>
{
    private final Supplier<T> m_mapperSupplier;
    private final MessageSource m_messageSource;
    private final IServerHttpRequestProvider m_requestProvider;
    private final SupportedVersionProcessor<V> m_supportedVersionProcessor;
    private final JacksonRESTIntrospector m_annotationIntrospector;

    public RESTObjectMapperFactory(final Supplier<T> mapperSupplier,
                                   final MessageSource messageSource,
                                   final IServerHttpRequestProvider requestProvider,
                                   final SupportedVersionProcessor<V> supportedVersionProcessor,
                                   final JacksonRESTIntrospector annotationIntrospector)
    {
        m_mapperSupplier = Contracts.nonNullValue(mapperSupplier, "mapper supplier");
        m_messageSource = Contracts.nonNullValue(messageSource, "message source");
        m_requestProvider = Contracts.nonNullValue(requestProvider, "request provider");
        m_supportedVersionProcessor = Contracts.nonNullValue(supportedVersionProcessor, "supported version processor");
        m_annotationIntrospector = Contracts.nonNullValue(annotationIntrospector, "annotation introspector");
    }
    
    public T newInstance()
    {
        // The filters are created on every call, so separate mappers never share filter instances;
        // the selection filter reads the current request through the request provider.
        final JacksonSelectionPropertyFilter selectionPropertyFilter = new JacksonSelectionPropertyFilter(m_requestProvider);
        final JacksonVersionPropertyFilter<V> versionPropertyFilter = new JacksonVersionPropertyFilter<>(m_supportedVersionProcessor);

        final T objectMapper = m_mapperSupplier.get();

        // With default view inclusion off, a property that has no view annotation is left out
        // whenever a view is active; this lets the HATEOAS mixin views show or hide whole groups
        // of properties.
        objectMapper.configure(MapperFeature.DEFAULT_VIEW_INCLUSION, false);
        // Alphabetical order applies only to properties that an explicit property order, such as
        // the one on the paged resources mixin, does not name.
        objectMapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
        objectMapper.enable(SerializationFeature.WRITE_ENUMS_USING_TO_STRING);
        objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
        // Empty beans are written as {} instead of failing, and dates are written as text rather
        // than as numeric timestamps.
        objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        // NON_EMPTY drops null values as well as empty strings, collections and maps.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        // The REST introspector gives resource types the "rest" filter id and marks ReadOnly
        // properties, which is how the composite filter provider gets consulted for them.
        objectMapper.setAnnotationIntrospector(m_annotationIntrospector);
        objectMapper.setFilterProvider(new CompositeFilterProvider(selectionPropertyFilter, versionPropertyFilter));

        objectMapper.registerModule(new JacksonHATEOASModule());
        objectMapper.registerModule(new JacksonIdentityModelModule());
        objectMapper.registerModule(new JavaTimeModule());
        objectMapper.registerModule(new JacksonLocalizedMessageModule(m_messageSource));

        return objectMapper;
    }
}
