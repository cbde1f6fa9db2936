/*
 * Describes one change: its old content, its new content, and its source.
 */
package org.fenvalio;

public interface ValueEvent<T> {
    boolean isEventSource(ReadableValue<T> readableValue);
    T oldContent();
    T newContent();
}
