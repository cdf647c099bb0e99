package com.belbeno.spring.rest.json.filter;

import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.belbeno.spring.mvc.csv.IPreSerializationBeanPropertyFilter;

/**
 * Provides an extension of the {@link SimpleBeanPropertyFilter} that allows filters to be composed together using
 * the {@link CompositeBeanPropertyFilter}.
 */
public abstract class ComposableSimpleBeanPropertyFilter
    extends SimpleBeanPropertyFilter
    implements IPreSerializationBeanPropertyFilter
{
    /**
     * Provides the ability to filter a bean property when provided a {@link BeanPropertyWriter}.
     * <p>
     * <b>NOTE</b>: If overriding {@link #include(PropertyWriter)} instead of this method, it is
     * necessary to override this method as well to invoke the derived implementation.
     * </P>
     * @param writer The {@link BeanPropertyWriter} to filter, potentially including or excluding the property being
     *               written.
     * @return <code>true</code> to include the target {@link BeanPropertyWriter} in the resulting JSON output, or
     *         <code>false</code> to exclude it.
     */
    public abstract boolean include(BeanPropertyWriter writer);
}
