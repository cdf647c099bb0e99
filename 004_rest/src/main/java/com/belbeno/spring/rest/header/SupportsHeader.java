/*
 * Builds the value of the "Supports" response header by joining feature display names with commas;
 * for example, PAGE and SORT give "Page,Sort".
 */
package com.belbeno.spring.rest.header;

import com.google.common.base.Joiner;
import com.belbeno.lang.Arrays;

import java.util.stream.Stream;

public final class SupportsHeader
{
    public static final String SUPPORTS_HEADER = "Supports";

    public static String features(final SupportsFeatures... features)
    {
        if (!Arrays.isNullOrEmpty(features))
        {
            // Each feature is written by its display name, for example "Page".
            return Joiner.on(",").join(Stream.of(features).map(SupportsFeatures::getName).iterator());
        }

        // A null or empty argument yields an empty header value.
        return "";
    }

    private SupportsHeader()
    {
    }
}
