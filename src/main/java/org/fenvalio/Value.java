/*
 * Adds setting the content and linking to other values, each link returning a Connection.
 */
package org.fenvalio;

public interface Value<T> extends ReadableValue<T> {

    void set(T newContent);
    Connection observe(ReadableValue<? extends T> source);
    Connection observeWeak(ReadableValue<? extends T> source);
    Connection connect(Value<T> toConnectTo);

}
