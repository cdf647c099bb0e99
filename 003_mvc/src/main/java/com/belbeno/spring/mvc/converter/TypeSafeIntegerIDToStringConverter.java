/*
 * Renders a TypeSafeIntegerID as the decimal text of its int, the form the string-to-ID factory
 * parses back.
 */
package com.belbeno.spring.mvc.converter;

import com.belbeno.model.identity.typesafe.TypeSafeIntegerID;

import org.springframework.core.convert.converter.Converter;

public class TypeSafeIntegerIDToStringConverter implements Converter<TypeSafeIntegerID, String>
{
    @Override
    public String convert(TypeSafeIntegerID typeSafeID)
    {
        return Integer.toString(typeSafeID.getID());
    }
}
