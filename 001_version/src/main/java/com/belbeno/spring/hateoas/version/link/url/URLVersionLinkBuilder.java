/*
 * Link builder that extends the current URI with a version's text and names the link after it.
 */
package com.belbeno.spring.hateoas.version.link.url;

import static com.belbeno.contracts.Contracts.nonNullValue;

import com.belbeno.spring.hateoas.version.IVersion;
import com.belbeno.spring.hateoas.version.link.VersionLinkBuilder;

import org.springframework.hateoas.Link;
import org.springframework.web.util.UriComponentsBuilder;

public class URLVersionLinkBuilder<V extends IVersion<V>> extends VersionLinkBuilder<URLVersionLinkBuilder<V>, V> {

    public URLVersionLinkBuilder(UriComponentsBuilder builder) {
        super(builder);
    }

    @Override
    public Link atVersion(V version) {
        // The version text serves as both the appended segment and the relation, so version 2 is
        // passed to slash as "2" and the link gets rel "2".
        final String versionURI = nonNullValue(version, "version").toString();
        return slash(versionURI).withRel(versionURI);
    }

    @Override
    public URLVersionLinkBuilder<V> getThis() {
        return this;
    }

    @Override
    protected URLVersionLinkBuilder<V> newInstance(UriComponentsBuilder builder) {
        return new URLVersionLinkBuilder<>(builder);
    }
}
