/*
 * Wires URL versioning into Spring MVC. One version processor parses the URL segment, the Versions
 * annotation supplies each handler's range, and both feed the versioned handler mapping, the
 * supported-version processor and the link factory. The @Bean methods call each other, so under a
 * @Configuration subclass they share single instances.
 */
package com.belbeno.spring.hateoas.version.test;

import com.belbeno.spring.hateoas.version.SupportedVersionProcessor;
import com.belbeno.spring.hateoas.version.VersionedRequestHandlerMapping;
import com.belbeno.spring.hateoas.version.link.url.URLVersionLinkBuilderFactory;
import com.belbeno.spring.hateoas.version.link.url.URLVersionRequestProcessor;
import com.belbeno.spring.mvc.converter.TypeSafeIDConverterRegistrar;
import com.belbeno.spring.mvc.request.RequestContextServerHttpRequestProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.data.web.HateoasPageableHandlerMethodArgumentResolver;
import org.springframework.data.web.HateoasSortHandlerMethodArgumentResolver;
import org.springframework.format.FormatterRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * A versioned web application as one wires the library: versions in the URL after /api/.
 */
public class VersionTestConfiguration extends WebMvcConfigurationSupport {

    @Bean
    public RequestContextServerHttpRequestProvider requestProvider() {
        return new RequestContextServerHttpRequestProvider();
    }

    @Bean
    public URLVersionRequestProcessor<TestVersion> versionRequestProcessor() {
        // TestVersion::of turns the URL segment into a version.
        return new URLVersionRequestProcessor<>(TestVersion::of);
    }

    @Bean
    public Versions.DeclarationProcessor versionDeclarationProcessor() {
        return new Versions.DeclarationProcessor();
    }

    @Bean
    public SupportedVersionProcessor<TestVersion> supportedVersionProcessor() {
        return new SupportedVersionProcessor<>(requestProvider(), versionRequestProcessor(), versionDeclarationProcessor());
    }

    @Bean
    public HateoasSortHandlerMethodArgumentResolver sortResolver() {
        return new HateoasSortHandlerMethodArgumentResolver();
    }

    @Bean
    public HateoasPageableHandlerMethodArgumentResolver pageableResolver() {
        // The pageable resolver takes the sort resolver bean, the same instance given to the link
        // factory.
        return new HateoasPageableHandlerMethodArgumentResolver(sortResolver());
    }

    @Bean
    public URLVersionLinkBuilderFactory<TestVersion> linkBuilderFactory() {
        // mvcConversionService carries the converters registered in addFormatters, which the link
        // factory uses to turn parameters into text.
        return new URLVersionLinkBuilderFactory<>(mvcConversionService(), pageableResolver(), sortResolver(),
                requestProvider(), versionRequestProcessor());
    }

    @Override
    protected RequestMappingHandlerMapping createRequestMappingHandlerMapping() {
        // Replaces Spring's default request mapping so that handlers are also matched by version.
        return new VersionedRequestHandlerMapping<>(versionRequestProcessor(), versionDeclarationProcessor());
    }

    @Override
    protected void addFormatters(FormatterRegistry registry) {
        // Registers converters on the MVC formatter registry, the one behind mvcConversionService.
        new TypeSafeIDConverterRegistrar().registerConverters(registry);
    }
}
