/*
 * Turns request strings into instances of any TypeSafeStringID subtype by passing the text
 * unchanged to the target class's public constructor taking a String. The factory makes one
 * converter per requested class.
 */
package com.belbeno.spring.mvc.converter;

import com.belbeno.contracts.Contracts;
import com.belbeno.model.identity.typesafe.TypeSafeStringID;

import java.lang.reflect.Constructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.ConverterFactory;

public class StringToTypeSafeStringIDConverterFactory implements ConverterFactory<String, TypeSafeStringID>
{
    public <T extends TypeSafeStringID> Converter<String, T> getConverter(Class<T> targetType)
    {
        return new StringToTypeSafeStringIDConverter<>(targetType);
    }

    private static class StringToTypeSafeStringIDConverter<T extends TypeSafeStringID> implements Converter<String, T>
    {
        private Class<T> m_type;

        public StringToTypeSafeStringIDConverter(Class<T> type)
        {
            this.m_type = Contracts.nonNullValue(type, "class type");
        }

        @Override
        public T convert(String source)
        {
            // Unlike the integer and long converters, there is no empty-string check here. ""
            // reaches the constructor as is, and any failure it throws is wrapped in a
            // RuntimeException.
            Constructor<T> constructor = null;
            try
            {
                constructor = m_type.getConstructor(String.class);
                try
                {
                    return constructor.newInstance(source);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
            catch (NoSuchMethodException e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}
