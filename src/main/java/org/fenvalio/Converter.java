/*
 * One-way conversion from a source value into a target value.
 */
package org.fenvalio;

public interface Converter<S, T> {

    /**
     * Converts the given source value into a target value.
     *
     * @param source the source value to convert
     * @return the resulting target value
     */
    T sourceToTarget(S source);
}
