/*
 * Turns exceptions thrown during request handling into HTTP error responses. Each handler picks a
 * status for a family of exceptions and asks the shared error response builder factory for a body,
 * built from the request, the exception and the locale. Some handlers also add message parameters,
 * a header or a self link. Exceptions no narrower handler matches fall to the Throwable handler,
 * which logs them and answers 500. For invalid input, the wrapped JSON or number format cause is
 * pulled out so the message can name the bad value, position or field.
 */
package com.belbeno.spring.rest.error;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.belbeno.contracts.Contracts;
import com.belbeno.lang.Exceptions;
import com.belbeno.spring.rest.error.resource.ErrorResource;
import com.belbeno.spring.rest.error.resource.ErrorsResource;
import com.belbeno.spring.rest.error.response.ErrorResponseBuilderFactory;
import com.belbeno.spring.rest.error.response.naming.INameResolver;
import com.belbeno.spring.security.AuthenticationServicesNotAvailableException;
import com.belbeno.spring.security.csrf.CSRFTokenMissingException;
import com.belbeno.validation.ValidationException;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.ConversionNotSupportedException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.convert.ConverterNotFoundException;
import org.springframework.data.rest.webmvc.ResourceNotFoundException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;
import org.springframework.security.web.csrf.CsrfException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;

/**
 * Maps exceptions raised while handling requests to error responses with matching HTTP statuses.
 */
@ControllerAdvice
public class RESTExceptionHandler {
	/**
	 * Constructs a new {@code RESTExceptionHandler} with the given error response builder factory and name resolver.
	 * @param errorResponseBuilderFactory the error response builder factory
	 * @param nameResolver the name resolver
	 */
	@Autowired
	public RESTExceptionHandler(ErrorResponseBuilderFactory errorResponseBuilderFactory, INameResolver nameResolver) {
		m_errorResponseBuilderFactory = Contracts.nonNullValue(errorResponseBuilderFactory, "error response builder factory");
		// Only handleBadRequestInvalidType uses the name resolver, to turn the class and field of
		// a failed JSON path into display names.
		m_nameResolver = Contracts.nonNullValue(nameResolver, "name resolver");
	}

	@ExceptionHandler(Throwable.class)
	@ResponseBody
	public ResponseEntity<ErrorResource> handleInternalError(HttpServletRequest request, Throwable throwable, Locale locale) {
		// This is the only handler that logs, and it logs at warn with the stack trace because
		// reaching it means no narrower handler matched.
		ms_logger.warn("An unhandled exception has been detected.", throwable);
		return m_errorResponseBuilderFactory.build(request, throwable, locale).withStatus(HttpStatus.INTERNAL_SERVER_ERROR);
	}
	
	@ExceptionHandler(RESTException.class)
	public ResponseEntity<ErrorResource> handleRESTException(HttpServletRequest request, RESTException exception, Locale locale) {
		// The status and the message parameters both come from the exception. For example, new
		// RESTException(cause, HttpStatus.CONFLICT, id) is answered with 409, and id is passed as
		// a parameter.
		return m_errorResponseBuilderFactory.build(request, exception, locale).withParameters(exception.getParameters()).withStatus(exception.getStatusCode());
	}
	
	@ExceptionHandler({IllegalArgumentException.class, ServletRequestBindingException.class })
	@ResponseBody
	public ResponseEntity<ErrorResource> handleBadRequest(HttpServletRequest request, Throwable throwable, Locale locale) {
		// Any IllegalArgumentException, wherever it was thrown, is answered with 400.
		return m_errorResponseBuilderFactory.build(request, throwable, locale).withStatus(HttpStatus.BAD_REQUEST);
	}
	
	@ExceptionHandler({ AuthenticationException.class, SessionAuthenticationException.class })
	@ResponseBody
	public ResponseEntity<ErrorResource> handleAuthenticationFailure(HttpServletRequest request, Throwable throwable, Locale locale) throws ServletException {
		// This method shares its name with the 503 handler below. Spring selects between them by
		// the exception types in each annotation, not by the method name.
		return m_errorResponseBuilderFactory.build(request, throwable, locale).withStatus(HttpStatus.UNAUTHORIZED);
	}
	
	@ExceptionHandler({ AccessDeniedException.class })
	@ResponseBody
	public ResponseEntity<ErrorResource> handleAccessDeniedFailure(HttpServletRequest request, Throwable throwable, Locale locale) throws ServletException {
		// A caller who is authenticated but not permitted gets 403, unlike the 401 above for
		// missing or failed authentication.
		return m_errorResponseBuilderFactory.build(request, throwable, locale).withStatus(HttpStatus.FORBIDDEN);
	}

