/*
 * Makes a converted value writable: content written here is converted back and stored in the
 * wrapped value.
 */
package org.fenvalio;

public abstract class AbstractConvertedValue<S, T, V extends Value<S>> extends AbstractConvertedReadableValue<S,T,V> implements Value<T> {
    public AbstractConvertedValue(V valueToConvert) {
        super(valueToConvert);
    }

    @Override
    public Connection observe(ReadableValue<? extends T> toObserve) {
        return new Observer<T>(toObserve, this);
    }

    @Override
    public Connection observeWeak(ReadableValue<? extends T> toObserve) {
        return new WeakObserver<T>(toObserve, this, getListeners());
    }

    @Override
    public Connection connect(Value<T> connectTo) {
        return new Connector<T>(connectTo, this);
    }

    @Override
    public void set(T content) {
        // Any change event reaches listeners through the wrapped value's own event, which this
        // object hears and converts.
        valueToConvert.set(targetToSource(content));
    }

    protected abstract S targetToSource(T target);
}
