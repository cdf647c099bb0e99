package com.belbeno.spring.mvc.converter;

import org.springframework.format.FormatterRegistry;

/**
 * A simple interface to write conversion registrars
 */
public interface IConversionRegistrar
{
    /**
     * Registers converters with the given registry.
     */
    void registerConverters(FormatterRegistry formatterRegistry);
}