	@ExceptionHandler({ AuthenticationServicesNotAvailableException.class })
	@ResponseBody
	public ResponseEntity<ErrorResource> handleAuthenticationFailure(HttpServletRequest request, AuthenticationServicesNotAvailableException throwable, Locale locale) throws ServletException {
		// Retry-After is set from the exception's retry duration, so the 503 tells clients when to
		// try again.
		return m_errorResponseBuilderFactory.build(request, throwable, locale).withHeader("Retry-After", throwable.getRetryDuration()).withStatus(HttpStatus.SERVICE_UNAVAILABLE);
	}

	@ExceptionHandler(CsrfException.class)
	@ResponseBody
	public ResponseEntity<ErrorResource> handleCSRFException(HttpServletRequest request, Throwable throwable, Locale locale) {
		// Both branches answer 401. The application's missing-token exception also passes its
		// token type and parameter name as message parameters, while any other CsrfException gets
		// no parameters.
		if(throwable instanceof CSRFTokenMissingException) {
			CSRFTokenMissingException csrfException = (CSRFTokenMissingException)throwable;
			return m_errorResponseBuilderFactory.build(request, throwable, locale).withParameters(csrfException.getTokenType(), csrfException.getParameterName()).withStatus(HttpStatus.UNAUTHORIZED);
		}
		return m_errorResponseBuilderFactory.build(request, throwable, locale).withStatus(HttpStatus.UNAUTHORIZED);
	}
	
