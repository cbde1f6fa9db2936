/*
 * Callback that receives a ValueEvent describing a content change.
 */
package org.fenvalio;

public interface ValueListener<T> {
    void contentChanged(ValueEvent<T> event);
}
