/*
 * Wraps the servlet request bound to the current thread as a Spring server request, so it works
 * only while that thread is handling a request.
 */
package com.belbeno.spring.mvc.request;

import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * "Servlet" based request provider
 */
public class RequestContextServerHttpRequestProvider implements IServerHttpRequestProvider {

    @Override
    public ServerHttpRequest getRequest() {
        // Needs servlet-type request attributes bound to this thread; otherwise the cast or the
        // next call throws. A new wrapper is built on every call.
        ServletRequestAttributes sra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return new ServletServerHttpRequest(sra.getRequest());
    }
}