	@ExceptionHandler({ TypeMismatchException.class, ConversionNotSupportedException.class, HttpMessageNotReadableException.class, MissingServletRequestPartException.class, BindException.class })
	@ResponseBody
	public ResponseEntity<? extends ErrorResource> handleBadRequestInvalidType(HttpServletRequest request, Throwable throwable, Locale locale) {
		// Causes are searched in a fixed order: number format, JSON syntax, unknown property, then
		// other mapping failures. The first one found is handed to the builder in place of the
		// wrapping exception.
		NumberFormatException numberFormatException = Exceptions.getCause(throwable, NumberFormatException.class);
		if(numberFormatException != null) {
			return m_errorResponseBuilderFactory.build(request, numberFormatException, locale).withParameter(Exceptions.getInvalidInput(numberFormatException)).withStatus(HttpStatus.BAD_REQUEST);
		}
		
		JsonParseException jsonParseException = Exceptions.getCause(throwable, JsonParseException.class);
		if(jsonParseException != null) {
			JsonLocation location = jsonParseException.getLocation();
			return m_errorResponseBuilderFactory.build(request, jsonParseException, locale).withParameters(location.getLineNr(), location.getColumnNr(), jsonParseException.getOriginalMessage()).withStatus(HttpStatus.BAD_REQUEST);
		}
		
		// In Jackson, UnrecognizedPropertyException is a JsonMappingException, so it must be
		// checked before the general mapping case below. Otherwise an unknown property would be
		// reported as a mapping failure on its path.
		UnrecognizedPropertyException unrecognizedPropertyException = Exceptions.getCause(throwable, UnrecognizedPropertyException.class);
		if(unrecognizedPropertyException != null) {
			return m_errorResponseBuilderFactory.build(request, unrecognizedPropertyException, locale).withParameter(unrecognizedPropertyException.getPropertyName()).withStatus(HttpStatus.BAD_REQUEST);
		}

		JsonMappingException jsonMappingException = Exceptions.getCause(throwable, JsonMappingException.class);
		if(jsonMappingException != null) {
			Throwable cause = jsonMappingException.getCause();
			// A ValidationException raised while Jackson builds the object arrives wrapped in the
			// mapping exception. It is reported as that validation failure instead.
			if(cause instanceof ValidationException) {
				return m_errorResponseBuilderFactory.build(request, (ValidationException)cause, locale).withStatus(HttpStatus.BAD_REQUEST);
			}
			List<JsonMappingException.Reference> paths = jsonMappingException.getPath();
			// A root value that cannot be mapped has no path to name, so it is a plain 400.
			if(paths.isEmpty()) {
				return m_errorResponseBuilderFactory.build(request, throwable, locale).withStatus(HttpStatus.BAD_REQUEST);
			}
			// Only the innermost path element is used. For the body {"order":{"qty":"x"}}, the
			// last reference is field qty of the order object, so both names come from that object
			// and field.
			JsonMappingException.Reference last = paths.get(paths.size() - 1);
			// The runtime class of the object being populated, not a declared type, is what the
			// name resolver receives.
			Class<?> entityType = last.getFrom().getClass();
			String entityName = m_nameResolver.resolve(entityType);
			String fieldName = m_nameResolver.resolve(entityType, last.getFieldName());
			return m_errorResponseBuilderFactory.build(request, jsonMappingException, locale).withParameters(entityName, fieldName).withStatus(HttpStatus.BAD_REQUEST);
		}

		// An exception with none of the recognised causes is still answered with 400, using the
		// original exception.
		return m_errorResponseBuilderFactory.build(request, throwable, locale).withStatus(HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler({ MethodArgumentNotValidException.class })
	@ResponseBody
	public ResponseEntity<ErrorsResource> handleMethodArgumentNotValidException(HttpServletRequest request, MethodArgumentNotValidException throwable, Locale locale) throws IOException, ServletException {
		// This handler and the two validation handlers below declare an ErrorsResource body rather
		// than ErrorResource, and all three answer 400.
		return m_errorResponseBuilderFactory.build(request, throwable, locale).withStatus(HttpStatus.BAD_REQUEST);
	}
	
	@ExceptionHandler(ConstraintViolationException.class)
	@ResponseBody
	public ResponseEntity<ErrorsResource> handleConstraintViolationException(HttpServletRequest request, HttpServletResponse response, ConstraintViolationException throwable, Locale locale) throws IOException, ServletException {
		return m_errorResponseBuilderFactory.build(request, throwable, locale).withStatus(HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(ValidationException.class)
	@ResponseBody
	public ResponseEntity<ErrorsResource> handleValicationException(HttpServletRequest request, ValidationException throwable, Locale locale) throws IOException, ServletException {
		// A ValidationException that reaches MVC directly ends here, whereas one wrapped by
		// Jackson is caught in handleBadRequestInvalidType.
		return m_errorResponseBuilderFactory.build(request, throwable, locale).withStatus(HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler({ HttpRequestMethodNotSupportedException.class, UnsupportedOperationException.class })
	@ResponseBody
	public ResponseEntity<ErrorResource> handleNotSupported(HttpServletRequest request, Throwable throwable, Locale locale) {
		// Any UnsupportedOperationException thrown by application code is answered with 405, the
		// same as an HTTP method the endpoint does not support.
		return m_errorResponseBuilderFactory.build(request, throwable, locale).parameterizeSelfLink().withStatus(HttpStatus.METHOD_NOT_ALLOWED);
	}

	@ExceptionHandler({ ResourceNotFoundException.class, NoHandlerFoundException.class, NoSuchRequestHandlingMethodException.class })
	@ResponseBody
	public ResponseEntity<ErrorResource> handleNotFound(HttpServletRequest request, Throwable throwable, Locale locale) {
		// RESTController's resourceMustExist and resourceMustBeRemoved throw this
		// ResourceNotFoundException, so a null lookup or a failed removal in a controller ends as
		// 404.
		return m_errorResponseBuilderFactory.build(request, throwable, locale).withStatus(HttpStatus.NOT_FOUND);
	}

	/**
	 * No body is written; each of these three exceptions yields only a 415 status.
	 */
	@ExceptionHandler({ HttpMediaTypeNotSupportedException.class, ConversionFailedException.class, ConverterNotFoundException.class })
	@ResponseStatus(HttpStatus.UNSUPPORTED_MEDIA_TYPE)
	public void handleUnsupportedMediaType(Throwable throwable) {
	}

	/**
	 * No body is written; a response type that the client does not accept yields only a 406 status.
	 */
	@ExceptionHandler(HttpMediaTypeNotAcceptableException.class)
	@ResponseStatus(HttpStatus.NOT_ACCEPTABLE)
	public void handleNotAcceptable(Throwable throwable) {
	}
	
	/**
	 * The primary logger.
	 */
	private static final Logger ms_logger = LoggerFactory.getLogger(RESTExceptionHandler.class);

	/**
	 * The error response builder factory.
	 */
	protected ErrorResponseBuilderFactory m_errorResponseBuilderFactory;

	/**
	 * The name resolver.
	 */
	protected INameResolver m_nameResolver;
}
