/*
 * Maps an object to its self link, so a lambda can implement it.
 */
package com.belbeno.spring.hateoas.link.entity;

import org.springframework.hateoas.Link;

/**
 * Builds the self link of one object.
 */
@FunctionalInterface
public interface ISelfLinkBuilder<I> {

    Link selfLink(I object);
}
