/*
 * Wires the test API's JSON, error and paging support into Spring MVC. One ObjectMapper, built
 * from the message source and the version processing, feeds both the JSON converter and the name
 * resolver, and the exception handler uses that resolver to name fields in errors. Controllers
 * receive Pageable and Sort from the REST resolvers registered here, and exceptions go through a
 * single filtered resolver that writes with the configured converters. Bean methods call one
 * another; in a @Configuration class those calls return the same bean, so the mapper and the
 * message source are shared, not rebuilt.
 */
package com.belbeno.spring.rest.test;

import com.belbeno.spring.hateoas.version.test.TestVersion;
import com.belbeno.spring.hateoas.version.test.VersionTestConfiguration;
import com.belbeno.spring.mvc.error.FilteredExceptionHandlerExceptionResolver;
import com.belbeno.spring.rest.error.RESTExceptionHandler;
import com.belbeno.spring.rest.error.response.ErrorResponseBuilderFactory;
import com.belbeno.spring.rest.error.response.naming.JacksonNameResolver;
import com.belbeno.spring.rest.json.JacksonRESTIntrospector;
import com.belbeno.spring.rest.json.RESTObjectMapperFactory;
import com.belbeno.spring.rest.json.view.ControlEntitiesView;
import com.belbeno.spring.rest.json.view.HypermediaLinksView;
import com.belbeno.spring.rest.json.view.IPropertyView;
import com.belbeno.spring.rest.json.view.JacksonRequestViewResponseBodyAdvice;
import com.belbeno.spring.rest.resource.DiscoverableResourceProvider;
import com.belbeno.spring.rest.web.RESTPageableHandlerMethodArgumentResolver;
import com.belbeno.spring.rest.web.RESTSortHandlerMethodArgumentResolver;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.HandlerExceptionResolver;

/**
 * The test REST API wired as an application wires the library.
 */
@Configuration
public class RESTTestConfiguration extends VersionTestConfiguration {
    @Bean
    public ResourceBundleMessageSource messageSource() {
        ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
        // Messages are looked up in class path bundles with this base name, for example
        // rest-test-messages.properties.
        messageSource.setBasename("rest-test-messages");
        return messageSource;
    }

    @Bean
    public ObjectMapper objectMapper() {
        return new RESTObjectMapperFactory<>(ObjectMapper::new, messageSource(), requestProvider(), supportedVersionProcessor(),
                new JacksonRESTIntrospector()).newInstance();
    }

    @Bean
    public JacksonNameResolver<TestVersion> nameResolver() {
        return new JacksonNameResolver<>(objectMapper(), supportedVersionProcessor(), new JacksonAnnotationIntrospector());
    }

    @Bean
    public RESTExceptionHandler restExceptionHandler() {
        return new RESTExceptionHandler(new ErrorResponseBuilderFactory(messageSource(), nameResolver()), nameResolver());
    }

    @Bean
    public JacksonRequestViewResponseBodyAdvice viewAdvice() {
        // The list is built once, and the supplier returns that same list on every call, so every
        // response is handled with the same two views in this order.
        List<IPropertyView> views = Arrays.asList(new ControlEntitiesView(), new HypermediaLinksView());
        return new JacksonRequestViewResponseBodyAdvice(() -> views);
    }

    @Bean
    public FilteredExceptionHandlerExceptionResolver exceptionResolver() {
        // getMessageConverters returns the converters set in configureMessageConverters, so error
        // bodies are written by the same String and JSON converters as normal responses.
        return new FilteredExceptionHandlerExceptionResolver(Collections.emptyList(), Collections.emptyList(), getMessageConverters());
    }

    @Bean
    public DiscoverableResourceProvider<TestVersion> discoverableResourceProvider() {
        return new DiscoverableResourceProvider<>(linkBuilderFactory(), supportedVersionProcessor(), getApplicationContext());
    }

    @Bean
    @Override
    public RESTSortHandlerMethodArgumentResolver sortResolver() {
        return new RESTSortHandlerMethodArgumentResolver();
    }

    @Bean
    @Override
    public RESTPageableHandlerMethodArgumentResolver pageableResolver() {
        // Built on the same sort resolver bean, so a sort parameter is parsed the same way on its
        // own or inside a page request.
        return new RESTPageableHandlerMethodArgumentResolver(sortResolver());
    }

    @Override
    protected void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        // Adds the overriding REST resolvers, so parameters such as NoteController.list's Pageable
        // are parsed by them.
        argumentResolvers.add(pageableResolver());
        argumentResolvers.add(sortResolver());
    }

    @Override
    protected void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        // Adding any converter here replaces Spring MVC's defaults, so these two are the only
        // ones. String comes first, so a handler returning String, such as NoteController.create,
        // is written as plain text; JSON goes through the shared mapper.
        converters.add(new StringHttpMessageConverter());
        converters.add(new MappingJackson2HttpMessageConverter(objectMapper()));
    }

    @Override
    protected void configureHandlerExceptionResolvers(List<HandlerExceptionResolver> exceptionResolvers) {
        // Adding a resolver here replaces Spring MVC's default exception resolvers, so this
        // filtered resolver is the only one.
        exceptionResolvers.add(exceptionResolver());
    }
}
