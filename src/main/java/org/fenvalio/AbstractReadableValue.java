/*
 * Keeps listeners and fires change events for the values of this package, firing only when old and
 * new content differ. Nested helpers provide weak listeners, one-way observation, two-way
 * connection and the event object. Listener wrappers compare equal to the listener they wrap, so
 * removing the plain listener also finds its wrapper. Weakly held listeners are purged lazily: on
 * the next registration, or when an event reaches a wrapper whose target was collected.
 */
package org.fenvalio;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractReadableValue<T> implements ReadableValue<T> {

    /**
     * Copy-on-write, so listeners can remove or re-add themselves while an event is being
     * delivered; iteration runs over a snapshot.
     */
    private final List<ValueListener<? super T>> listeners = new CopyOnWriteArrayList<ValueListener<? super T>>();

    public boolean isNull() {
        return get() == null;
    }

    public void addValueListener(ValueListener<? super T> listener) {
        // Adding a null listener does nothing.
        if (listener != null) {

            // remove listeners with a wrapped WeakReference to avoid memory leaks
            for (ValueListener l : getListeners()) {
                // Each Remover drops itself if what it weakly holds has been collected; removing
                // while iterating the snapshot does not disturb the loop.
                if (l instanceof Remover) {
                    ((Remover) l).removeIfWrappedIsNull();
                }
            }

            getListeners().add(listener);
        }
    }

    public void addWeakValueListener(ValueListener<? super T> listener) {
        // The wrapper holds the listener only weakly, so the caller must keep a strong reference
        // or the listener stops receiving events.
        addValueListener(new WeakValueListener(listener, this));
    }

    public void addAndInitializeValueListener(ValueListener<? super T> listener) {
        addValueListener(listener);
        // The initial event bypasses the change check in fireValueEvent, so the listener always
        // learns the current content.
        initializeValueListener(listener);
    }

    public void addAndInitializeWeakValueListener(ValueListener<? super T> listener) {
        addWeakValueListener(listener);
        // The original listener is initialized directly; only its weak wrapper sits in the list.
        initializeValueListener(listener);
    }

    public void removeValueListener(ValueListener<? super T> listener) {
        List<ValueListener<? super T>> listeners = getListeners();
        // If the listener itself is not in the list, a RemoveDecorator around it equals any
        // wrapper around the same listener, so a weak wrapper added by addWeakValueListener is
        // found and removed.
        if (!listeners.remove(listener)) {
            listeners.remove(new RemoveDecorator(listener));
        }
    }

    public boolean hasEqualContent(ReadableValue<T> readableValue) {
        if (readableValue == null) {
            // A null value object is rejected, while null content on either side is still compared
            // normally.
            throw new NullPointerException("parameter readableValue must not be null !");
        }
        return isEqualNullSafe(get(), readableValue.get());
    }

    /**
     * <p>This Implementation returns simply <code>this</code>.</p>
     *
     * @return <code>this</code>
     */
    public ReadableValue<T> defaultValue() {
        return this;
    }

    /**
     * Compares the two Objects for null safe equality.
     *
     * @param t1 the first Object to be evaluated
     * @param t2 the second Object to be evaluated
     * @return A <code>boolean</code> is <code>t1</code> and <code>t2</code> are equal
     */
    protected boolean isEqualNullSafe(T t1, T t2) {
        // equals is called on the second argument; two nulls are equal, and null against non-null
        // is unequal.
        if (t2 != null) {
            return t2.equals(t1);
        } else {
            return t1 == null;
        }
    }

    /**
     * To correctly remove a ValueListener it must equal the previously added listener.
     * Values are compared by identity.
     *
     * @param obj reference to an object
     * @return a <code>boolean</code> indicating whether the specified Object is equal to this Object
     */
    @Override
    public final boolean equals(Object obj) {
        // Identity equality means a value registered as a listener is matched in a list only by
        // itself; final keeps subclasses from changing that.
        return super.equals(obj);
    }

    /**
     * See equals(Object).
     * @return A <code>int</code> indicating hash code of this object.
     */
    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    private void initializeValueListener(ValueListener<? super T> listener) {
        T value = get();
        // Old and new content are the same object, so the listener sees the current content as
        // both.
        listener.contentChanged((ValueEvent) new DefaultValueEvent<T>(this, value, value));
    }

    protected void fireValueEvent(T oldContent, T newContent) {
        // The event is built only once a listener exists and is then shared by every listener of
        // this change.
        if (contentChanged(oldContent, newContent)) {
            ValueEvent event = null;
            for (ValueListener<?> listener : getListeners()) {
                if (event == null) {
                    event = new DefaultValueEvent<T>(this, oldContent, newContent);
                }
                listener.contentChanged(event);
            }
        }
    }

    /**
     * Determines, if a change event is fired to the listeners.
     * Returns <code>true</code>, if the old and the new content are NOT equal.
     * To change this behaviour override this method.
     *
     * @param oldContent the content before the change
     * @param newContent the content after the change
     * @return true if event would be fired, else false
     */
    protected boolean contentChanged(T oldContent, T newContent) {
        return !isEqualNullSafe(oldContent, newContent);
    }

    /**
     * Returns the live list, not a copy; WeakObserver adds itself to the updating value's list,
     * which keeps that observer strongly reachable from it.
     */
    List<ValueListener<? super T>> getListeners() {
        return listeners;
    }

    /**
     * Base for listener wrappers whose equality and hash follow the innermost wrapped listener, so
     * a wrapper can be found by the bare listener or by another wrapper around it.
     */
    static abstract class ListenerDecorator {

        @Override
        public boolean equals(Object listener) {
            if (this == listener) return true;

            // Nested wrappers are unwrapped to the innermost listener and compared by identity; a
            // collected weak wrapper unwraps to null and so equals any other collected wrapper.
            ValueListener listener1 = unwrapValueListener(this);
            ValueListener listener2 = null;

            if (listener instanceof ValueListener) {
                if (listener instanceof ListenerDecorator) {
                    listener2 = unwrapValueListener((ListenerDecorator) listener);
                } else {
                    listener2 = (ValueListener) listener;
                }
            }

            return listener1 == listener2;
        }

        @Override
        public int hashCode() {
            // Hashes by the innermost listener so a wrapper and the listener it wraps hash alike.
            return unwrapValueListener(this).hashCode();
        }

        ValueListener unwrapValueListener(ListenerDecorator decorator) {
            // Descends through any chain of wrappers until it reaches a non-wrapper, or null from
            // a cleared weak reference.
            ValueListener l = decorator.getDecorated();

            if (l instanceof ListenerDecorator) {
                return unwrapValueListener((ListenerDecorator) l);
            }
            return l;
        }

        abstract ValueListener getDecorated();
    }

    /**
     * Implemented by listeners that detach themselves once a weakly held object is gone;
     * addValueListener calls it on every registration.
     */
    static interface Remover {
        void removeIfWrappedIsNull();
    }

    /**
     * Serves only as a removal key in removeValueListener: it equals wrappers around the same
     * listener and ignores events.
     */
    static class RemoveDecorator extends ListenerDecorator implements ValueListener {
        final ValueListener listener;

        RemoveDecorator(ValueListener listener) {
            this.listener = listener;
        }

        @Override
        ValueListener getDecorated() {
            return listener;
        }

        public void contentChanged(ValueEvent valueEvent) {
        }
    }

    /**
     * Forwards events to a weakly held listener and unregisters itself from its source once that
     * listener is collected.
     */
    static class WeakValueListener<T> extends ListenerDecorator implements ValueListener<T>, Remover {

        final WeakReference<ValueListener<? super T>> weakListenerReference;
        final ReadableValue<T> source;

        WeakValueListener(ValueListener<? super T> listener, ReadableValue<T> source) {
            super();
            weakListenerReference = new WeakReference<ValueListener<? super T>>(listener);
            this.source = source;
        }

        public void contentChanged(ValueEvent valueEvent) {
            ValueListener<? super T> listener = weakListenerReference.get();
            if (listener == null) {
                // Detection is lazy: the wrapper stays registered until an event or a new
                // registration finds the referent cleared.
                removeIfWrappedIsNull();
            } else {
                listener.contentChanged(valueEvent);
            }
        }

        public void removeIfWrappedIsNull() {
            ValueListener<? super T> listener = weakListenerReference.get();
            if (listener == null) {
                // Removing during event delivery does not disturb the running iteration because
                // the list is copy-on-write.
                source.removeValueListener(this);
            }
        }

        @Override
        ValueListener getDecorated() {
            // Null once the listener has been collected.
            return weakListenerReference.get();
        }
    }

    /**
     * One-way link that copies each new content of the observed value into the updated value,
     * starting with an immediate copy at construction.
     */
    static class Observer<T> implements Connection, ValueListener<T> {
        private ReadableValue<? extends T> toObserve;
        private Value<T> toUpdate;

        Observer(ReadableValue<? extends T> toObserve, Value<T> toUpdate) {
            this.toObserve = toObserve;
            this.toUpdate = toUpdate;
            toObserve.addAndInitializeValueListener(this);
        }

        public void contentChanged(ValueEvent<T> valueEvent) {
            // An earlier listener may release this observer while the event is still delivered.
            if (toUpdate != null) {
                toUpdate.set(valueEvent.newContent());
            }
        }

        /**
         * Fields are cleared on the first release, so later calls do nothing.
         */
        public void release() {
            if (toObserve != null) {
                toObserve.removeValueListener(this);
                toObserve = null;
                toUpdate = null;
            }
        }
    }

    /**
     * One-way link held weakly on the observed side: the observed value keeps only a weak wrapper,
     * while the updated value's list holds this observer strongly. It therefore also receives the
     * updated value's own events and sets that value to content it already has. Once the observed
     * value is collected, the next registration on the updated value releases this observer.
     */
    static class WeakObserver<T> implements Connection, ValueListener<T>, Remover {
        private final WeakReference<ReadableValue<? extends T>> toObserveReference;
        private final Value<T> toUpdate;
        private final List<ValueListener<? super T>> listeners;

        WeakObserver(ReadableValue<? extends T> toObserve, Value<T> toUpdate, List<ValueListener<? super T>> listeners) {
            this.listeners = listeners;
            toObserveReference = new WeakReference<ReadableValue<? extends T>>(toObserve);
            this.toUpdate = toUpdate;
            // Initialization copies the observed content into the updated value right away.
            toObserve.addAndInitializeWeakValueListener(this);
            listeners.add(this);
        }

        public void contentChanged(ValueEvent<T> valueEvent) {
            toUpdate.set(valueEvent.newContent());
        }

        public void release() {
            // On the observed side, removeValueListener finds the weak wrapper through wrapper
            // equality, because this observer itself is not in that list.
            listeners.remove(this);
            ReadableValue<? extends T> toObserve = toObserveReference.get();
            if (toObserve != null) {
                toObserve.removeValueListener(this);
            }
        }

        public void removeIfWrappedIsNull() {
            if (toObserveReference.get() == null) {
                release();
            }
        }
    }

    /**
     * Two-way link: a change on either value is written to the other. At construction,
     * connectToAndInitiate takes connectTo's content.
     */
    static class Connector<T> implements Connection, ValueListener<T> {
        private Value<T> connectTo;
        private Value<T> connectToAndInitiate;

        Connector(Value<T> connectTo, Value<T> connectToAndInitiate) {
            this.connectTo = connectTo;
            this.connectToAndInitiate = connectToAndInitiate;
            connectToAndInitiate.addValueListener(this);
            connectTo.addAndInitializeValueListener(this);
        }

        public void contentChanged(ValueEvent<T> valueEvent) {
            // Events arriving after release are ignored.
            if (connectTo != null && connectToAndInitiate != null) {
                if (valueEvent.isEventSource(connectTo)) {
                    // The listener is detached from the value being written so that value's change
                    // event does not bounce back. Re-adding it afterwards moves it to the end of
                    // that value's listener list.
                    connectToAndInitiate.removeValueListener(this);
                    connectToAndInitiate.set(valueEvent.newContent());
                    connectToAndInitiate.addValueListener(this);
                } else {
                    connectTo.removeValueListener(this);
                    connectTo.set(valueEvent.newContent());
                    connectTo.addValueListener(this);
                }
            }
        }

        public void release() {
            if (connectTo != null) {
                connectTo.removeValueListener(this);
                connectTo = null;
            }
            if (connectToAndInitiate != null) {
                connectToAndInitiate.removeValueListener(this);
                connectToAndInitiate = null;
            }
        }
    }

    /**
     * Holds the source weakly, so a retained event does not keep its source alive; after
     * collection, isEventSource is false for any non-null value.
     */
    static class DefaultValueEvent<T> implements ValueEvent<T> {

        private final WeakReference<ReadableValue<T>> source;
        private final T oldContent;
        private final T newContent;

        DefaultValueEvent(ReadableValue<T> source, T oldContent, T newContent) {
            this.source = new WeakReference<ReadableValue<T>>(source);
            this.oldContent = oldContent;
            this.newContent = newContent;
        }

        public boolean isEventSource(ReadableValue<T> value) {
            return source.get() == value;
        }

        public T oldContent() {
            return oldContent;
        }

        public T newContent() {
            return newContent;
        }

        @Override
        public String toString() {
            // Prints the weak reference object, not the source's own text.
            return "DefaultValueEvent{" +
                    "source=" + source +
                    ", oldContent=" + oldContent +
                    ", newContent=" + newContent +
                    '}';
        }
    }
}
