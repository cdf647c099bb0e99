/*
 * Copies the global and field errors of a Spring BindingResult into a ValidationErrors built on
 * the result's target object, keeping each error's code, default message and arguments.
 */
package com.belbeno.spring.validation;

import com.belbeno.validation.ValidationErrors;

import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

/**
 * An adapter for creating a {@link ValidationErrors} object from Spring {@link BindingResult}.
 */
public class SpringValidationErrorsAdapter<T> extends ValidationErrors<T>
{
	public SpringValidationErrorsAdapter(BindingResult bindingResult)
	{
		super(bindingResult.getTarget());
		for (ObjectError error : bindingResult.getGlobalErrors())
		{
			objectError(error.getCode(), error.getDefaultMessage(), error.getArguments());
		}
		for (FieldError error : bindingResult.getFieldErrors())
		{
			// Each field error also carries the field name and the value that was rejected.
			propertyError(error.getField(), error.getRejectedValue(), error.getCode(), error.getDefaultMessage(), error.getArguments());
		}
	}
}
