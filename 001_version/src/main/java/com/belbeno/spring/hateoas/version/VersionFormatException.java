/*
 * A checked exception, so every caller of a version factory must catch or declare it.
 */
package com.belbeno.spring.hateoas.version;

/**
 * Thrown by an {@link IVersionFactory} for text that is no version.
 */
public class VersionFormatException extends Exception {

    public VersionFormatException(String message) {
        super(message);
    }
}
