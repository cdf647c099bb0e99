package com.belbeno.spring.hateoas.version;

import static com.belbeno.contracts.Contracts.nonNullValue;

/**
 * The range of supported versions for a controller or operation
 */
public class SupportedVersionRange<V extends IVersion<V>> {

    /**
     * Both bounds are required. Nothing checks that from is not above until; such a range accepts
     * no version.
     */
    public SupportedVersionRange(V from, V until) {
        m_fromVersion = nonNullValue(from, "minimum supported version");
        m_untilVersion = nonNullValue(until, "maximum supported version");
    }

    public V getFrom() {
        return m_fromVersion;
    }

    public V getUntil() {
        return m_untilVersion;
    }

    /**
     * Determines whether or not the given version is supported
     * @param version the version in question
     * @return true if the version is supported, false otherwise
     */
    public boolean isSupported(V version) {
        return version.compareTo(getFrom()) >= 0 && version.compareTo(getUntil()) <= 0;
    }

    @Override
    public String toString() {
        return m_fromVersion + " -> " + m_untilVersion;
    }

    private V m_fromVersion;

    private V m_untilVersion;
}
