/*
 * Holds shared MediaType constants, mostly standard JSON, XML, plain-text and CSV types pinned to
 * UTF-8. They are built once when the class loads, with a factory method that derives a UTF-8
 * variant of any type.
 */
package com.belbeno.spring.mvc;

import java.nio.charset.Charset;

import org.springframework.http.MediaType;

/**
 * A utility class which provides easy access to constant MediaTypes.
 */
public final class MoreMediaTypes
{
    /**
     * Static fields initialize in textual order, so this must stay above every constant built with
     * utf8(). Otherwise those constants would be created while UTF8 is still null.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static final MediaType TEXT_PLAIN_UTF8 = utf8(MediaType.TEXT_PLAIN);

    public static final MediaType TEXT_XML_UTF8 = utf8(MediaType.TEXT_XML);
    public static final MediaType APPLICATION_XML_UTF8 = utf8(MediaType.APPLICATION_XML);
    public static final MediaType APPLICATION_JSON_UTF8 = utf8(MediaType.APPLICATION_JSON);
    public static final String TEXT_CSV_VALUE = "text/csv";
    public static final MediaType TEXT_CSV = MediaType.parseMediaType(TEXT_CSV_VALUE);
    public static final MediaType TEXT_CSV_UTF8 = utf8(TEXT_CSV);
    public static final String APPLICATION_HAL_JSON_VALUE = "application/hal+json";
    public static final MediaType APPLICATION_HAL_JSON = MediaType.valueOf(APPLICATION_HAL_JSON_VALUE);

    /**
     * Keeps only type and subtype, so other parameters of the input are dropped. For example,
     * text/plain becomes text/plain;charset=UTF-8.
     */
    public static MediaType utf8(MediaType mediaType)
    {
        return new MediaType(mediaType.getType(), mediaType.getSubtype(), UTF8);
    }

    private MoreMediaTypes()
    {
    }
}
