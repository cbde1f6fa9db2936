/*
 * Pins the text helpers in Utilities: splitting with trimming, strict parsing of comma-separated
 * ints, and joining ints back with commas.
 */
package org.fenvalio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void splitTrimmedTrimsPartsAndKeepsEmptyOnes() {
        assertEquals(List.of("a", "b c"), Utilities.splitTrimmed(" a , b c ", ','));
        // Empty parts before, between or after separators are kept, yet blank input yields an
        // empty list.
        assertEquals(List.of("", "a", ""), Utilities.splitTrimmed(",a,", ','));
        assertEquals(List.of(), Utilities.splitTrimmed(" ", ','));
    }

    @Test
    public void intArrayParsesCommaSeparatedInts() {
        assertArrayEquals(new int[] {1, -2, 3}, Utilities.intArray("1, -2,3"));
        // Unlike splitTrimmed, intArray rejects an empty part and the empty string, and it throws
        // NullPointerException on null.
        assertThrows(IllegalArgumentException.class, () -> Utilities.intArray(""));
        assertThrows(IllegalArgumentException.class, () -> Utilities.intArray("1,,2"));
        assertThrows(NullPointerException.class, () -> Utilities.intArray(null));
    }

    @Test
    public void commaSeparatedIntsJoinsInts() {
        assertEquals("1,-2", Utilities.commaSeparatedInts(1, -2));
        assertEquals("", Utilities.commaSeparatedInts());
    }
}
