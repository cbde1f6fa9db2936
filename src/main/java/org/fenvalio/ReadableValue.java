/*
 * Declares read access to content, comparison, a default value, and adding and removing listeners,
 * with a weak variant of each add method.
 */
package org.fenvalio;

public interface ReadableValue<T> {

    T get();
    boolean isNull();
    boolean hasEqualContent(ReadableValue<T> other);
    ReadableValue<T> defaultValue();
    void addValueListener(ValueListener<? super T> listener);
    void addWeakValueListener(ValueListener<? super T> listener);
    void addAndInitializeValueListener(ValueListener<? super T> listener);
    void addAndInitializeWeakValueListener(ValueListener<? super T> listener);
    void removeValueListener(ValueListener<? super T> listener);

}
