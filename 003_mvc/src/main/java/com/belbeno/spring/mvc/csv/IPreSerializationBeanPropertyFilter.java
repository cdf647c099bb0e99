/*
 * Decides per bean property whether the CSV converter keeps it as a column.
 */
package com.belbeno.spring.mvc.csv;

import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;

public interface IPreSerializationBeanPropertyFilter
{
    public boolean include(BeanPropertyDefinition property);
}
