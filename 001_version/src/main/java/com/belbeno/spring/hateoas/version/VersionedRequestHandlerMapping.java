/*
 * Handler mapping that attaches a VersionedRequestCondition to every controller class and handler
 * method declaring a supported version range. Type-level and method-level conditions are created
 * separately from the same declaration processor, and Spring merges them through the condition's
 * combine. Elements without a declaration get no custom condition and so match regardless of
 * version.
 */
package com.belbeno.spring.hateoas.version;

import static com.belbeno.contracts.Contracts.nonNullValue;

import com.belbeno.spring.mvc.mapping.TypeOverridingRequestMappingHandlerMapping;

import java.lang.reflect.Method;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.mvc.condition.RequestCondition;

/**
 * A request handler mapping for the identification and mapping versioned requests to controller operations
 */
public class VersionedRequestHandlerMapping<V extends IVersion<V>> extends TypeOverridingRequestMappingHandlerMapping {

    /**
     * Both processors are injected and must be non-null; they are shared by every condition this
     * mapping creates.
     */
    @Autowired
    public VersionedRequestHandlerMapping(IVersionRequestProcessor<V> versionRequestProcessor, IVersionDeclarationProcessor<V> versionDeclarationProcessor) {
        m_versionRequestProcessor = nonNullValue(versionRequestProcessor, "version request processor");
        m_versionDeclarationProcessor = nonNullValue(versionDeclarationProcessor, "version declaration processor");
    }

    @Override
    protected RequestCondition<?> getCustomTypeCondition(Class<?> handlerType) {
        return createCondition(m_versionDeclarationProcessor.getSupportedVersions(handlerType));
    }

    @Override
    protected RequestCondition<?> getCustomMethodCondition(Method method) {
        return createCondition(m_versionDeclarationProcessor.getSupportedVersions(method));
    }

    /**
     * A null range means nothing was declared, and Spring treats a null custom condition as
     * absent.
     */
    private RequestCondition<?> createCondition(SupportedVersionRange<V> supportedVersions) {
        return supportedVersions == null ? null : new VersionedRequestCondition<>(m_versionRequestProcessor, supportedVersions);
    }

    private IVersionRequestProcessor<V> m_versionRequestProcessor;
    private IVersionDeclarationProcessor<V> m_versionDeclarationProcessor;
}
