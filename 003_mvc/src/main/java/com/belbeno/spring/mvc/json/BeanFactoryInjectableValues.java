package com.belbeno.spring.mvc.json;

import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.InjectableValues;
import com.belbeno.contracts.Contracts;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * Provides the ability for values injected into classes that are being de-serialized
 * to be looked up from the {@link BeanFactory}.
 */
public class BeanFactoryInjectableValues<F extends BeanFactory> extends InjectableValues
{
	// PUBLIC ==========================================================================================================

	// CONSTRUCTORS ----------------------------------------------------------------------------
	public BeanFactoryInjectableValues(F beanFactory)
	{ m_beanFactory = Contracts.nonNullValue(beanFactory, "bean factory"); }

	// OVERRIDDEN ------------------------------------------------------------------------------
	public Object findInjectableValue(Object id, DeserializationContext ctxt, BeanProperty property, Object beanInstance)
	{
		// A null id produces no value and no lookup.
		if(id == null)
			return null;

		// Check if we have a class or a string, if we have a string see
		// if we can get a class to work with
		Class<?> idType = (id instanceof Class<?>) ? (Class<?>)id : getClassForID(id.toString());
		// Lookup is by type first, when the id is a Class or a loadable class name. It then falls
		// back to the bean name, using the id's string form.
		Object bean = null;

		if(idType != null)
			bean = getBean(idType);

		// If we didn't find anything with the type, try getting by name
		if(bean == null)
			bean = getBean(id.toString());

		// Null when neither the type lookup nor the name lookup finds a bean.
		return bean;
	}

	// PRIVATE =========================================================================================================

	// MEMBERS =================================================================================

	// VARIABLES -------------------------------------------------------------------------------
	private F m_beanFactory;

	// HELPERS ---------------------------------------------------------------------------------
	private Class<?> getClassForID(String id)
	{
		// A name that is not a loadable class gives null, which leads the caller to the name
		// lookup.
		try
		{
			return Class.forName(id);
		}
		catch(ClassNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * Any BeansException, such as no bean or more than one bean of the type, gives null so the
	 * name lookup is tried.
	 */
	private <T> T getBean(Class<T> type)
	{
		try
		{ return m_beanFactory.getBean(type); }
		catch(BeansException e)
		{ return null; }
	}

	private Object getBean(String name)
	{
		try
		{ return m_beanFactory.getBean(name); }
		catch(BeansException e)
		{ return null; }
	}
}
