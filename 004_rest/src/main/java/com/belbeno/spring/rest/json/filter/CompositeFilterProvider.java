package com.belbeno.spring.rest.json.filter;

import com.fasterxml.jackson.databind.ser.BeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.FilterProvider;

/**
 * Facilitates the use of multiple {@link BeanPropertyFilter}s on a single type.
 */
public class CompositeFilterProvider
    extends FilterProvider
{
    /**
     * Creates an instance with the specified <code>filters</code>.
     * @param filters The {@link ComposableSimpleBeanPropertyFilter} collection.
     */
    public CompositeFilterProvider(ComposableSimpleBeanPropertyFilter... filters)
    {
        m_filter = new CompositeBeanPropertyFilter(filters);
    }

    @Override
    public BeanPropertyFilter findFilter(Object filterId)
    {
        return m_filter;
    }

    private CompositeBeanPropertyFilter m_filter;
}
