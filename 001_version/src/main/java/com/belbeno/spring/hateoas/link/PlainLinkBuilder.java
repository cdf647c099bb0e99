/*
 * Builds links that are not tied to a controller, started from the current servlet request or a
 * given one and extended through the inherited path methods.
 */
package com.belbeno.spring.hateoas.link;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * A link builder for plain addresses of the current request.
 */
public class PlainLinkBuilder extends AbstractLinkBuilder<PlainLinkBuilder> {

    public PlainLinkBuilder(UriComponentsBuilder builder) {
        super(builder);
    }

    /**
     * A builder at the current request's scheme, host and port, with no path.
     */
    public static PlainLinkBuilder forRootMapping() {
        // Needs a request bound to the current thread; replacePath(null) drops the path, so a
        // request for /api/2/x yields a builder with only scheme, host and port.
        return new PlainLinkBuilder(ServletUriComponentsBuilder.fromCurrentRequestUri().replacePath(null));
    }

    /**
     * A builder at the request's address.
     */
    public static PlainLinkBuilder forRequest(HttpServletRequest request) {
        return new PlainLinkBuilder(ServletUriComponentsBuilder.fromRequest(request));
    }

    @Override
    protected PlainLinkBuilder getThis() {
        return this;
    }

    @Override
    protected PlainLinkBuilder newInstance(UriComponentsBuilder builder) {
        return new PlainLinkBuilder(builder);
    }
}
