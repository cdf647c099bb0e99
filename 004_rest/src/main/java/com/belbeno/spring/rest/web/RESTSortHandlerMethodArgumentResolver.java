/*
 * Resolves Sort controller arguments from a query parameter named _sort by default, or from a
 * caller-given name, for the pageable resolver.
 */
package com.belbeno.spring.rest.web;

import org.springframework.data.web.HateoasSortHandlerMethodArgumentResolver;

public class RESTSortHandlerMethodArgumentResolver extends HateoasSortHandlerMethodArgumentResolver {

    private static final String DEFAULT_SORT_PARAMETER_NAME = "_sort";

    public  RESTSortHandlerMethodArgumentResolver() {
        this(DEFAULT_SORT_PARAMETER_NAME);
    }

    public RESTSortHandlerMethodArgumentResolver(String parameterName) {

        setSortParameter(parameterName);
    }


}
