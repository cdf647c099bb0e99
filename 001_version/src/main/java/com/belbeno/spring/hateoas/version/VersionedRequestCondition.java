/*
 * Spring MVC request condition that lets a handler match only when the request's version lies
 * inside its supported range. The version is read by wrapping the servlet request in a
 * ServletServerHttpRequest and handing it to the request processor. combine merges a type-level
 * range with a method-level range into their overall span. compareTo orders competing conditions
 * by their lower bound alone.
 */
package com.belbeno.spring.hateoas.version;

import static com.belbeno.contracts.Contracts.nonNullValue;
import static com.belbeno.lang.Collections.setOf;
import static java.util.Collections.max;
import static java.util.Collections.min;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.servlet.mvc.condition.RequestCondition;

/**
 * A request condition for the introspection of a request that the request in having a declared supported version.
 */
public class VersionedRequestCondition<V extends IVersion<V>> implements RequestCondition<VersionedRequestCondition<V>> {

    /**
     * @param versionRequestProcessor the processor which determines the current version of the request
     * @param supportedVersionRange the supported versions
     */
    public VersionedRequestCondition(IVersionRequestProcessor<V> versionRequestProcessor, SupportedVersionRange<V> supportedVersionRange) {
        m_versionRequestProcessor = nonNullValue(versionRequestProcessor, "version request processor");
        m_supportedVersionRange = nonNullValue(supportedVersionRange, "supported version range");
    }

    @Override
    public VersionedRequestCondition<V> combine(VersionedRequestCondition<V> other) {
        // The merged range runs from the smaller lower bound to the larger upper bound, so type 1
        // -> 2 combined with method 3 -> 4 gives 1 -> 4, widening rather than intersecting; this
        // condition's processor is kept, not the other's.
        V fromVersion = min(setOf(other.m_supportedVersionRange.getFrom(), m_supportedVersionRange.getFrom()));
        V untilVersion = max(setOf(other.m_supportedVersionRange.getUntil(), m_supportedVersionRange.getUntil()));
        return new VersionedRequestCondition<>(m_versionRequestProcessor, new SupportedVersionRange<>(fromVersion, untilVersion));
    }

    @Override
    public VersionedRequestCondition<V> getMatchingCondition(HttpServletRequest request) {
        final V requestVersion = m_versionRequestProcessor.getVersion(new ServletServerHttpRequest(request));

        // Returning null tells Spring the condition does not match, so a request without a
        // readable version matches no versioned handler.
        if (requestVersion == null) {
            return null;
        }

        // The condition itself is returned unchanged when it matches, since there is nothing to
        // narrow.
        return m_supportedVersionRange.isSupported(requestVersion) ? this : null;
    }

    @Override
    public int compareTo(VersionedRequestCondition<V> other, HttpServletRequest request) {
        // The request and both upper bounds are ignored; a range starting at 1 sorts before one
        // starting at 2.
        return m_supportedVersionRange.getFrom().compareTo(other.m_supportedVersionRange.getFrom());
    }

    @Override
    public String toString() {
        return m_supportedVersionRange.toString();
    }

    private SupportedVersionRange<V> m_supportedVersionRange;
    private IVersionRequestProcessor<V> m_versionRequestProcessor;
}
