/*
 * Decides whether the current request may reach an annotated element. The declared range comes
 * from the declaration processor, and the request version comes from the request processor applied
 * to the provider's current request. The element is rejected only when both exist and the version
 * falls outside the range.
 */
package com.belbeno.spring.hateoas.version;

import static com.belbeno.contracts.Contracts.nonNullValue;

import com.belbeno.spring.mvc.request.IServerHttpRequestProvider;

import java.lang.reflect.AnnotatedElement;

public class SupportedVersionProcessor<V extends IVersion<V>> {

    /**
     * @param requestProvider the request provider
     * @param versionRequestProcessor the processor for determining the version of the request
     * @param versionDeclarationProcessor the processor for determining the version of a declaration
     */
    public SupportedVersionProcessor(IServerHttpRequestProvider requestProvider, IVersionRequestProcessor<V> versionRequestProcessor, IVersionDeclarationProcessor<V> versionDeclarationProcessor) {
        m_requestProvider = nonNullValue(requestProvider, "request provider");
        m_versionRequestProcessor = nonNullValue(versionRequestProcessor, "version request processor");
        m_versionDeclarationProcessor = nonNullValue(versionDeclarationProcessor, "version declaration processor");
    }

    public boolean isSupported(AnnotatedElement annotatedElement) {
        final SupportedVersionRange<V> supportedVersions = m_versionDeclarationProcessor.getSupportedVersions(annotatedElement);
        // With no declared range the element is unrestricted, so the request version is never
        // read.
        if (supportedVersions == null) {
            return true;
        }

        final V requestVersion = m_versionRequestProcessor.getVersion(m_requestProvider.getRequest());
        // A request whose version cannot be determined is accepted rather than rejected.
        if (requestVersion == null) {
            return true;
        }

        // Both bounds are inclusive, so a range 1 -> 3 admits 1 and 3 but rejects 4.
        return supportedVersions.isSupported(requestVersion);
    }

    private IServerHttpRequestProvider m_requestProvider;
    private IVersionRequestProcessor<V> m_versionRequestProcessor;
    private IVersionDeclarationProcessor<V> m_versionDeclarationProcessor;
}
