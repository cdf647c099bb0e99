package com.belbeno.spring.rest.error.response;

import com.belbeno.contracts.Contracts;
import com.belbeno.lang.Collections;
import com.belbeno.spring.mvc.error.ExceptionMessageSource;
import com.belbeno.spring.rest.error.resource.ErrorResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.hateoas.Link;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Create a REST-compliant error response object that has messages
 * provided by the Spring internationalization system.
 */
public class ErrorResponseBuilder extends ExceptionMessageSource
        implements IErrorResponseBuilder<ErrorResponseBuilder, ErrorResource> {
    private HttpServletRequest m_request;
    private Throwable m_throwable;
    private Locale m_locale;
    /**
     * Parameters keep the order in which they are added. A parameter's position in this list is
     * its "{n}" index in the localized message.
     */
    private List<Object> m_params = new ArrayList<Object>();
    private HttpHeaders m_headers;

    /**
     * Add a message parameter.
     */
    public ErrorResponseBuilder withParameter(Object parameter) {
        m_params.add(parameter);
        return this;
    }

    /**
     * Add one or more message parameters.
     */
    public ErrorResponseBuilder withParameters(Object... parameters) {
        m_params.addAll(Collections.listOf(parameters));
        return this;
    }

    /**
     * Builds a self-link (URL) for the given request, then adds it
     * as the last parameter. This parameter can be recalled by using
     * "{n}", where "n" is the zero-based index position of the parameter.
     */
    public ErrorResponseBuilder parameterizeSelfLink() {
        // The URL is taken from the request at the time of this call. Its index equals the number
        // of parameters added before it. For example, after withParameters(a, b) it is {2}.
        m_params.add(ServletUriComponentsBuilder.fromRequest(m_request).toUriString());
        return this;
    }

    @Override
    public ErrorResponseBuilder withHeader(String name, Object value) {
        // A null value throws on toString. Repeated names append further values.
        m_headers.add(name, value.toString());
        return this;
    }

    @Override
    public ResponseEntity<ErrorResource> withStatus(HttpStatus status) {
        // No links are passed here. The self link below is therefore the only link on the
        // resource.
        ErrorResource error = new ErrorResource(
                status,
                getLocalizedExceptionMessage(m_throwable, m_locale, getParams()));
        // The self link is rebuilt from the request on every call. It matches the value
        // parameterizeSelfLink added, unless the request changed in between.
        error.add(new Link(
                ServletUriComponentsBuilder.fromRequest(m_request).toUriString(),
                Link.REL_SELF));
        return ResponseEntity.status(status)
                .headers(m_headers)
                .body(error);
    }

    /**
     * Internal constructor to create a builder for an error response.
     *
     * @param request The HTTP request that resulted in the exception.
     * @param messageSource The message source to extract localized messages.
     * @param throwable The source of errors for the return object.
     * @param locale The locale of the incoming HTTP request.
     */
    ErrorResponseBuilder(HttpServletRequest request, MessageSource messageSource,
            Throwable throwable, Locale locale) {
        super(messageSource);
        m_request = Contracts.nonNullValue(request, "request");
        m_throwable = Contracts.nonNullValue(throwable, "throwable cause");
        m_locale = Contracts.nonNullValue(locale, "request locale");
        m_headers = new HttpHeaders();
    }

    private Object[] getParams() {
        // Returns null rather than an empty array when no parameters were added.
        if(Collections.isNullOrEmpty(m_params)) {
            return null;
        }
        return m_params.toArray(new Object[m_params.size()]);
    }
}
