/*
 * Extracts the version an HTTP request asks for; callers treat null as none.
 */
package com.belbeno.spring.hateoas.version;

import org.springframework.http.server.ServerHttpRequest;

public interface IVersionRequestProcessor<V extends IVersion<V>> {

    public V getVersion(ServerHttpRequest request);
}
