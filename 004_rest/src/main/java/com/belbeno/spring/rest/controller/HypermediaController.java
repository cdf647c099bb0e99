/*
 * Base for controllers that emit hypermedia links. It implements the link builder factory
 * interface by forwarding every call to an injected factory of type F, so subclasses build links
 * as if they were the factory. It also makes self links, either from a supplied builder or from
 * the request bound to the thread.
 */
package com.belbeno.spring.rest.controller;

import com.belbeno.contracts.Contracts;
import com.belbeno.spring.hateoas.link.ILinkBuilder;
import com.belbeno.spring.hateoas.link.ILinkBuilderFactory;
import com.belbeno.spring.hateoas.link.PlainLinkBuilder;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.LinkBuilder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class HypermediaController<F extends ILinkBuilderFactory<L>, L extends ILinkBuilder<L>> extends RESTController implements ILinkBuilderFactory<L> {
	
	public HypermediaController(F linkBuilderFactory) {
		m_linkBuilderFactory = Contracts.nonNullValue(linkBuilderFactory, "link builder");
	}

	public Link self(LinkBuilder builder) {
		return Contracts.nonNullValue(builder, "link builder").withSelfRel();
	}

	@Override
	public L linkThat(Object invocationValue) {
		return m_linkBuilderFactory.linkThat(invocationValue);
	}
	
	@Override
	public L linkToBase(Class<?> controller, Object... parameters) {
		return m_linkBuilderFactory.linkToBase(controller, parameters);
	}
	
	@Override
	public L linkThatInvokes(Method method, Object... parameters) {
		return m_linkBuilderFactory.linkThatInvokes(method, parameters);
	}
	
	@Override
	public L linkThatInvokes(Class<?> controller, Method method, Object... parameters) {
		return m_linkBuilderFactory.linkThatInvokes(controller, method, parameters);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T invokes(Class<T> controller, Object... parameters) {
		return m_linkBuilderFactory.invokes(controller, parameters);
	}

	protected Link selfLink() {
		// A request must be bound to the thread. Outside one, RequestContextHolder returns null
		// and this line throws.
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// getRequestURI leaves out the query string, so a request to /api/items/7?x=1 yields a
		// self link to /api/items/7 under the root mapping.
		return PlainLinkBuilder.forRootMapping().slash(request.getRequestURI()).withSelfRel();
	}

	protected F getLinkBuilderFactory() {
		return m_linkBuilderFactory;
	}
	
	private F m_linkBuilderFactory;
}
