package com.belbeno.spring.rest.error.response;

import com.belbeno.contracts.Contracts;
import com.belbeno.spring.hateoas.link.PlainLinkBuilder;
import com.belbeno.spring.mvc.error.ExceptionMessageSource;
import com.belbeno.spring.rest.error.resource.ErrorsResource;
import com.belbeno.spring.rest.error.response.naming.INameResolver;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Internal abstract class responsible for building up an error response entity.
 */
public abstract class AbstractErrorsResourceBuilder<B extends AbstractErrorsResourceBuilder<B>>
        extends ExceptionMessageSource
        implements IErrorsResponseBuilder<B> {
    protected final HttpServletRequest m_request;
    protected final Locale m_locale;
    protected final HttpHeaders m_headers; // Internal HTTP headers

    protected final INameResolver m_nameResolver;
    protected final Throwable m_throwable;

    public AbstractErrorsResourceBuilder(
            HttpServletRequest request,
            MessageSource messageSource,
            INameResolver propertyNameResolver,
            Throwable throwable,
            Locale locale) {
        super(messageSource);
        m_throwable = Contracts.nonNullValue(throwable, "throwable");
        m_request = Contracts.nonNullValue(request, "request");
        m_nameResolver = Contracts.nonNullValue(propertyNameResolver, "property name resolver");
        m_locale = Contracts.nonNullValue(locale, "request locale");
        // Each builder has its own header collection. withStatus copies it into the response, so
        // headers added later do not reach responses that were already built.
        m_headers = new HttpHeaders();
    }

    @Override
    public B withHeader(String name, Object value) {
        // A null value throws on toString. Adding the same name again appends another value rather
        // than replacing the first one.
        m_headers.add(name, value.toString());
        return getThis();
    }

    /**
     * The error count becomes message argument {0}. For example, 2 errors give "You violated the
     * following 2 constraints". With exactly 1 error, ErrorsResource shows that error as the
     * message instead.
     */
    @Override
    public ResponseEntity<ErrorsResource> withStatus(HttpStatus status) {
        // Build a list of errors, typically property errors
        List<String> errors = getErrorMessages();

        // Provide a top-level message as the exception
        ErrorsResource error = new ErrorsResource(
                status,
                getLocalizedExceptionMessage(m_throwable, m_locale, errors.size()),
                errors);

        // Add a self-reference to this particular request
        error.add(PlainLinkBuilder.forRequest(m_request).withSelfRel());

        return ResponseEntity.status(status)
                .headers(m_headers)
                .body(error);
    }

    /**
     * Get a list of the error messages.
     *
     * @return The list of error messages.
     */
    protected abstract List<String> getErrorMessages();

    /**
     * Get the builder.
     *
     * @return The builder, typically just a reference to "this".
     */
    protected abstract B getThis();

    /**
     * Resolve the names of message arguments that are property names or classes.
     *
     * @param arguments The message arguments.
     * @param type The type of the object causing the error.
     * @return The resolved names.
     */
    protected Object[] resolveNames(Object[] arguments, Class<?> type) {
        // The copy keeps the caller's argument array unchanged. A null array throws here.
        Object[] argumentsCopy = Arrays.copyOf(arguments, arguments.length);
        int i = 0;
        // Strings, and Spring's field names (resolvables whose default message is the field), are
        // treated as property names on the given type, and Class arguments are resolved by class.
        // Anything else passes through unchanged. For example, ["name", Foo.class, 5] becomes
        // [resolve(type, "name"), resolve(Foo.class), 5].
        for(Object argument : argumentsCopy) {
            if(argument instanceof String) {
                argumentsCopy[i] = m_nameResolver.resolve(type, (String) argument);
            } else if(argument instanceof MessageSourceResolvable) {
                argumentsCopy[i] = m_nameResolver.resolve(type, ((MessageSourceResolvable) argument).getDefaultMessage());
            } else if(argument instanceof Class) {
                argumentsCopy[i] = m_nameResolver.resolve((Class<?>) argument);
            }
            i++;
        }
        return argumentsCopy;
    }
}
