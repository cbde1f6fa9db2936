/*
 * Static string helpers: splitting on a separator with trimming, and converting between int arrays
 * and comma-separated text.
 */
package org.fenvalio;

import java.util.ArrayList;
import java.util.List;

public class Utilities {
    private Utilities() { throw new AssertionError("should not be instantiated");}

    /**
     * Scans once, tracking the start and end of the current segment's non-blank text; characters
     * up to space count as blank, and inner blanks are kept. " a , b " gives [a, b], empty or
     * blank input gives an empty list, and "a," gives [a, ] with an empty last element.
     */
    public static List<String> splitTrimmed(String toSplit, char separator) {
        int start = 0;
        int end = 0;
        List<String> strings = new ArrayList<String>();
        final int length = toSplit.length();
        for (int i = 0; i < length; i++) {
          char c = toSplit.charAt(i);
          if (c == separator) {
            strings.add(toSplit.substring(start,end));
            end = start = i + 1;
          } else if (end > start ) {
            if (c > ' ') end = i + 1;
          } else if (c > ' ') {
            end = (start = i) + 1;
          }
        }
        if (end > 0) strings.add(toSplit.substring(start,end));
        return strings;
    }

    public static int[] intArray(String commaSeparatedInts) {
        if (commaSeparatedInts == null) {
            throw new NullPointerException("Expected a string with one or more comma separated values, received null'.");
        }
        List<String> stringValues = Utilities.splitTrimmed(commaSeparatedInts, ',');
        // Blank input also lands here, because splitTrimmed returns no parts for it.
        if (stringValues.isEmpty()) {
            throw new IllegalArgumentException("Expected a string with one or more comma separated values, received a empty string'.");
        }
        final int count = stringValues.size();
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            try {
                values[i] = Integer.parseInt(stringValues.get(i), 10);
            } catch (NumberFormatException e) {
                // An empty element, as in 1,,2, also fails here, and the message quotes the whole
                // input.
                throw new IllegalArgumentException("The value '" + stringValues.get(i) + "' in the string:'" + commaSeparatedInts + "' is not a valid integer", e);
            }
        }
        return values;
    }

    public static String commaSeparatedInts(int...ints) {
        StringBuilder sb = new StringBuilder();
        for (int i : ints) {
            // Each number writes at least one character, so a non-empty builder means a separator
            // is due: (1, -2) gives 1,-2.
            if (sb.length() > 0) sb.append(',');
            sb.append(i);
        }
        return sb.toString();
    }
}
