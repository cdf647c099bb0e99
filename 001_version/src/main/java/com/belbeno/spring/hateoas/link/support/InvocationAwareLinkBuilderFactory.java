/*
 * Wraps one Spring HATEOAS ControllerLinkBuilderFactory and passes every parameter through the
 * conversion service before it reaches an address. The linkTo and invokes methods only convert and
 * delegate. linkThat takes a call recorded by an invokes proxy, moves converted path-variable
 * values into the template values, and hands a rebuilt invocation to Spring HATEOAS. Subclasses
 * choose the builder type L through newInstance, and decode turns any built link back into an
 * editable builder with its template braces restored.
 */
package com.belbeno.spring.hateoas.link.support;

import static com.belbeno.contracts.Contracts.nonNullValue;
import static com.belbeno.lang.Collections.listOf;

import com.belbeno.spring.hateoas.link.ILinkBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.core.MethodParameter;
import org.springframework.core.convert.ConversionService;
import org.springframework.data.web.HateoasPageableHandlerMethodArgumentResolver;
import org.springframework.data.web.HateoasSortHandlerMethodArgumentResolver;
import org.springframework.hateoas.LinkBuilder;
import org.springframework.hateoas.core.AnnotationAttribute;
import org.springframework.hateoas.core.AnnotationMappingDiscoverer;
import org.springframework.hateoas.core.DummyInvocationUtils.LastInvocationAware;
import org.springframework.hateoas.core.DummyInvocationUtils.MethodInvocation;
import org.springframework.hateoas.core.MappingDiscoverer;
import org.springframework.hateoas.core.MethodParameters;
import org.springframework.hateoas.mvc.ControllerLinkBuilder;
import org.springframework.hateoas.mvc.ControllerLinkBuilderFactory;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriTemplate;
import org.springframework.web.util.UriUtils;

/**
 * Builds links to controllers and controller methods through Spring HATEOAS, with paging and sorting
 * parameters contributed by the given resolvers. Parameters expanded into addresses are first turned
 * into text by the conversion service where it can convert them.
 */
public abstract class InvocationAwareLinkBuilderFactory<L extends ILinkBuilder<L>> {

    public InvocationAwareLinkBuilderFactory(ConversionService conversionService,
            HateoasPageableHandlerMethodArgumentResolver pageableResolver,
            HateoasSortHandlerMethodArgumentResolver sortResolver) {
        m_conversionService = nonNullValue(conversionService, "conversion service");
        // The pageable and sort resolvers act as URI contributors, so links to methods with paging
        // or sorting arguments get those as query parameters.
        m_controllerLinkBuilderFactory.setUriComponentsContributors(listOf(
                nonNullValue(pageableResolver, "pageable resolver"), nonNullValue(sortResolver, "sort resolver")));
    }

    public ControllerLinkBuilder linkTo(Class<?> controller, Object... parameters) {
        return m_controllerLinkBuilderFactory.linkTo(controller, convert(parameters));
    }

    public ControllerLinkBuilder linkTo(Method method, Object... parameters) {
        return m_controllerLinkBuilderFactory.linkTo(method, convert(parameters));
    }

    public ControllerLinkBuilder linkTo(Class<?> controller, Method method, Object... parameters) {
        return m_controllerLinkBuilderFactory.linkTo(controller, method, convert(parameters));
    }

    public <T> T invokes(Class<T> controller, Object... parameters) {
        // The converted controller parameters are what the proxy later reports to linkThat as its
        // object parameters.
        return ControllerLinkBuilder.methodOn(controller, convert(parameters));
    }

