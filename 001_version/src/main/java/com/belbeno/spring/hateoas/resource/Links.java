package com.belbeno.spring.hateoas.resource;

import org.springframework.hateoas.ResourceSupport;

/**
 * A resource that holds only links.
 */
public class Links extends ResourceSupport {
}
