/*
 * Returns the one request given at construction on every call, instead of looking up the request
 * bound to the current thread.
 */
package com.belbeno.spring.mvc.request;

import com.belbeno.contracts.Contracts;

import org.springframework.http.server.ServerHttpRequest;

/**
 * Static request provider
 */
public class StaticServerHttpRequestProvider implements IServerHttpRequestProvider {
    
    private ServerHttpRequest m_request;
    
    public StaticServerHttpRequestProvider(ServerHttpRequest request) {
        m_request = Contracts.nonNullValue(request, "request");
    }

    @Override
    public ServerHttpRequest getRequest() {
        return m_request;
    }
}
