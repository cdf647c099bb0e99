package com.belbeno.spring.hateoas.link;

import org.springframework.hateoas.LinkBuilder;

/**
 * A Spring HATEOAS link builder whose type parameter is its own concrete type.
 */
public interface ILinkBuilder<L extends ILinkBuilder<L>> extends LinkBuilder {
}
