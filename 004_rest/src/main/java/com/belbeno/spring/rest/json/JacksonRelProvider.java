package com.belbeno.spring.rest.json;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.belbeno.contracts.Contracts;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.hateoas.RelProvider;
import org.springframework.util.StringUtils;

/**
 * A wrapper around an existing RelProvider, but first tries to retrieve the rel name from ones overriden via exising
 * {@link com.fasterxml.jackson.annotation.JsonRootName} annotations. The root names are uncapitalized, and collection
 * rels append an "s" to the root name.
 */
public class JacksonRelProvider implements RelProvider
{
    private final RelProvider m_defaultRelProvider;

    public JacksonRelProvider(final RelProvider defaultRelProvider)
    {
        m_defaultRelProvider = Contracts.nonNullValue(defaultRelProvider, "default relation provider");
    }

    @Override
    public boolean supports(final Class<?> delimiter)
    {
        return m_defaultRelProvider.supports(delimiter);
    }

    @Override
    public String getItemResourceRelFor(final Class<?> type)
    {
        // @JsonRootName is searched on superclasses and interfaces too. Without it, the call is
        // delegated.
        final JsonRootName rootName = AnnotationUtils.findAnnotation(type, JsonRootName.class);
        return (rootName != null) ?
               StringUtils.uncapitalize(rootName.value()) : m_defaultRelProvider.getItemResourceRelFor(type);
    }

    @Override
    public String getCollectionResourceRelFor(final Class<?> type)
    {
        final JsonRootName rootName = AnnotationUtils.findAnnotation(type, JsonRootName.class);
        // The "s" is appended before uncapitalizing. For example, root name "Asset" gives "assets"
        // here and "asset" for items.
        return (rootName != null) ?
               StringUtils.uncapitalize(rootName.value() + "s") : m_defaultRelProvider.getCollectionResourceRelFor(type);
    }
}
