/*
 * Fixes the link builder factory to the URL-versioning kind, so a concrete subclass only picks its
 * version type V and gets the factory by constructor injection.
 */
package com.belbeno.spring.rest.controller;

import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilder;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class URLVersionedController<V extends IVersion<V>> extends VersionedHypermediaController<V, URLVersionLinkBuilderFactory<V>, URLVersionLinkBuilder<V>> {
	@Autowired
	public URLVersionedController(URLVersionLinkBuilderFactory<V> linkBuilderFactory) {
		super(linkBuilderFactory);
	}
}
