/*
 * Exercises a buffer made by BufferFactory over a value. Edits stay in the buffer until the shared
 * trigger commits them to the original or rolls them back. The factory's changed and buffering
 * flags track whether an unsaved edit exists. JUnit builds a new test instance for each test, so
 * every test starts from an original holding "a" and an untouched buffer.
 */
package org.fenvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class BufferFactoryTest {

    private final BufferFactory.Trigger trigger = new BufferFactory.Trigger();
    private final BufferFactory factory = new BufferFactory(trigger);
    /**
     * Overrides defaultValue so that trigger.defaultValues() has a known content, "default", to
     * place in the buffer.
     */
    private final GenericValue<String> original = new GenericValue<String>("a") {
        @Override public ReadableValue<String> defaultValue() {
            return Values.constant("default");
        }
    };
    private final Value<String> buffer = factory.buffer(original);

    /**
     * Checks the original, the buffer and both factory flags together, so each step pins down the
     * whole state.
     */
    private void assertState(String originalContent, String bufferContent, boolean changed, boolean buffering) {
        assertEquals(originalContent, original.get());
        assertEquals(bufferContent, buffer.get());
        assertEquals(changed, factory.changed().get());
        assertEquals(buffering, factory.buffering().get());
    }

    @Test
    public void commitWritesTheEditToTheOriginal() {
        buffer.set("b");
        assertState("a", "b", true, true);
        trigger.commit();
        assertState("b", "b", false, false);
    }

    @Test
    public void rollbackDropsTheEdit() {
        buffer.set("b");
        trigger.rollback();
        assertState("a", "a", false, false);
    }

    @Test
    public void defaultValuesAreBufferedUntilCommit() {
        trigger.defaultValues();
        assertState("a", "default", true, true);
        trigger.commit();
        assertState("default", "default", false, false);
    }

    /**
     * An untouched buffer mirrors the original without counting as changed.
     */
    @Test
    public void bufferFollowsTheOriginalOnlyUntilEdited() {
        original.set("b");
        assertState("b", "b", false, false);
        buffer.set("c");
        original.set("d");
        // Once edited, the buffer keeps "c" even though the original has moved on to "d".
        assertState("d", "c", true, true);
    }

    @Test
    public void aValueIsBufferedOnlyOnce() {
        // The field initializer has already buffered original, so a second buffer call on the same
        // factory throws.
        assertThrows(IllegalArgumentException.class, () -> factory.buffer(original));
    }
}
