/*
 * Three test versions that print as their number and step forward through next.
 */
package com.belbeno.spring.hateoas.version.test;

import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.VersionFormatException;

/**
 * The versions of the test APIs, written 1, 2 and 3.
 */
public enum TestVersion implements IVersion<TestVersion> {
    V1, V2, V3;

    /**
     * The version factory: "2" gives V2.
     */
    public static TestVersion of(String text) throws VersionFormatException {
        // Compares the toString of each value, so "2" matches V2, while "7" or null match none and
        // throw.
        for (TestVersion version : values()) {
            if (version.toString().equals(text)) {
                return version;
            }
        }
        throw new VersionFormatException("No version " + text);
    }

    @Override
    public String toString() {
        // Strips the leading V, so V3 prints as "3".
        return name().substring(1);
    }

    @Override
    public TestVersion next() {
        // V3 has no successor, so next gives null.
        return ordinal() + 1 < values().length ? values()[ordinal() + 1] : null;
    }
}
