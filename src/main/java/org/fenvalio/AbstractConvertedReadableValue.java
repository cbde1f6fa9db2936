/*
 * Presents another readable value's content through a conversion and caches the result. It listens
 * to the source, so each source change clears the cache and fires an event with converted old and
 * new content.
 */
package org.fenvalio;

public abstract class AbstractConvertedReadableValue<S, T, V extends ReadableValue<S>> extends CachedReadableValue<T, S> {
    protected final V valueToConvert;

    public AbstractConvertedReadableValue(V valueToConvert) {
        this.valueToConvert = valueToConvert;
        valueToConvert.addValueListener(this);
    }

    @Override
    protected T computeContent() {
        S value = valueToConvert.get();
        return sourceToTarget(value);
    }

    @Override
    protected T getOldValue(ValueEvent<S> valueEvent) {
        // The cache still holds the result from before the change; only when it is null is the old
        // target rebuilt from the event's old source.
        if (cache == null) {
            S oldSource = valueEvent.oldContent();
            if (oldSource != null) {
                return sourceToTarget(oldSource);
            }
        }
        return cache;
    }

    /**
     * Calculates the target value with the given source value.
     * @param source the source value to calculate from
     * @return the target value
     */
    protected abstract T sourceToTarget(S source);
}
