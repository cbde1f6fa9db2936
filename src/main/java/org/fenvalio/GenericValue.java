/*
 * Holds its content in a plain field: get returns it and setContent overwrites it, without
 * notifying listeners itself; the no-argument constructor starts with null.
 */
package org.fenvalio;

public class GenericValue<T> extends AbstractValue<T> {
    public GenericValue() {this(null);}

    public GenericValue(T content) {
        this.content = content;
    }

    protected T content;

    @Override public T get() {
        return content;
    }

    @Override protected void setContent(T content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "GenericValue{" +
                "content=" + content +
                '}';
    }
}
