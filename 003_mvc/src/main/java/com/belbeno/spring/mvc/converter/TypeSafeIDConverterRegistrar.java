/*
 * Registers both directions of conversion for the typesafe ID types on a Spring FormatterRegistry.
 * String-to-ID goes through factories, since each handles any subtype. ID-to-string uses plain
 * converters.
 */
package com.belbeno.spring.mvc.converter;

import com.belbeno.lang.Collections;

import java.util.List;

import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.ConverterFactory;
import org.springframework.format.FormatterRegistry;

/**
 * Registers converters and converter factories for typesafe IDs
 */
public class TypeSafeIDConverterRegistrar implements IConversionRegistrar
{
    @Override
    public void registerConverters(FormatterRegistry formatterRegistry)
    {
        // The lists below are instance fields, already set by the constructor, so they are filled
        // before this method can run.
        m_converterFactories.forEach(converterFactory -> formatterRegistry.addConverterFactory(converterFactory));
        m_converters.forEach(converter -> formatterRegistry.addConverter(converter));
    }

    /**
     * One factory each for the integer, long and string ID families.
     */
    private List<ConverterFactory<?, ?>> m_converterFactories = Collections.listOf(
        new StringToTypeSafeIntegerIDConverterFactory(),
        new StringToTypeSafeLongIDConverterFactory(),
        new StringToTypeSafeStringIDConverterFactory()
    );

    /**
     * The reverse converters, so IDs can also be rendered as text.
     */
    private List<Converter<?, ?>> m_converters = Collections.listOf(
        new TypeSafeIntegerIDToStringConverter(),
        new TypeSafeLongIDToStringConverter(),
        new TypeSafeStringIDToStringConverter()
    );
}
