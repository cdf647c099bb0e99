package com.belbeno.spring.mvc.request;

import org.springframework.http.server.ServerHttpRequest;

/**
 * A provider for Spring server HTTP requests
 */
@FunctionalInterface
public interface IServerHttpRequestProvider {

    /**
     * Returns a Spring server HTTP request
     *
     * @return a Spring server HTTP request
     */
    ServerHttpRequest getRequest();
}
