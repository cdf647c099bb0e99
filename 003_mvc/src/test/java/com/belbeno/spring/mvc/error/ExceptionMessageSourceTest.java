/*
 * Checks how an ExceptionMessageSource chooses a message keyed by an exception's simple class
 * name. It tries the exception itself, then its causes and superclasses, and falls back to the
 * default key. The trailing argument fills the {0} placeholder.
 */
package com.belbeno.spring.mvc.error;

import static org.junit.Assert.assertEquals;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import org.junit.Test;
import org.springframework.context.support.StaticMessageSource;

public class ExceptionMessageSourceTest {
    @Test
    public void messageOfTheExceptionItsCauseItsSuperclassOrTheDefault() {
        StaticMessageSource messages = new StaticMessageSource();
        messages.addMessage("IllegalStateException", Locale.UK, "State {0}");
        messages.addMessage("IOException", Locale.UK, "IO {0}");
        messages.addMessage("ArithmeticException", Locale.UK, "Arithmetic {0}");
        messages.addMessage("default", Locale.UK, "Default {0}");
        ExceptionMessageSource source = new ExceptionMessageSource(messages);

        assertEquals("State 1", source.getLocalizedExceptionMessage(new IllegalStateException(), Locale.UK, 1));
        // Neither RuntimeException nor IllegalArgumentException has a key, so the lookup goes two
        // causes deep, to ArithmeticException.
        assertEquals("Arithmetic 2", source.getLocalizedExceptionMessage(
                new RuntimeException(new IllegalArgumentException(new ArithmeticException())), Locale.UK, 2));
        // FileNotFoundException has no key of its own and is found through its superclass
        // IOException.
        assertEquals("IO 3", source.getLocalizedExceptionMessage(new FileNotFoundException(), Locale.UK, 3));
        assertEquals("State 4", source.getLocalizedExceptionMessage(new IOExceptionWithState(new IllegalStateException()), Locale.UK, 4));
        // UnsupportedOperationException has no cause, and no class up to Throwable has a key, so
        // the default message is used.
        assertEquals("Default 5", source.getLocalizedExceptionMessage(new UnsupportedOperationException(), Locale.UK, 5));
    }

    /**
     * A cause's own message comes before the superclass's.
     */
    private static class IOExceptionWithState extends IOException {
        IOExceptionWithState(Throwable cause) {
            super(cause);
        }
    }
}
