/*
 * Lists the API versions and converts them to and from the text used in addresses: toString drops
 * the leading letter, and of matches text back against every constant.
 */
package com.belbeno.spring.example;

import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.VersionFormatException;

/**
 * The versions of the example API, written 1 and 2 in its addresses.
 */
public enum ApiVersion implements IVersion<ApiVersion> {
    /**
     * Declaration order matters, because next() walks ordinal() and of() scans values() in this
     * order.
     */
    V1, V2;

    /**
     * The version factory: "2" gives V2.
     */
    public static ApiVersion of(String text) throws VersionFormatException {
        for (ApiVersion version : values()) {
            if (version.toString().equals(text)) {
                return version;
            }
        }
        // Any text that no constant prints as, for example "3" or null, ends here.
        throw new VersionFormatException("There is no API version " + text + ".");
    }

    @Override
    public String toString() {
        // Strips the first character, so "V2" becomes "2"; this only works while every constant
        // has a one-letter prefix.
        return name().substring(1);
    }

    @Override
    public ApiVersion next() {
        // Gives the following constant in declaration order, or null after the last: V1 gives V2,
        // and V2 gives null.
        return ordinal() + 1 < values().length ? values()[ordinal() + 1] : null;
    }
}
