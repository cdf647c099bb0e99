/*
 * Abstract link-carrying base; its own code does not use T.
 */
package com.belbeno.spring.hateoas.resource;

import org.springframework.hateoas.ResourceSupport;

/**
 * Base resource type of T, with links.
 */
public abstract class Resource<T> extends ResourceSupport {

    public Resource() {
    }
}
