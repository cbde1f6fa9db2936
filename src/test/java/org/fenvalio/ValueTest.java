/*
 * Covers the listener and linking behaviour of GenericValue and Signal. A GenericValue fires an
 * event only when its content really changes, while a Signal fires on every set. Listeners can be
 * added weakly, or with an immediate first call. observe, observeWeak and connect tie values
 * together until their Connection is released. A shared recorder logs each event as "old>new" in
 * events.
 */
package org.fenvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ValueTest {

    private final List<String> events = new ArrayList<String>();
    private final ValueListener<Object> recorder = new ValueListener<Object>() {
        public void contentChanged(ValueEvent<Object> event) {
            events.add(event.oldContent() + ">" + event.newContent());
        }
    };

    @Test
    public void genericValueFiresOnlyOnChangeUntilListenerIsRemoved() {
        GenericValue<String> value = new GenericValue<String>("a");
        value.addValueListener(recorder);
        value.set("b");
        // Setting the same content again fires nothing; setting null does fire, and the null is
        // logged as "null".
        value.set("b");
        value.set(null);
        value.removeValueListener(recorder);
        value.set("c");
        assertEquals("c", value.get());
        assertEquals(List.of("a>b", "b>null"), events);
    }

    @Test
    public void addAndInitializeCallsListenerAtOnce() {
        // The initializing variants call the listener at once, with the current content as both
        // old and new.
        new GenericValue<String>("a").addAndInitializeValueListener(recorder);
        new GenericValue<String>("b").addAndInitializeWeakValueListener(recorder);
        assertEquals(List.of("a>a", "b>b"), events);
    }

    @Test
    public void weakListenerIsCalledAndRemovedByThePlainListener() {
        GenericValue<String> value = new GenericValue<String>("a");
        value.addWeakValueListener(recorder);
        value.set("b");
        // The plain remove method also drops a listener that was added weakly.
        value.removeValueListener(recorder);
        value.set("c");
        assertEquals(List.of("a>b"), events);
    }

    @Test
    public void signalFiresOnEqualContent() {
        Signal<String> signal = new Signal<String>();
        signal.addValueListener(recorder);
        signal.set("a");
        // Unlike GenericValue, a Signal fires even when the new content equals the old.
        signal.set("a");
        assertEquals(List.of("null>a", "a>a"), events);
    }

    @Test
    public void observeAndObserveWeakFollowTheSourceUntilReleased() {
        for (boolean weak : new boolean[] {false, true}) {
            GenericValue<String> source = new GenericValue<String>("a");
            GenericValue<String> target = new GenericValue<String>();
            // observe copies the source content into the target at once; both kinds of link are
            // run through the same steps.
            Connection connection = weak ? target.observeWeak(source) : target.observe(source);
            assertEquals("a", target.get());
            source.set("b");
            assertEquals("b", target.get());
            connection.release();
            // Releasing a second time has no effect and throws nothing.
            connection.release();
            source.set("c");
            assertEquals("b", target.get());
        }
    }

    @Test
    public void observerReleasedByAnEarlierListenerIgnoresTheEvent() {
        GenericValue<String> source = new GenericValue<String>("a");
        GenericValue<String> target = new GenericValue<String>();
        Connection[] connection = new Connection[1];
        // This listener is registered before observe, so it releases the connection on the "b"
        // event and the target keeps "a".
        source.addValueListener(event -> connection[0].release());
        connection[0] = target.observe(source);
        source.set("b");
        assertEquals("a", target.get());
    }

    @Test
    public void connectUpdatesBothWaysUntilReleased() {
        GenericValue<String> first = new GenericValue<String>("a");
        GenericValue<String> second = new GenericValue<String>("b");
        Connection connection = first.connect(second);
        // connect takes the second value's content into the first, then mirrors later sets in
        // either direction.
        assertEquals("b", first.get());
        first.set("c");
        assertEquals("c", second.get());
        second.set("d");
        assertEquals("d", first.get());
        connection.release();
        first.set("e");
        assertEquals("d", second.get());
    }

    @Test
    public void hasEqualContentComparesNullSafeAndRejectsNullValue() {
        GenericValue<String> empty = new GenericValue<String>();
        assertEquals(true, empty.hasEqualContent(new GenericValue<String>()));
        assertEquals(false, empty.hasEqualContent(new GenericValue<String>("a")));
        // Two null contents count as equal, but passing a null value itself throws.
        assertThrows(NullPointerException.class, () -> empty.hasEqualContent(null));
    }
}
