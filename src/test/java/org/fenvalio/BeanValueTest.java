/*
 * Checks that a BeanValue over a JavaBean property reads and writes through the bean's getter and
 * setter, reports changes made on either side to its listeners, and refuses a property name the
 * bean does not have.
 */
package org.fenvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BeanValueTest {

    /**
     * A small bean whose setName fires a "name" property change carrying the old and new name,
     * with listeners registered per property name.
     */
    public static class Person {
        private final PropertyChangeSupport support = new PropertyChangeSupport(this);
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            String old = this.name;
            this.name = name;
            support.firePropertyChange("name", old, name);
        }

        public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
            support.addPropertyChangeListener(property, listener);
        }
    }

    @Test
    public void readsWritesAndFollowsTheProperty() {
        Person person = new Person();
        person.setName("a");
        BeanValue<String> name = new BeanValue<String>(person, "name");
        final List<String> events = new ArrayList<String>();
        name.addValueListener(event -> events.add(event.oldContent() + ">" + event.newContent()));
        assertEquals("a", name.get());
        name.set("b");
        assertEquals("b", person.getName());
        person.setName("c");
        // The first event comes from the BeanValue's own set and the second from calling the
        // setter directly; setName("a") ran before the BeanValue existed, so it gives no event.
        assertEquals(List.of("a>b", "b>c"), events);
    }

    @Test
    public void rejectsAMissingProperty() {
        // Person has no "age" getter or setter, so the constructor itself throws.
        assertThrows(IllegalArgumentException.class, () -> new BeanValue<String>(new Person(), "age"));
    }
}
