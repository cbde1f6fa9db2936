/*
 * Handle returned when values are linked; releasing it detaches the link's listeners.
 */
package org.fenvalio;

public interface Connection {

    /**
     * A Connection without any functionality.
     */
    Connection NO_OP = new Connection() {
        public void release() {
        }
    };

    /**
     * Call release() to disconnect the connected Values.
     */
    void release();
}
