package com.belbeno.spring.validation;

import com.belbeno.contracts.Contracts;
import com.belbeno.validation.ObjectValidationError;
import com.belbeno.validation.PropertyValidationError;
import com.belbeno.validation.ValidationErrors;
import com.belbeno.validation.ValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.context.MessageSource;

/**
 * A utility that assists in building validation error messages.
 */
public class ValidationErrorMessageBuilder
{
	private MessageSource m_messageSource;
	
	/**
	 * New validation error message builder that uses the specified message source for extracting messages.
	 * <p>
	 * @param messageSource The message source.
	 * The {@link #getErrorMessages(ValidationException)} method extracts the messages from the specifed message source.
	 * It's important that this contain the validation error message codes and properties.
	 * If the message is not found, the default message extracted from the {@link ValidationException} is used.
	 */
	public ValidationErrorMessageBuilder(MessageSource messageSource)
	{
		m_messageSource = Contracts.nonNullValue(messageSource, "message source");
	}
	
	/**
	 * Gets the messages, resolved from the message source, for the object and property errors of the
	 * specified validation exception.
	 * @return The list of error messages.
	 */
	public List<String> getErrorMessages(ValidationException exception)
	{
		ValidationErrors<?> errors = exception.getErrors();
		// The error count only sizes the list up front; the list still grows if the counts differ.
		List<String> errorMessages = new ArrayList<String>(errors.getErrorCount());
		for (ObjectValidationError<?> error : errors.getObjectErrors())
		{
			// Messages are always resolved for Locale.US, whatever the caller's locale. Object
			// errors are listed before property errors. When a code is not in the source, Spring
			// returns the default message passed here rather than throwing.
			errorMessages.add(m_messageSource.getMessage(error.getMessageCode(), error.getMessageArguments(),
					error.getDefaultMessage(), Locale.US));
		}
		for (PropertyValidationError<?> error : errors.getPropertyErrors())
		{
			errorMessages.add(m_messageSource.getMessage(error.getMessageCode(), error.getMessageArguments(),
					error.getDefaultMessage(), Locale.US));
		}
		return errorMessages;
	}
}
