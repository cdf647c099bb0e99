/*
 * Resolves Pageable controller arguments from the _page and _size query parameters by default,
 * hands sorting to the given sort resolver, caps page size at 500 and falls back to the first page
 * of ten.
 */
package com.belbeno.spring.rest.web;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.web.HateoasPageableHandlerMethodArgumentResolver;

public class RESTPageableHandlerMethodArgumentResolver extends HateoasPageableHandlerMethodArgumentResolver {

    private static final String DEFAULT_SIZE_PARAMETER_NAME = "_size";

    private static final String DEFAULT_PAGE_PARAMETER_NAME = "_page";

    public RESTPageableHandlerMethodArgumentResolver(RESTSortHandlerMethodArgumentResolver sortResolver) {

        // Chains to the three-argument constructor so the underscore-prefixed defaults go through
        // the same setters as custom names.
        this(sortResolver, DEFAULT_PAGE_PARAMETER_NAME, DEFAULT_SIZE_PARAMETER_NAME);
    }

    /**
     * Creates a new {@link RESTPageableHandlerMethodArgumentResolver} using the given
     * {@link RESTSortHandlerMethodArgumentResolver}.
     *
     * @param sortResolver must not be {@literal null}.
     */
    public RESTPageableHandlerMethodArgumentResolver(RESTSortHandlerMethodArgumentResolver sortResolver,
                                                     String pageParameterName,
                                                     String sizeParameterName) {

        super(sortResolver);

        // Requested sizes above the cap are clamped, so _size=1000 yields pages of 500 items.
        setMaxPageSize(DEFAULT_MAX_PAGE_SIZE);
        setPageParameterName(pageParameterName);
        setSizeParameterName(sizeParameterName);
        // Used when the request gives neither page nor size: page index 0 with 10 items.
        setFallbackPageable(DEFAULT_PAGE_REQUEST);

    }

    private static final int DEFAULT_MAX_PAGE_SIZE = 500;

    private static final PageRequest DEFAULT_PAGE_REQUEST = new PageRequest(0, 10);
}
