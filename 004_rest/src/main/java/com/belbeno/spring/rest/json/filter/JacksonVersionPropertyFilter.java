package com.belbeno.spring.rest.json.filter;

import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.belbeno.contracts.Contracts;
import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.SupportedVersionProcessor;

/**
 * Inserts filtering of API version restricted properties in the Jackson pipeline.  This ensures that for example
 * that API v3 properties aren't serialized on API v2 endpoints just because they exist in composition.
 */
public class JacksonVersionPropertyFilter<V extends IVersion<V>>
    extends ComposableSimpleBeanPropertyFilter
{
    /**
     * Creates an instance configured to scope properties using the annotations understood by
     * <code>supportedVersionProcessor</code>.
     *
     * @param supportedVersionProcessor The processor used to determine if annotated members are supported in the
     *                                  current version.
     */
    public JacksonVersionPropertyFilter(SupportedVersionProcessor<V> supportedVersionProcessor)
    {
        m_supportedVersionProcessor = Contracts.nonNullValue(supportedVersionProcessor,
                "supported version processor");
    }

    @Override
    public boolean include(BeanPropertyWriter writer)
    {
        // Support is decided from the annotated field or accessor behind the property. Version
        // annotations must be placed on that member to take effect.
        return m_supportedVersionProcessor.isSupported(writer.getMember().getAnnotated());
    }

    @Override
    public boolean include(BeanPropertyDefinition def)
    {
        // This uses the same member-based rule as the writer form, so the pre-serialization check
        // agrees with actual writing.
        return m_supportedVersionProcessor.isSupported(def.getPrimaryMember().getAnnotated());
    }

    private SupportedVersionProcessor<V> m_supportedVersionProcessor;
}
