/*
 * Base for link builders that can point a link at a given version through atVersion; L is the
 * concrete builder type handed to AbstractLinkBuilder.
 */
package com.belbeno.spring.hateoas.version.link;

import com.belbeno.spring.hateoas.link.AbstractLinkBuilder;
import com.belbeno.spring.hateoas.version.IVersion;

import org.springframework.hateoas.Link;
import org.springframework.web.util.UriComponentsBuilder;

public abstract class VersionLinkBuilder<L extends VersionLinkBuilder<L, V>, V extends IVersion<V>> extends AbstractLinkBuilder<L> {

    public VersionLinkBuilder(UriComponentsBuilder builder) {
        super(builder);
    }

    public abstract Link atVersion(V version);
}
