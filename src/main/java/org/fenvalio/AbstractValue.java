/*
 * Writable base value: subclasses supply storage through setContent and reading through get, while
 * set turns writes into change events and the link methods build observers and connectors.
 */
package org.fenvalio;

public abstract class AbstractValue<T> extends AbstractReadableValue<T> implements Value<T> {

    /**
     * Sets the given content to the value and informs all registered <code>ValueListener</code>s about the content change.<br>
     * If the new content equals the old one, <code>ValueListener</code>s will not be informed.
     *
     * @param content to be set.
     */
    public void set(T content) {
        // Old content is read before storing and new content is read back through get, so the
        // event carries what the storage actually holds, which may differ from the argument.
        T old = get();
        setContent(content);
        fireValueEvent(old, get());
    }

    /**
     * Connects this value with another one in both directions.
     *
     * @param connectTo value to connect to.
     * @return connection to release the connection
     */
    public Connection connect(Value<T> connectTo) {
        return new Connector<T>(connectTo, this);
    }

    /**
     * Let this value observe the given one.
     *
     * @param toObserve the other value to observe.
     * @return connection to release the connection
     */
    public Connection observe(ReadableValue<? extends T> toObserve) {
        return new Observer<T>(toObserve, this);
    }

    public Connection observeWeak(ReadableValue<? extends T> toObserve) {
        return new WeakObserver<T>(toObserve, this, getListeners());
    }

    /**
     * Sets the given content to the value
     * @param content to set
     */
    protected abstract void setContent(T content);
}
