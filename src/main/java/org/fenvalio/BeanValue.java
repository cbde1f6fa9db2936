/*
 * Wraps one JavaBeans property of an object as a value: reads and writes go through the property's
 * getter and setter by reflection. The bean's property change events for a chosen name are
 * forwarded as value events. The bean must offer a public addPropertyChangeListener(String,
 * PropertyChangeListener) method, which the constructors call to register this object. Events the
 * bean fires during this object's own write are suppressed, because set fires its own event
 * afterwards.
 */
package org.fenvalio;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 *  BeanValue is a Value that reads/writes and listens to Bean properties.
 */
public class BeanValue<T> extends AbstractValue<T> implements PropertyChangeListener {

    private Object bean;
    private Method readMethod;
    private Method writeMethod;
    /**
     * True only while setContent runs, so the bean's echo of that write is not forwarded a second
     * time.
     */
    private boolean disableListener = false;
    private transient Object lock = new Object();

    public BeanValue(Object bean, final String propertyName) {
        this(bean, propertyName, propertyName);
    }

    public BeanValue(Object bean, final String propertyName, String propertyChangeName) {
        try {
            // A null bean, a failed introspection or a missing registration method all surface as
            // IllegalArgumentException.
            final PropertyDescriptor descriptor = new PropertyDescriptor(propertyName, bean.getClass());
            init(bean, descriptor, propertyChangeName);
        } catch (Exception e) {
            throw new IllegalArgumentException("Exception occurred while creating Value from bean property " + propertyName, e);
        }
    }

    public BeanValue(Object bean, final String propertyName, final String readMethodName, final String writeMethodName) {
        this(bean, propertyName, propertyName, readMethodName, writeMethodName);
    }

    public BeanValue(Object bean, final String propertyName, String propertyChangeName, final String readMethodName, final String writeMethodName) {
        try {
            // Explicit accessor names allow methods that do not follow the get/set naming pattern.
            final PropertyDescriptor descriptor = new PropertyDescriptor(propertyName, bean.getClass(), readMethodName, writeMethodName);
            init(bean, descriptor, propertyChangeName);
        } catch (Exception e) {
            throw new IllegalArgumentException("Exception occurred while creating Value from bean property " + propertyName, e);
        }
    }

    /**
     * Override this method to use a different lock object.
     *
     * @return a lock object to synchronise the setContent method.
     */
    protected Object getLock() {
        return lock;
    }

    private void init(Object bean, final PropertyDescriptor descriptor, String propertyChangeName) throws Exception {
        this.bean = bean;
        readMethod = descriptor.getReadMethod();
        writeMethod = descriptor.getWriteMethod();
        // Looked up reflectively because the bean has no static type. Registration uses the change
        // name, which may differ from the property name when the bean fires events under another
        // name.
        Method method = bean.getClass().getMethod("addPropertyChangeListener", String.class, PropertyChangeListener.class);
        method.invoke(bean, propertyChangeName, this);
    }

    @Override
    protected void setContent(T content) {
        synchronized (getLock()) {
            disableListener = true;
            try {
                // Any reflection failure, including an exception thrown by the setter, becomes
                // IllegalArgumentException; finally re-enables forwarding even then.
                writeMethod.invoke(bean, content);
            } catch (Exception e) {
                throw new IllegalArgumentException("Exception occurred while setting property", e);
            } finally {
                disableListener = false;
            }
        }
    }

    public T get() {
        try {
            // Unchecked cast: a wrong T fails only later, where the caller uses the result.
            return (T) readMethod.invoke(bean);
        } catch (Exception e) {
            throw new IllegalArgumentException("Exception occurred while getting property", e);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Old and new content come from the bean's event, not from get, and still pass the
        // equality check in fireValueEvent.
        if (!disableListener) {
            T oldValue = (T) evt.getOldValue();
            T newValue = (T) evt.getNewValue();
            fireValueEvent(oldValue, newValue);
        }
    }
}
