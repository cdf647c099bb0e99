package com.belbeno.spring.rest.resource;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.belbeno.spring.hateoas.resource.Resource;

/**
 * Provides a base resource type for our REST APIs.
 * <p>
 * The filter is set to "rest" in order to support filtering for given REST APIs.
 * </p>
 * @param <T> The wrapped type.
 */
@JsonFilter("rest")
public abstract class RESTResource<T>
    extends Resource<T>
{
}
