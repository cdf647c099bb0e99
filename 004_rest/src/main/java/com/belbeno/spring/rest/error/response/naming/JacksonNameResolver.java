/*
 * Maps types and properties to the names Jackson would use for them, and falls back to the plain
 * names of the parent resolver when Jackson supplies none. Both methods first build a
 * deserialization bean description of the type from the shared object mapper's configuration. Type
 * names come from the annotation introspector. Property names come from the described properties
 * whose primary member passes the supported version check.
 */
package com.belbeno.spring.rest.error.response.naming;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.BasicBeanDescription;
import com.fasterxml.jackson.databind.introspect.BasicClassIntrospector;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.belbeno.contracts.Contracts;
import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.SupportedVersionProcessor;

public class JacksonNameResolver<V extends IVersion<V>> extends DefaultNameResolver
{
    private final ObjectMapper m_objectMapper;
    private final SupportedVersionProcessor<V> m_supportedVersionProcessor;
    private final JacksonAnnotationIntrospector m_annotationIntrospector;

    public JacksonNameResolver(final ObjectMapper objectMapper,
                               final SupportedVersionProcessor<V> supportedVersionProcessor,
                               final JacksonAnnotationIntrospector annotationIntrospector)
    {
        m_objectMapper = Contracts.nonNullValue(objectMapper, "object mapper");
        m_supportedVersionProcessor = Contracts.nonNullValue(supportedVersionProcessor, "supported version processor");
        m_annotationIntrospector = Contracts.nonNullValue(annotationIntrospector, "annotation introspector");
    }

    @Override
    public String resolve(final Class<?> type)
    {
        final BasicBeanDescription targetTypeDescription = new BasicClassIntrospector()
                .forDeserialization(m_objectMapper.getDeserializationConfig(),
                                    m_objectMapper.constructType(type),
                                    m_objectMapper.getDeserializationConfig());

        // findTypeName reads a type-name annotation on the class; when there is none it returns
        // null, and the simple class name is used instead.
        final String name = m_annotationIntrospector.findTypeName(targetTypeDescription.getClassInfo());
        return (name == null) ? super.resolve(type) : name;
    }

    @Override
    public String resolve(final Class<?> type, final String name)
    {
        final BasicBeanDescription targetTypeDescription = new BasicClassIntrospector()
                .forDeserialization(m_objectMapper.getDeserializationConfig(),
                                    m_objectMapper.constructType(type),
                                    m_objectMapper.getDeserializationConfig());

        BeanPropertyDefinition jacksonPropertyDefinition = null;
        // Matching is done on the internal Java-side name, so the caller passes the field or
        // accessor name and gets back the external JSON name when the two differ.
        for (final BeanPropertyDefinition beanProperty : targetTypeDescription.findProperties())
        {
            if (beanProperty.getInternalName().equals(name))
            {
                // A property without a primary member is accepted as it is. Otherwise its
                // annotated member must belong to a supported version, and a property outside that
                // version falls back to the name passed in.
                if ((beanProperty.getPrimaryMember() == null) ||
                    m_supportedVersionProcessor.isSupported(beanProperty.getPrimaryMember().getAnnotated()))
                {
                    jacksonPropertyDefinition = beanProperty;
                }
            }
        }

        return (jacksonPropertyDefinition == null) ? super.resolve(type, name) : jacksonPropertyDefinition.getName();
    }
}
