/*
 * Restricts hypermedia controllers to versioned link builders, where factory F and builder L share
 * version type V. The injected factory is passed up unchanged.
 */
package com.belbeno.spring.rest.controller;

import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilder;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilderFactory;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class VersionedHypermediaController<V extends IVersion<V>, F extends VersionLinkBuilderFactory<V, L>, L extends VersionLinkBuilder<L, V>> extends HypermediaController<F, L> {
	@Autowired
	public VersionedHypermediaController(F linkBuilderFactory) {
		super(linkBuilderFactory);
	}
}
