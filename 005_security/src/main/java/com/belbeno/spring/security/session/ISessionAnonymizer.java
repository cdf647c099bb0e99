package com.belbeno.spring.security.session;

/**
 * The registry passes session IDs through this before writing them to its log entries.
 */
@FunctionalInterface
public interface ISessionAnonymizer
{
    /**
     * Anonymize the given session.
     *
     * @param session
     *            the session to anonymize
     * @return the anonymized string representation of the session
     */
    String anonymize( final String session );
}
