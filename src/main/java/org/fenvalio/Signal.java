/*
 * Reports every old and new content pair as changed, even equal ones.
 */
package org.fenvalio;

public class Signal<T> extends GenericValue<T> {

    @Override protected boolean contentChanged(T oldContent, T newContent) {
        return true;
    }
}
