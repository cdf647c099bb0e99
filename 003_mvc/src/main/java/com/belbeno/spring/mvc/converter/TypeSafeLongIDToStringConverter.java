/*
 * Renders a TypeSafeLongID as the decimal text of its long, which the string-to-ID factory parses
 * back.
 */
package com.belbeno.spring.mvc.converter;

import com.belbeno.model.identity.typesafe.TypeSafeLongID;

import org.springframework.core.convert.converter.Converter;

public class TypeSafeLongIDToStringConverter implements Converter<TypeSafeLongID, String>
{
    @Override
    public String convert(TypeSafeLongID typeSafeID)
    {
        return Long.toString(typeSafeID.getID());
    }
}
