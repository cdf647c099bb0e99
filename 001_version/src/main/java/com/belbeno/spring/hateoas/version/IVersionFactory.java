/*
 * Parses version text into a version, rejecting malformed text with VersionFormatException.
 */
package com.belbeno.spring.hateoas.version;

@FunctionalInterface
public interface IVersionFactory<V extends IVersion<V>> {

    public V newInstance(String version) throws VersionFormatException;
}
