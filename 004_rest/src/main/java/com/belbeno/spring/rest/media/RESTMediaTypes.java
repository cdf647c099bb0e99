package com.belbeno.spring.rest.media;

import com.belbeno.spring.mvc.MoreMediaTypes;

import org.springframework.http.MediaType;

/**
 * Specifies the supported REST content-types.
 */
public final class RESTMediaTypes
{
    /**
     * This class is not instantiable and holds only constants. The UTF-8 types are built from the
     * base types, which must stay declared above them because static fields initialize in textual
     * order.
     */
    private RESTMediaTypes()
    {
        // no op
    }

    /**
     * HAL JSON string.
     */
    public static final String APPLICATION_HAL_JSON_VALUE = "application/hal+json";

    /**
     * HAL JSON media type.
     */
    public static final MediaType APPLICATION_HAL_JSON =
        MediaType.parseMediaType(APPLICATION_HAL_JSON_VALUE);

    /**
     * HAL JSON UTF-8 media type.
     */
    public static final MediaType APPLICATION_HAL_JSON_UTF8 = MoreMediaTypes.utf8(APPLICATION_HAL_JSON);

    /**
     * CSV string.
     */
    public static final String TEXT_CSV_VALUE = "text/csv";

    /**
     * CSV media type.
     */
    public static final MediaType TEXT_CSV =
            MediaType.parseMediaType(TEXT_CSV_VALUE);

    /**
     * CSV UTF-8 media type.
     */
    public static final MediaType TEXT_CSV_UTF8 = MoreMediaTypes.utf8(TEXT_CSV);
}
