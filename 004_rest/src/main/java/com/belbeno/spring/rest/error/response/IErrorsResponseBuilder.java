package com.belbeno.spring.rest.error.response;

import com.belbeno.spring.rest.error.resource.ErrorsResource;

/**
 * Common interface for error response builders that return multiple
 * sets of errors.
 *
 * @see ErrorsResource
 */
public interface IErrorsResponseBuilder<I extends IErrorsResponseBuilder<I>>
        extends IErrorResponseBuilder<I, ErrorsResource> {
}
