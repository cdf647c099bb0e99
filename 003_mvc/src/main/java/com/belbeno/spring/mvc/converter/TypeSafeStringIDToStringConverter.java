/*
 * Renders a TypeSafeStringID as its raw string, so a round trip through text gives the same value.
 */
package com.belbeno.spring.mvc.converter;

import com.belbeno.model.identity.typesafe.TypeSafeStringID;

import org.springframework.core.convert.converter.Converter;

public class TypeSafeStringIDToStringConverter implements Converter<TypeSafeStringID, String>
{
    @Override
    public String convert(TypeSafeStringID typeSafeID)
    {
        return typeSafeID.getID();
    }
}
