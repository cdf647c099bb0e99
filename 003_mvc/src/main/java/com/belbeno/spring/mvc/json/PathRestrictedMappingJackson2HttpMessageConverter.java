package com.belbeno.spring.mvc.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbeno.contracts.Contracts;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.mvc.condition.RequestCondition;

/**
 * An HTTP message converter that only reads and writes when the associated
 * path condition for the converter matches the current request. If this converter is only
 * used for specific paths, it is necessary to register this as an
 * {@link org.springframework.http.converter.HttpMessageConverter} directly on the
 * {@link org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter}
 * bean.
 */
public class PathRestrictedMappingJackson2HttpMessageConverter extends MappingJackson2HttpMessageConverter
{
	// PUBLIC ==========================================================================================================

	// CONSTRUCTORS ----------------------------------------------------------------------------
	public PathRestrictedMappingJackson2HttpMessageConverter(RequestCondition<?> requestCondition, ObjectMapper objectMapper)
	{
		m_requestCondition = Contracts.nonNullValue(requestCondition, "request condition");
		// The mapper given here replaces the one the inherited constructor set up.
		setObjectMapper(objectMapper);
	}

	// OVERRIDDEN ------------------------------------------------------------------------------
	protected boolean canRead(MediaType mediaType)
	{ return super.canRead(mediaType) && matchesCondition(); }

	/**
	 * Reading and writing each need both the media type check and a match against the current
	 * request. On a non-matching request this converter declines, and another converter can take
	 * the body.
	 */
	protected boolean canWrite(MediaType mediaType)
	{ return super.canWrite(mediaType) && matchesCondition(); }

	// PRIVATE =========================================================================================================

	// MEMBERS =================================================================================

	// VARIABLES -------------------------------------------------------------------------------
	private RequestCondition<?>	m_requestCondition;

	// HELPERS ---------------------------------------------------------------------------------
	private boolean matchesCondition()
	{
		// The request comes from the current thread, not from an argument. With no request bound
		// the attributes are null, so the instanceof check below fails.
		RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();

		// Only servlet request attributes can be checked against the condition; without them
		// the condition is treated as matched
		if(requestAttributes instanceof ServletRequestAttributes)
		{
			HttpServletRequest request =  ((ServletRequestAttributes)requestAttributes).getRequest();
			// A non-null matching condition means the request satisfies the condition.
			return m_requestCondition.getMatchingCondition(request) != null;
		}
		else
			return true;
	}
}