    /**
     * Spring HATEOAS turns path variables into text with a conversion service of its own, so they are
     * converted here and handed on as template values instead, in the mapping's variable order after
     * the controller's parameters.
     */
    public L linkThat(Object invocationValue) {
        // Anything other than a value returned through an invokes proxy fails this cast with
        // ClassCastException.
        final LastInvocationAware invocations = (LastInvocationAware) invocationValue;
        final MethodInvocation invocation = invocations.getLastInvocation();
        // Cloned so that blanking path variables below leaves the recorded invocation untouched.
        final Object[] arguments = invocation.getArguments().clone();
        final Map<String, Object> pathValues = new HashMap<>();
        // Each @PathVariable argument is stored under its variable name in text form and set to
        // null in the argument copy.
        for (MethodParameter parameter : new MethodParameters(invocation.getMethod(), PATH_VARIABLE).getParametersWith(PathVariable.class)) {
            pathValues.put(parameter.getParameterName(), convert(arguments[parameter.getParameterIndex()]));
            arguments[parameter.getParameterIndex()] = null;
        }
        final List<Object> templateValues = new ArrayList<>();
        final Iterator<Object> controllerParameters = invocations.getObjectParameters();
        // Variables are filled left to right, first from the controller parameters and then by
        // name from the path values. For example, mapping /a/{x}/b/{id} with controller parameter
        // p and path value id=5 gives [p, 5]. A name found in neither gets null, and controller
        // parameters beyond the variable count are ignored.
        for (String name : new UriTemplate(MAPPING_DISCOVERER.getMapping(invocation.getTargetType(), invocation.getMethod())).getVariableNames()) {
            templateValues.add(controllerParameters.hasNext() ? controllerParameters.next() : pathValues.get(name));
        }
        // Same method and target as the recorded call, but with the blanked argument copy.
        final MethodInvocation convertedInvocation = new MethodInvocation() {
            @Override
            public Object[] getArguments() {
                return arguments;
            }

            @Override
            public Method getMethod() {
                return invocation.getMethod();
            }

            @Override
            public Class<?> getTargetType() {
                return invocation.getTargetType();
            }
        };
        // Spring HATEOAS expands the mapping from these template values and the contributors add
        // their query parameters; newInstance then wraps the resulting URI builder in L.
        return newInstance(m_controllerLinkBuilderFactory.linkTo(new LastInvocationAware() {
            @Override
            public Iterator<Object> getObjectParameters() {
                return templateValues.iterator();
            }

            @Override
            public MethodInvocation getLastInvocation() {
                return convertedInvocation;
            }
        }).toUriComponentsBuilder());
    }

    /**
     * A builder for the link's address with its percent-escapes undone, so that template variables
     * left unexpanded read {id} again.
     */
    public UriComponentsBuilder decode(LinkBuilder builder) {
        try {
            // For example, .../books/%7Bid%7D becomes .../books/{id}. The catch could only run if
            // UTF-8 were missing, and the Java platform requires it.
            return UriComponentsBuilder.fromUriString(UriUtils.decode(builder.withSelfRel().getHref(), "UTF-8"));
        }
        catch (UnsupportedEncodingException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Wraps a built URI builder in the subclass's link builder type.
     */
    protected abstract L newInstance(UriComponentsBuilder builder);

    private Object[] convert(Object[] parameters) {
        // A fresh array, so the caller's varargs array is never altered.
        Object[] converted = new Object[parameters.length];
        for (int i = 0; i < converted.length; i++) {
            converted[i] = convert(parameters[i]);
        }
        return converted;
    }

    /**
     * The parameter's text where the conversion service can give it; nulls and skipped template values
     * stay as they are.
     */
    private Object convert(Object parameter) {
        // For example, an Integer 5 becomes "5" when the service can convert Integer to String.
        // SKIP_VALUE must keep its identity so that template expansion still recognises and skips
        // it.
        return parameter != null && parameter != UriComponents.UriTemplateVariables.SKIP_VALUE &&
                m_conversionService.canConvert(parameter.getClass(), String.class) ?
                m_conversionService.convert(parameter, String.class) : parameter;
    }

    private static final MappingDiscoverer MAPPING_DISCOVERER = new AnnotationMappingDiscoverer(RequestMapping.class);
    private static final AnnotationAttribute PATH_VARIABLE = new AnnotationAttribute(PathVariable.class);

    private final ConversionService m_conversionService;
    /**
     * One Spring factory per instance, given its contributors in the constructor and shared by
     * every link method.
     */
    private final ControllerLinkBuilderFactory m_controllerLinkBuilderFactory = new ControllerLinkBuilderFactory();
}
