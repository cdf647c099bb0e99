/*
 * Checks that the registrar installs converters between text and the integer, long and string ID
 * types in both directions, that empty text becomes null and non-numeric text fails, and that each
 * to-string converter also works on its own in a bare conversion service.
 */
package com.belbeno.spring.mvc.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.belbeno.model.identity.typesafe.TypeSafeIntegerID;
import com.belbeno.model.identity.typesafe.TypeSafeLongID;
import com.belbeno.model.identity.typesafe.TypeSafeStringID;

import org.junit.Test;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.convert.support.GenericConversionService;
import org.springframework.format.support.DefaultFormattingConversionService;

public class TypeSafeIDConverterRegistrarTest {
    public static class RoomID extends TypeSafeIntegerID {
        public RoomID(int id) {
            super(id);
        }
    }

    public static class OrderID extends TypeSafeLongID {
        /**
         * OrderID's constructor takes a boxed Long, unlike RoomID's int, so both constructor forms
         * are converted.
         */
        public OrderID(Long id) {
            super(id);
        }
    }

    public static class CodeID extends TypeSafeStringID {
        public CodeID(String id) {
            super(id);
        }
    }

    @Test
    public void requestTextBecomesTypeSafeIDsAndBack() {
        DefaultFormattingConversionService conversionService = new DefaultFormattingConversionService();
        // The registrar adds its converters to a service that already holds Spring's default
        // formatting converters.
        new TypeSafeIDConverterRegistrar().registerConverters(conversionService);

        assertEquals(new RoomID(12), conversionService.convert("12", RoomID.class));
        // 9000000000 is beyond the int range, so it only round-trips if the long converter parses
        // it as a long.
        assertEquals(new OrderID(9000000000L), conversionService.convert("9000000000", OrderID.class));
        assertEquals(new CodeID("ab"), conversionService.convert("ab", CodeID.class));
        assertEquals("12", conversionService.convert(new RoomID(12), String.class));
        assertEquals("9000000000", conversionService.convert(new OrderID(9000000000L), String.class));
        assertEquals("ab", conversionService.convert(new CodeID("ab"), String.class));

        // Empty text converts to null rather than failing. By contrast, 12x is not a number, and
        // Spring reports the converter's failure as ConversionFailedException.
        assertNull(conversionService.convert("", RoomID.class));
        assertNull(conversionService.convert("", OrderID.class));
        try {
            conversionService.convert("12x", OrderID.class);
            fail("no number");
        }
        catch (ConversionFailedException expected) {
        }
    }

    @Test
    public void eachToStringConverterConvertsTheIDTypeOfItsName() {
        // A bare GenericConversionService has no default converters, so each result here comes
        // from the one converter added.
        GenericConversionService integers = new GenericConversionService();
        integers.addConverter(new TypeSafeIntegerIDToStringConverter());
        assertEquals("12", integers.convert(new RoomID(12), String.class));

        GenericConversionService strings = new GenericConversionService();
        strings.addConverter(new TypeSafeStringIDToStringConverter());
        assertEquals("ab", strings.convert(new CodeID("ab"), String.class));
    }
}
