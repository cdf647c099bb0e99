package com.belbeno.spring.rest.json;

import org.springframework.http.converter.json.MappingJacksonValue;
import org.springframework.web.servlet.mvc.method.annotation.AbstractMappingJacksonResponseBodyAdvice;

/**
 * Response body advice base that wraps a controller response body in a {@link MappingJacksonValue} when needed.
 */
public abstract class JacksonMappingResponseBodyAdvice extends AbstractMappingJacksonResponseBodyAdvice
{
    /**
     * A null body stays null. A body that is already wrapped is reused as is, so a view or filters
     * set on it earlier are kept rather than lost by re-wrapping.
     */
    protected MappingJacksonValue getOrCreateContainer(final Object body)
    {
        return (body == null) ? null :
               (body instanceof MappingJacksonValue) ? (MappingJacksonValue) body :
               new MappingJacksonValue(body);
    }
}
