/*
 * Gives each registered value a buffer that mirrors it until written, then holds the written
 * content apart until a trigger commits, rolls back or loads defaults. A Trigger's signal drives
 * all buffers of every factory built with it at once. Two shared flags report whether any buffer
 * was written since the last commit or rollback, and whether any buffer differs from its original.
 */
package org.fenvalio;

import java.util.IdentityHashMap;

public class BufferFactory {

    /**
     * Keyed by identity, so each value object can be buffered at most once per factory, even if
     * two values compare equal.
     */
    private final IdentityHashMap<Value<?>, BufferValue<?>> bufferedValueMap = new IdentityHashMap<Value<?>, BufferValue<?>>();

    private final Value<Boolean> buffering = new GenericValue<Boolean>(false);
    private final Value<Boolean> changed = new GenericValue<Boolean>(false);

    /**
     * Dispatches on the content just set in the trigger's signal.
     */
    private final ValueListener<TriggerType> triggerListener = new ValueListener<TriggerType>() {
        public void contentChanged(ValueEvent<TriggerType> valueEvent) {
            switch (valueEvent.newContent()) {
                case COMMIT:
                    commit();
                    break;
                case ROLLBACK:
                    rollback();
                    break;
                case DEFAULT_VALUES:
                    defaultValues();
                    break;
            }
        }
    };

    public BufferFactory(Trigger trigger) {
        trigger.signal.addValueListener(triggerListener);
    }

    /**
     * Buffers the given value. The buffered value returned by this method follows the given value until it is set.
     * On a received COMMIT signal, the buffered content is written to the given value. On a received ROLLBACK signal,
     * the buffered value takes the content of the given value again. On a received DEFAULT_VALUES signal,
     * the buffered value is set to the default content of the given value.
     *
     * @param value to be buffered.
     * @param <T> type of the value's content type.
     * @return the buffered value.
     */
    public <T> Value<T> buffer(Value<T> value) {
        // A second buffer for the same value is rejected rather than replaced.
        if (bufferedValueMap.containsKey(value)) {
            throw new IllegalArgumentException(value + ", is already buffered by this BufferFactory !");
        }
        BufferValue<T> bufferValue = new BufferValue<T>(value);
        bufferedValueMap.put(value, bufferValue);
        return bufferValue;
    }

    /**
     * Returns a ReadableValue indicating whether the content of the buffered values changed.
     *
     * @return a ReadableValue with boolean type
     */
    public ReadableValue<Boolean> changed() {
        return changed;
    }

    /**
     * Returns a ReadableValue indicating that a buffered value had been updated.
     *
     * @return a readable value with boolean type
     */
    public ReadableValue<Boolean> buffering() {
        return buffering;
    }

    // called by value, when its content changes
    private void updateChanged(BufferValue<?> bufferValue) {
        // The calling buffer is checked explicitly because during its construction it is not yet
        // in the map; the loop then covers all registered buffers.
        changed.set(bufferValue.isContentChanged() || isContentChanged());
    }

    private boolean isContentChanged() {
        for (BufferValue<?> bufferValue : bufferedValueMap.values()) {
            if (bufferValue.isContentChanged()) {
                return true;
            }
        }
        return false;
    }

    private void setBuffering() {
        buffering.set(true);
    }

    /**
     * Resets only the factory flags; each buffer clears its own buffering state in commit.
     */
    private void resetFactory() {
        buffering.set(false);
        changed.set(false);
    }

    private void commit() {
        for (BufferValue<?> bufferValue : bufferedValueMap.values()) {
            bufferValue.commit();
        }
        resetFactory();
    }

    private void rollback() {
        for (BufferValue<?> bufferValue : bufferedValueMap.values()) {
            bufferValue.rollback();
        }
        resetFactory();
    }

    /**
     * Unlike commit and rollback, the flags are not reset here. Defaults go through each buffer's
     * set, which raises buffering and recomputes changed.
     */
    private void defaultValues() {
        for (BufferValue<?> bufferValue : bufferedValueMap.values()) {
            bufferValue.setDefaultValue();
        }
    }

    private enum TriggerType {
        COMMIT, ROLLBACK, DEFAULT_VALUES
    }

    /**
     * Shared handle that sends commit, rollback or default loading to every factory constructed
     * with it.
     */
    public static class Trigger {
        private final Signal<TriggerType> signal = new Signal<TriggerType>();

        public void commit() {
            signal.set(TriggerType.COMMIT);
        }

        public void rollback() {
            signal.set(TriggerType.ROLLBACK);
        }

        public void defaultValues() {
            signal.set(TriggerType.DEFAULT_VALUES);
        }
    }

    /**
     * Holds a copy of one value's content. While not buffering it follows the original; once set
     * to different content, it stops following until commit or rollback.
     */
    private class BufferValue<T> extends AbstractValue<T> implements ValueListener<T> {

        private T content;
        private final Value<T> value;
        /**
         * True from the first differing set until commit or rollback, and it feeds the
         * factory-wide buffering flag.
         */
        private boolean buffering = false;

        private BufferValue(Value<T> value) {
            this.value = value;
            value.addAndInitializeValueListener(this);
        }

        @Override
        public void set(T content) {
            // Only a real change starts buffering; setting the same content leaves the buffer
            // following the original.
            if (!isEqualNullSafe(get(), content)) {
                buffering = true;
                setBuffering();
            }
            super.set(content);
            updateChanged(this);
        }

        @Override
        protected void setContent(T content) {
            this.content = content;
        }

        public T get() {
            return content;
        }

        public ReadableValue<T> defaultValue() {
            return value.defaultValue();
        }

        public void contentChanged(ValueEvent<T> valueEvent) {
            if (!buffering) {
                // Uses super.set rather than this.set, so following the original neither starts
                // buffering nor raises the factory's buffering flag.
                super.set(value.get());
                updateChanged(this);
            }
        }

        private boolean isContentChanged() {
            // Compares the buffer's content with the original's current content, null-safe.
            return !hasEqualContent(value);
        }

        private void commit(T content) {
            // The original is written first, then the buffer reloads from it and holds whatever
            // the original accepted. Buffering is cleared last, so the original's change event
            // during value.set is still ignored by contentChanged.
            value.set(content);
            super.set(value.get());
            buffering = false;
        }

        private void commit() {
            commit(content);
        }

        /**
         * Writes the original's own content back to it, which for an AbstractValue fires no event
         * since nothing changes, then reloads the buffer.
         */
        private void rollback() {
            commit(value.get());
        }

        /**
         * Goes through this.set, so a differing default starts buffering and is held until commit.
         */
        private void setDefaultValue() {
            set(value.defaultValue().get());
        }
    }

}
