/*
 * Self-comparable version type that can produce its successor through next.
 */
package com.belbeno.spring.hateoas.version;

public interface IVersion<V extends IVersion<V>> extends Comparable<V>  {

    public String toString();

    public V next();
}
