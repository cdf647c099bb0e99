/*
 * Supplies the per-error message list that the abstract builder turns into an ErrorsResource. Each
 * object-level and property-level error is looked up in the message source by its message code.
 * Its arguments first go through resolveNames against the class of the object in error. The
 * error's default message is the fallback when the code is not found. The resulting list holds all
 * object errors first, then all property errors.
 */
package com.belbeno.spring.rest.error.response;

import com.belbeno.contracts.Contracts;
import com.belbeno.spring.rest.error.response.naming.INameResolver;
import com.belbeno.validation.ObjectValidationError;
import com.belbeno.validation.PropertyValidationError;
import com.belbeno.validation.ValidationErrors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;

/**
 * Create a REST-compliant error response object that has messages for
 * validation errors provided by the Spring internationalization system.
 */
public class ValidationErrorsResponseBuilder
        extends AbstractErrorsResourceBuilder<ValidationErrorsResponseBuilder> {
    private final ValidationErrors<?> m_errors;

    public ValidationErrorsResponseBuilder(
            HttpServletRequest request,
            MessageSource messageSource,
            INameResolver propertyNameResolver,
            Throwable throwable,
            ValidationErrors<?> errors,
            Locale locale) {
        super(request, messageSource, propertyNameResolver, throwable, locale);
        m_errors = Contracts.nonNullValue(errors, "validation errors");
    }

    /**
     * The list is presized from the total error count. If it ends up with exactly one entry,
     * ErrorsResource promotes that entry to the top-level message and leaves the messages array
     * null.
     */
    @Override
    protected List<String> getErrorMessages() {
        // Build a list of errors, typically property errors
        List<String> errors = new ArrayList<String>(m_errors.getErrorCount());

        // Object errors first, then property errors
        for(ObjectValidationError<?> error : m_errors.getObjectErrors()) {
            // resolveNames works on a copy of the arguments, so the error's own argument array is
            // left unchanged.
            errors.add(m_messageSource.getMessage(
                    error.getMessageCode(),
                    resolveNames(error.getMessageArguments(), error.getObject().getClass()),
                    error.getDefaultMessage(),
                    m_locale));
        }
        for(PropertyValidationError<?> error : m_errors.getPropertyErrors()) {
            errors.add(m_messageSource.getMessage(
                    error.getMessageCode(),
                    resolveNames(error.getMessageArguments(), error.getObject().getClass()),
                    error.getDefaultMessage(),
                    m_locale));
        }

        return errors;
    }

    /**
     * Returning this gives the inherited withHeader the concrete subtype, so chained calls keep
     * this builder's type.
     */
    @Override
    protected ValidationErrorsResponseBuilder getThis() {
        return this;
    }
}
