/*
 * Boots a web context whose only exception resolver is a FilteredExceptionHandlerExceptionResolver
 * and sends requests through MockMvc to a controller that always throws. The test checks which
 * handler answers: the controller's own first, then advice in @Order, skipping advice whose
 * ExceptionResolverFilter pattern misses the request path. Response body advice also rewrites
 * handler results, and an exception thrown by a handler is resolved in turn.
 */
package com.belbeno.spring.mvc.error;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = FilteredExceptionHandlerExceptionResolverTest.Application.class)
public class FilteredExceptionHandlerExceptionResolverTest {
    @Configuration
    @Import({FailingController.class, OtherPathsAdvice.class, GeneralAdvice.class, ShoutingAdvice.class})
    static class Application extends WebMvcConfigurationSupport {
        @Bean
        public FilteredExceptionHandlerExceptionResolver exceptionResolver() {
            // The message converters come from WebMvcConfigurationSupport, so handler results are
            // written with the same converters as controller results.
            return new FilteredExceptionHandlerExceptionResolver(Collections.emptyList(), Collections.emptyList(), getMessageConverters());
        }

        @Override
        protected void configureHandlerExceptionResolvers(List<HandlerExceptionResolver> exceptionResolvers) {
            // Adding any resolver here stops WebMvcConfigurationSupport from adding its default
            // resolvers, so this bean alone handles the controller's exceptions.
            exceptionResolvers.add(exceptionResolver());
        }
    }

    @RestController
    static class FailingController {
        /**
         * One method serves both path trees, so that only the request path decides whether
         * OtherPathsAdvice applies; the last path segment picks the exception.
         */
        @GetMapping({"/things/{failure}", "/other/{failure}"})
        public String fail(@PathVariable("failure") String failure) {
            switch (failure) {
                case "state":
                    throw new IllegalStateException();
                case "unsupported":
                    throw new UnsupportedOperationException();
                default:
                    throw new IllegalArgumentException();
            }
        }

        @ExceptionHandler(IllegalStateException.class)
        public String own() {
            return "own";
        }
    }

    /**
     * Order 1 puts this advice ahead of GeneralAdvice, which also handles
     * IllegalArgumentException, and the filter limits it to requests under /other.
     */
    @Order(1)
    @ControllerAdvice
    @ExceptionResolverFilter("/other/**")
    static class OtherPathsAdvice {
        @ResponseBody
        @ExceptionHandler(IllegalArgumentException.class)
        public String otherPaths() {
            return "other paths";
        }
    }

    @Order(2)
    @ControllerAdvice
    static class GeneralAdvice {
        @ResponseBody
        @ExceptionHandler({IllegalArgumentException.class, IllegalStateException.class})
        public String general(Exception exception) {
            // The exceptions thrown by the controller carry no message, so concatenation gives
            // general null.
            return "general " + exception.getMessage();
        }

        /**
         * Throws instead of answering; the test expects the new IllegalArgumentException to be
         * resolved by general, since the request path is outside /other.
         */
        @ExceptionHandler(UnsupportedOperationException.class)
        public String rethrow() {
            throw new IllegalArgumentException("rethrown");
        }
    }

    /**
     * Response body advice, which applies to exception handlers' bodies as to controllers'.
     */
    @ControllerAdvice
    static class ShoutingAdvice implements ResponseBodyAdvice<Object> {
        @Override
        public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
            // Applies to every body, so every expected response is upper-cased and ends with an
            // exclamation mark.
            return true;
        }

        @Override
        public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType contentType,
                Class<? extends HttpMessageConverter<?>> converterType, ServerHttpRequest request, ServerHttpResponse response) {
            // Assumes a non-null body; every handler in this test returns a String.
            return body.toString().toUpperCase() + "!";
        }
    }

    @Autowired
    private WebApplicationContext m_context;

    private MockMvc m_mvc;

    @Before
    public void setUp() {
        // Builds MockMvc over the whole context, so requests go through the configured resolver
        // and every advice.
        m_mvc = MockMvcBuilders.webAppContextSetup(m_context).build();
    }

    @Test
    public void controllerHandlerFirstThenAdviceOfMatchingPathsWithResponseBodyAdvice() throws Exception {
        m_mvc.perform(get("/things/state")).andExpect(content().string("OWN!"));
        m_mvc.perform(get("/things/argument")).andExpect(content().string("GENERAL NULL!"));
        m_mvc.perform(get("/other/argument")).andExpect(content().string("OTHER PATHS!"));
        m_mvc.perform(get("/things/unsupported")).andExpect(content().string("GENERAL RETHROWN!"));
    }
}
