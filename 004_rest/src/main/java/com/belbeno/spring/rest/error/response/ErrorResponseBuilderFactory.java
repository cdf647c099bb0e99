/*
 * Spring component that hands out error-response builders, choosing the builder by the static type
 * of the exception passed in. Plain throwables get an ErrorResponseBuilder that produces a single
 * localized message. The three validation exception types get a ValidationErrorsResponseBuilder,
 * fed by an adapter or error set that yields per-object and per-property errors. The message
 * source and name resolver are injected once and shared by every builder this factory creates.
 */
package com.belbeno.spring.rest.error.response;

import com.belbeno.contracts.Contracts;
import com.belbeno.spring.rest.error.response.naming.INameResolver;
import com.belbeno.spring.validation.JavaValidationErrorsAdapter;
import com.belbeno.spring.validation.SpringValidationErrorsAdapter;
import com.belbeno.validation.ValidationException;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolationException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.MethodArgumentNotValidException;

@Component
public class ErrorResponseBuilderFactory {
    private MessageSource m_messageSource;
    private INameResolver m_propertyNameResolver;

    @Autowired
    public ErrorResponseBuilderFactory(MessageSource messageSource, INameResolver propertyNameResolver) {
        m_messageSource = Contracts.nonNullValue(messageSource, "message source");
        m_propertyNameResolver = Contracts.nonNullValue(propertyNameResolver, "property name resolver");
    }

    /**
     * The overload is picked at compile time, so a validation exception held in a Throwable-typed
     * variable lands here and gets a single-message response rather than a per-error list.
     */
    public ErrorResponseBuilder build(HttpServletRequest request, Throwable throwable, Locale locale) {
        return new ErrorResponseBuilder(request, m_messageSource, throwable, locale);
    }

    /**
     * Bean Validation violations are wrapped in an adapter so the builder reads them through the
     * common ValidationErrors view.
     */
    public ValidationErrorsResponseBuilder build(HttpServletRequest request, ConstraintViolationException throwable, Locale locale) {
        return new ValidationErrorsResponseBuilder(request, m_messageSource, m_propertyNameResolver, throwable,
                new JavaValidationErrorsAdapter(throwable.getConstraintViolations()), locale);
    }

    /**
     * Spring MVC argument-binding failures expose their errors through the binding result, which
     * is adapted the same way.
     */
    public ValidationErrorsResponseBuilder build(HttpServletRequest request, MethodArgumentNotValidException throwable, Locale locale) {
        return new ValidationErrorsResponseBuilder(request, m_messageSource, m_propertyNameResolver, throwable,
                new SpringValidationErrorsAdapter(throwable.getBindingResult()), locale);
    }

    /**
     * This exception already carries a ValidationErrors set, which is passed straight through; the
     * builder constructor rejects it if it is null.
     */
    public ValidationErrorsResponseBuilder build(HttpServletRequest request, ValidationException throwable, Locale locale) {
        return new ValidationErrorsResponseBuilder(request, m_messageSource, m_propertyNameResolver, throwable,
                throwable.getErrors(), locale);
    }
}
