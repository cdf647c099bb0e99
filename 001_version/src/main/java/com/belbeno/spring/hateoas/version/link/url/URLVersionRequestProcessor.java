/*
 * Reads the request version from the URI path with a regular expression whose first capture group
 * holds the version text, which the factory then parses. Requests whose path does not match, or
 * whose captured text the factory rejects, yield null, which callers treat as having no version.
 */
package com.belbeno.spring.hateoas.version.link.url;

import static com.belbeno.contracts.Contracts.nonNullValue;

import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.IVersionFactory;
import com.belbeno.spring.hateoas.version.IVersionRequestProcessor;
import com.belbeno.spring.hateoas.version.VersionFormatException;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.http.server.ServerHttpRequest;

public class URLVersionRequestProcessor<V extends IVersion<V>> implements IVersionRequestProcessor<V> {

    public URLVersionRequestProcessor(IVersionFactory<V> versionFactory) {
        this(versionFactory, DEFAULT_URL_PATTERN);
    }

    public URLVersionRequestProcessor(IVersionFactory<V> versionFactory, Pattern urlPattern) {
        m_versionFactory = nonNullValue(versionFactory, "version factory");
        m_urlPattern = nonNullValue(urlPattern, "URL pattern");
    }

    @Override
    public V getVersion(ServerHttpRequest request) {
        final URI uri = nonNullValue(request, "request").getURI();
        final Matcher matcher = m_urlPattern.matcher(uri.getPath());

        // With the default pattern, the path "/shop/api/2/orders" yields "2", while a path without
        // "/api/" followed by a digit yields null.
        if (matcher.find()) {
            try {
                return m_versionFactory.newInstance(matcher.group(1));
            }
            catch (VersionFormatException exception) {
                return null;
            }
        }
        return null;
    }

    /**
     * Captures exactly one digit followed by a slash or the end of the path, so "/api/12/x" does
     * not match; a custom pattern must place the version in group 1.
     */
    private static final Pattern DEFAULT_URL_PATTERN = Pattern.compile("(?:.*)/api/(\\d)(?:/.*|$)");

    private final Pattern m_urlPattern;
    private final IVersionFactory<V> m_versionFactory;
}
