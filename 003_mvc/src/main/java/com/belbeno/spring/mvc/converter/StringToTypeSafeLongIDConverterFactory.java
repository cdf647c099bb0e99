/*
 * Turns request strings into instances of whichever TypeSafeLongID subtype Spring asks for. The
 * factory gives one converter per target class. The converter parses the text as a decimal long
 * and hands it by reflection to the class's public constructor taking long, falling back to one
 * taking Long.
 */
package com.belbeno.spring.mvc.converter;

import com.belbeno.contracts.Contracts;
import com.belbeno.model.identity.typesafe.TypeSafeLongID;

import java.lang.reflect.Constructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.ConverterFactory;

public class StringToTypeSafeLongIDConverterFactory implements ConverterFactory<String, TypeSafeLongID>
{
    public <T extends TypeSafeLongID> Converter<String, T> getConverter(Class<T> targetType)
    {
        return new StringToTypeSafeLongIDConverter<>(targetType);
    }

    private static class StringToTypeSafeLongIDConverter<T extends TypeSafeLongID> implements Converter<String, T>
    {
        private Class<T> m_type;

        public StringToTypeSafeLongIDConverter(Class<T> type)
        {
            this.m_type = Contracts.nonNullValue(type, "class type");
        }

        @Override
        public T convert(String source)
        {
            // An empty parameter yields null, because Long.parseLong("") would otherwise throw.
            if (source.isEmpty())
            {
                return null;
            }

            Constructor<T> constructor = null;
            try
            {
                // Only public constructors are found. If neither a long nor a Long one exists,
                // every conversion ends in a RuntimeException.
                constructor = m_type.getConstructor(long.class);
            }
            catch (NoSuchMethodException e1)
            {
                try
                {
                    constructor = m_type.getConstructor(Long.class);
                }
                catch (NoSuchMethodException e2)
                {
                    throw new RuntimeException(e2);
                }
            }

            try
            {
                // The parsed long is boxed for newInstance and fits either constructor shape. For
                // example, "9000000000" becomes an ID of that value, while "12ab" throws
                // NumberFormatException and is wrapped below.
                return constructor.newInstance(Long.parseLong(source));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}
