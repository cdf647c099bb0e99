package com.belbeno.spring.rest.header;

import com.google.common.base.Joiner;
import com.belbeno.lang.Arrays;

public final class SupportsHeader
{
    public static final String SUPPORTS_HEADER = "Supports";

    /**
     * The header value is comma-separated with no spaces. A null or empty argument gives an empty
     * string, not null.
     */
    public static String features(final SupportsFeatures... features)
    {
        if (!Arrays.isNullOrEmpty(features))
        {
            // Joiner writes each constant's toString().
            return Joiner.on(",").join(features);
        }

        return "";
    }

    private SupportsHeader()
    {
    }
}
