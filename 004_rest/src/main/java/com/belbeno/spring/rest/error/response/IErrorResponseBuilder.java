package com.belbeno.spring.rest.error.response;

import com.belbeno.spring.rest.error.resource.ErrorResource;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Common interface for build error responses.
 *
 * <p>
 * Supports 2 implementations.
 * <li>{@link ErrorResponseBuilder} for non-validation errors (most exceptions).
 * <li>{@link AbstractErrorsResourceBuilder} for validation errors.
 *
 * @param <I> The type of this implementation.
 * @param <E> The type of the error response.
 */
public interface IErrorResponseBuilder<I extends IErrorResponseBuilder<I, E>, E extends ErrorResource> {
    /**
     * Builds a response entity with the specified status, and any
     * headers that were added.
     *
     * @param status The HTTP status code.
     * @return A response entity.
     */
    public ResponseEntity<E> withStatus(HttpStatus status);

    /**
     * Add a header to the HTTP response. Multiple headers of the same
     * name are supported.
     *
     * @param name  The name of the header.
     * @param value The value that will be converted to a string
     *              by calling {@link Object#toString()}.
     * @return This builder.
     */
    public I withHeader(String name, Object value);
}
