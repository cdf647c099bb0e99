/*
 * Configures Spring MVC for the example API in code, by extending WebMvcConfigurationSupport. The
 * version processing has two parts: versionRequestProcessor reads the version from the address,
 * and versionDeclarationProcessor reads @ApiVersions. Both feed the request mapping, the
 * supported-version processor, link building and JSON writing. One ObjectMapper is the only HTTP
 * message converter and also names fields in error responses. Because this is a @Configuration
 * class, bean methods that call each other get the same singleton each time, so these
 * collaborators are shared.
 */
package com.belbeno.spring.example;

import com.belbeno.spring.hateoas.version.SupportedVersionProcessor;
import com.belbeno.spring.hateoas.version.VersionedRequestHandlerMapping;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;
import com.belbeno.spring.hateoas.version.link.url.URLVersionRequestProcessor;
import com.belbeno.spring.mvc.converter.TypeSafeIDConverterRegistrar;
import com.belbeno.spring.mvc.error.FilteredExceptionHandlerExceptionResolver;
import com.belbeno.spring.mvc.locale.WildcardReloadableResourceBundleMessageSource;
import com.belbeno.spring.mvc.request.RequestContextServerHttpRequestProvider;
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
import org.springframework.context.annotation.Import;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * The example API wired from the library: versions in the address after /api/, JSON with views
 * and property selection, paging and sorting, and errors answered by RESTExceptionHandler.
 */
@Configuration
@Import({ApiController.class, NoteController.class})
public class ExampleConfiguration extends WebMvcConfigurationSupport {
    // The method name makes the bean name "messageSource", the name the application context looks
    // up for its own MessageSource.
    @Bean
    public WildcardReloadableResourceBundleMessageSource messageSource() {
        WildcardReloadableResourceBundleMessageSource messageSource = new WildcardReloadableResourceBundleMessageSource();
        // The basenames are one classpath*: pattern rather than fixed bundle names, and resolving
        // the pattern is left to WildcardReloadableResourceBundleMessageSource.
        messageSource.setBasenames("classpath*:i18n/*.properties");
        messageSource.setDefaultEncoding("UTF-8");
        return messageSource;
    }

    @Bean
    public RequestContextServerHttpRequestProvider requestProvider() {
        return new RequestContextServerHttpRequestProvider();
    }

    @Bean
    public URLVersionRequestProcessor<ApiVersion> versionRequestProcessor() {
        // ApiVersion::of turns address text into a version, throwing VersionFormatException for
        // text that matches no constant.
        return new URLVersionRequestProcessor<>(ApiVersion::of);
    }

    @Bean
    public ApiVersions.DeclarationProcessor versionDeclarationProcessor() {
        return new ApiVersions.DeclarationProcessor();
    }

    @Bean
    public SupportedVersionProcessor<ApiVersion> supportedVersionProcessor() {
        // requestProvider() and the other calls return the container's singletons, not new
        // objects, so every user shares one processor and one request provider.
        return new SupportedVersionProcessor<>(requestProvider(), versionRequestProcessor(), versionDeclarationProcessor());
    }

    @Bean
    public RESTSortHandlerMethodArgumentResolver sortResolver() {
        return new RESTSortHandlerMethodArgumentResolver();
    }

    @Bean
    public RESTPageableHandlerMethodArgumentResolver pageableResolver() {
        // The same sort resolver instance is shared by the pageable resolver, the link builder
        // factory and the argument resolver list.
        return new RESTPageableHandlerMethodArgumentResolver(sortResolver());
    }

    @Bean
    public URLVersionLinkBuilderFactory<ApiVersion> linkBuilderFactory() {
        // mvcConversionService() is the MVC conversion service, into which addFormatters has
        // registered the type-safe ID converters.
        return new URLVersionLinkBuilderFactory<>(mvcConversionService(), pageableResolver(), sortResolver(), requestProvider(),
                versionRequestProcessor());
    }

    @Bean
    public DiscoverableResourceProvider<ApiVersion> discoverableResourceProvider() {
        // getApplicationContext() is available because WebMvcConfigurationSupport receives the
        // context before these bean methods run.
        return new DiscoverableResourceProvider<>(linkBuilderFactory(), supportedVersionProcessor(), getApplicationContext());
    }

    @Bean
    public ObjectMapper objectMapper() {
        // The ObjectMapper::new supplier lets the factory create and set up the mapper, and
        // newInstance() returns the finished instance.
        return new RESTObjectMapperFactory<>(ObjectMapper::new, messageSource(), requestProvider(), supportedVersionProcessor(),
                new JacksonRESTIntrospector()).newInstance();
    }

    @Bean
    public JacksonNameResolver<ApiVersion> nameResolver() {
        return new JacksonNameResolver<>(objectMapper(), supportedVersionProcessor(), new JacksonAnnotationIntrospector());
    }

    @Bean
    public RESTExceptionHandler restExceptionHandler() {
        // nameResolver() is called twice but yields one shared instance, so the error response
        // builder and the handler use the same naming.
        return new RESTExceptionHandler(new ErrorResponseBuilderFactory(messageSource(), nameResolver()), nameResolver());
    }

    @Bean
    public JacksonRequestViewResponseBodyAdvice viewAdvice() {
        // The list is built once with the bean, and the supplier hands back that same list on
        // every call.
        List<IPropertyView> views = Arrays.asList(new ControlEntitiesView(), new HypermediaLinksView());
        return new JacksonRequestViewResponseBodyAdvice(() -> views);
    }

    @Bean
    public FilteredExceptionHandlerExceptionResolver exceptionResolver() {
        // getMessageConverters() returns the list filled in configureMessageConverters, so errors
        // are written with the same Jackson converter as responses.
        return new FilteredExceptionHandlerExceptionResolver(Collections.emptyList(), Collections.emptyList(), getMessageConverters());
    }

    @Override
    protected RequestMappingHandlerMapping createRequestMappingHandlerMapping() {
        // The versioned mapping replaces the default one; the base class's
        // requestMappingHandlerMapping() still applies its usual setup to whatever is returned
        // here.
        return new VersionedRequestHandlerMapping<>(versionRequestProcessor(), versionDeclarationProcessor());
    }

    @Override
    protected void addFormatters(FormatterRegistry registry) {
        // Formatters are added when mvcConversionService() is first built, so these converters are
        // in place before the link builder factory receives that service.
        new TypeSafeIDConverterRegistrar().registerConverters(registry);
    }

    @Override
    protected void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        // Custom resolvers are consulted after Spring MVC's built-in ones, which have none for
        // Pageable or Sort, so these supply parameters such as NoteController.list's.
        argumentResolvers.add(pageableResolver());
        argumentResolvers.add(sortResolver());
    }

    @Override
    protected void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        // Adding any converter here stops Spring from adding its defaults, so this JSON converter
        // is the only one.
        converters.add(new MappingJackson2HttpMessageConverter(objectMapper()));
    }

    @Override
    protected void configureHandlerExceptionResolvers(List<HandlerExceptionResolver> exceptionResolvers) {
        // As with converters, adding a resolver here replaces Spring's default exception
        // resolvers, so unhandled and no-handler exceptions reach only this one.
        exceptionResolvers.add(exceptionResolver());
    }
}
