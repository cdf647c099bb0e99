/*
 * Registers mixins that rename and order the JSON of HATEOAS resources, paged collections, links
 * and page metadata, and tags their properties with views so control entities and hypermedia links
 * can be shown or hidden as groups. RESTObjectMapperFactory turns default view inclusion off, so
 * under an active view these properties appear only when that view is, or extends, the listed one.
 * HTTP status values are written as their numeric codes.
 */
package com.belbeno.spring.rest.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.belbeno.spring.rest.json.view.ControlEntitiesView;
import com.belbeno.spring.rest.json.view.HypermediaLinksView;

import java.util.Collection;
import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;
import org.springframework.http.HttpStatus;

/**
 * A Jackson module that bundles mixin annotations for serializing HATEOAS resources.
 */
public class JacksonHATEOASModule extends SimpleModule
{
    /**
     * Constructs an instance of this HATEOAS module and registers its mixins.
     */
    public JacksonHATEOASModule()
    {
        super("r7-json-hateoas-module", new Version(1, 0, 0, null, "www.vendor.example", "hateoas"));

        // Each call applies the mixin's annotations to the target class as if they were declared
        // there, so the Spring HATEOAS types themselves stay unchanged.
        setMixInAnnotation(PagedResources.class, PagedResourcesJacksonMixin.class);
        setMixInAnnotation(Resources.class, ResourcesJacksonMixin.class);
        setMixInAnnotation(ResourceSupport.class, ResourceSupportJacksonMixin.class);
        setMixInAnnotation(Link.class, LinkJacksonMixin.class);
        setMixInAnnotation(PagedResources.PageMetadata.class, PageMetadataJacksonMixin.class);
        setMixInAnnotation(HttpStatus.class, HttpStatusJacksonMixin.class);
    }

    /**
     * Paged output writes the content first, then the page metadata, then the links; these names
     * match the renamed properties declared below.
     */
    @JsonPropertyOrder({"_resources", "_page", "_links"})
    public static abstract class PagedResourcesJacksonMixin
    {
        @JsonView({ControlEntitiesView.class})
        @JsonProperty(value = "_page")
        public abstract PagedResources.PageMetadata getMetadata();
    }

    /**
     * Metadata properties keep their accessor-derived names, except totalElements, which is
     * written as totalResources.
     */
    @JsonPropertyOrder({"number", "size", "totalResources", "totalPages"})
    public static abstract class PageMetadataJacksonMixin
    {
        @JsonView({ControlEntitiesView.class})
        @JsonProperty(value = "number")
        public abstract long getNumber();

        @JsonView({ControlEntitiesView.class})
        @JsonProperty(value = "size")
        public abstract long getSize();

        @JsonView({ControlEntitiesView.class})
        @JsonProperty(value = "totalResources")
        public abstract long getTotalElements();

        @JsonView({ControlEntitiesView.class})
        @JsonProperty(value = "totalPages")
        public abstract long getTotalPages();
    }

    public static abstract class ResourcesJacksonMixin<T>
    {
        /**
         * The collection content is written as "_resources" instead of its default
         * accessor-derived name.
         */
        @JsonView({ControlEntitiesView.class})
        @JsonProperty(value = "_resources")
        public abstract Collection<T> getContent();
    }

    public static abstract class ResourceSupportJacksonMixin
    {
        @JsonView({HypermediaLinksView.class})
        @JsonProperty(value = "_links")
        public abstract List<Link> getLinks();
    }

    public static abstract class LinkJacksonMixin
    {
        /**
         * href and rel keep their default names; only the view restricts when they are written.
         */
        @JsonView({HypermediaLinksView.class})
        public abstract String getHref();

        @JsonView({HypermediaLinksView.class})
        public abstract String getRel();
    }

    public static abstract class HttpStatusJacksonMixin
    {
        /**
         * Serializes the enum as its numeric code, for example NOT_FOUND as 404, instead of as its
         * name.
         */
        @JsonValue
        public abstract int value();
    }
}
