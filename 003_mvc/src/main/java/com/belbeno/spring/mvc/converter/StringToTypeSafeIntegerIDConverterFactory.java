/*
 * Turns request strings into instances of whichever TypeSafeIntegerID subtype Spring asks for. The
 * factory hands out one converter per target class. Each converter parses the text as a decimal
 * int and passes it by reflection to the class's public constructor taking int, or Integer when no
 * int one exists.
 */
package com.belbeno.spring.mvc.converter;

import com.belbeno.contracts.Contracts;
import com.belbeno.model.identity.typesafe.TypeSafeIntegerID;

import java.lang.reflect.Constructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.ConverterFactory;

public class StringToTypeSafeIntegerIDConverterFactory implements ConverterFactory<String, TypeSafeIntegerID>
{
    public <T extends TypeSafeIntegerID> Converter<String, T> getConverter(Class<T> targetType)
    {
        return new StringToTypeSafeIntegerIDConverter<>(targetType);
    }

    private static class StringToTypeSafeIntegerIDConverter<T extends TypeSafeIntegerID> implements Converter<String, T>
    {
        private Class<T> m_type;

        public StringToTypeSafeIntegerIDConverter(Class<T> type)
        {
            this.m_type = Contracts.nonNullValue(type, "class type");
        }

        @Override
        public T convert(String source)
        {
            // An empty parameter means no ID, so it yields null instead of reaching
            // Integer.parseInt, which would throw on "".
            if (source.isEmpty())
            {
                return null;
            }

            Constructor<T> constructor = null;
            try
            {
                // getConstructor sees only public constructors. A class with neither a public int
                // nor a public Integer constructor fails below on every call.
                constructor = m_type.getConstructor(int.class);
            }
            catch (NoSuchMethodException e1)
            {
                try
                {
                    constructor = m_type.getConstructor(Integer.class);
                }
                catch (NoSuchMethodException e2)
                {
                    throw new RuntimeException(e2);
                }
            }

            try
            {
                // The parsed int is boxed for newInstance, which suits both constructor shapes.
                // "42" builds the ID 42. "4x", or "3000000000" (beyond int range), throws
                // NumberFormatException, which is wrapped below.
                return constructor.newInstance(Integer.parseInt(source));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}
