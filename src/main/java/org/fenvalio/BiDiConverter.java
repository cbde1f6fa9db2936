/*
 * Adds the reverse direction to a converter, turning target values back into source values.
 */
package org.fenvalio;

public interface BiDiConverter<S, T> extends Converter<S, T> {

    /**
     * Converts the given target value into a source value.
     * @param target the target value to convert
     * @return the resulting source value
     */
    S targetToSource(T target);
}
