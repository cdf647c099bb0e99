package com.belbeno.spring.rest.json.filter;

import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.PropertyWriter;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.belbeno.contracts.Contracts;
import com.belbeno.spring.mvc.csv.IPreSerializationBeanPropertyFilter;

/**
 * Provides a delegating composite {@link BeanPropertyFilter} implementation that facilitates the use of multiple
 * {@link BeanPropertyFilter}s on a single type, for example using the select query parameter and the API version
 * together to share the same {@link FilterProvider}.
 */
public class CompositeBeanPropertyFilter
    extends SimpleBeanPropertyFilter
    implements IPreSerializationBeanPropertyFilter
{
    /**
     * Creates an instance that composes together the provided <code>delegates</code>.
     * @param delegates The {@link ComposableSimpleBeanPropertyFilter}s that are to be composed together.
     */
    public CompositeBeanPropertyFilter(ComposableSimpleBeanPropertyFilter... delegates)
    {
        // A null array is rejected, but an empty one is allowed. With no delegates both loops fall
        // through to true, so every property is included.
        m_delegates = Contracts.nonNullValue(delegates, "composed filters");
    }

    @Override
    public boolean include(BeanPropertyDefinition def)
    {
        // A property passes only if every delegate includes it. Checking stops at the first
        // delegate that excludes it, so later delegates are not called for that property.
        for (ComposableSimpleBeanPropertyFilter delegate : m_delegates)
        {
            if (!delegate.include(def))
            {
                return false;
            }
        }

        return true;
    }

    @Override
    protected boolean include(BeanPropertyWriter writer)
    {
        // Same AND rule as the definition form, so the pre-serialization check and the writer
        // check give the same answer.
        for (ComposableSimpleBeanPropertyFilter delegate : m_delegates)
        {
            if (!delegate.include(writer))
            {
                return false;
            }
        }

        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected boolean include(PropertyWriter writer)
    {
        // Delegates only accept BeanPropertyWriter. Any other kind of writer is always excluded.
        if (writer instanceof BeanPropertyWriter)
        {
            return include((BeanPropertyWriter)writer);
        }
        else
        {
            return false;
        }
    }

    private ComposableSimpleBeanPropertyFilter[] m_delegates;
}
