/*
 * Caches computed content until a change of type L is heard, then recomputes at once to fire an
 * event. Subclasses supply the computation and the content from before the change.
 */
package org.fenvalio;

public abstract class CachedReadableValue<T, L> extends AbstractReadableValue<T> implements ValueListener<L> {

    private boolean invalid = true;
    protected T cache;

    public T get() {
        if (invalid) {
            cache = computeContent();
            invalid = false;
        }
        return cache;
    }

    /**
     * Calculates the content of the value.
     *
     * @return the calculated content
     */
    protected abstract T computeContent();

    public void contentChanged(ValueEvent<L> valueEvent) {
        // getOldValue runs before get recomputes, so the cache still holds the previous content
        // when it is called.
        invalid = true;
        fireValueEvent(getOldValue(valueEvent), get());
    }

    protected abstract T getOldValue(ValueEvent<L> valueEvent);
}
