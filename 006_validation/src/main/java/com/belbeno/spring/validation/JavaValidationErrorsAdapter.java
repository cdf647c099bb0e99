/*
 * Converts Bean Validation constraint violations into property errors held by the ValidationErrors
 * base class. For each violation, the constructor walks the property path to its deepest property
 * node. It then records one error keyed by that node's name, with the constraint annotation's
 * simple name as message code.
 */
package com.belbeno.spring.validation;

import com.belbeno.validation.PropertyValidationError;
import com.belbeno.validation.ValidationErrors;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Iterator;

import javax.validation.ConstraintViolation;
import javax.validation.Path;
import javax.validation.metadata.ConstraintDescriptor;

/**
 * An adapter for creating a {@link ValidationErrors} object from a collection of java validation errors.
 */
public class JavaValidationErrorsAdapter<T> extends ValidationErrors<T>
{
	public JavaValidationErrorsAdapter(Collection<ConstraintViolation<?>> violations)
	{
		super(null);
		for (ConstraintViolation<?> violation : violations)
		{
			ConstraintDescriptor<?> descriptor = violation.getConstraintDescriptor();
			Annotation constraint = descriptor.getAnnotation();
			Path propertyPath = violation.getPropertyPath();
			// Only PROPERTY nodes overwrite this, so it ends as the last property in the path: for
			// address.street it is street.
			Path.PropertyNode property = null;
			Iterator<Path.Node> itr = propertyPath.iterator();
			while (itr.hasNext())
			{
				Path.Node node = itr.next();
				switch(node.getKind())
				{
				case PROPERTY:
					property = node.as(Path.PropertyNode.class);
					break;
				default:
					break;
				}
			}
			// A violation whose path holds no property node adds no error.
			if (property != null)
			{
				m_propertyErrors.add(new PropertyValidationError(violation.getLeafBean(), property.getName(), 
					violation.getInvalidValue(), constraint.annotationType().getSimpleName(),
					violation.getMessage(), new Object[]{property.getName()}));
			}
		}
	}
}
