/*
 * Builds a string from fixed text and live values: each append records a part, and build() returns
 * a value whose content is all the parts joined, read again when the content is computed.
 * Primitives, char arrays and plain objects become strings at append time. ReadableValue parts and
 * CharSequence references are read at each computation.
 */
package org.fenvalio;

import java.util.ArrayList;
import java.util.List;

public class DynamicStringBuilder implements Appendable {

    private final List<Object> parts = new ArrayList<Object>();

    public DynamicStringBuilder append(ReadableValue<?> readableStringValue) {
        parts.add(readableStringValue);
        return this;
    }

    /**
     * Records the value returned by Values.convert as a ReadableValue part.
     */
    public <S extends Object, T extends Object> DynamicStringBuilder append(ReadableValue<S> readable, Converter<S,T> converter) {
        append(Values.convert(readable, converter));
        return this;
    }

    public DynamicStringBuilder append(boolean b) {
        return append(String.valueOf(b));
    }

    @Override public DynamicStringBuilder append(char c) {
        return append(String.valueOf(c));
    }

    public DynamicStringBuilder append(char[] str) {
        return append(String.valueOf(str));
    }

    public DynamicStringBuilder append(char[] str, int offset, int len) {
        return append(String.valueOf(str, offset, len));
    }

    /**
     * Stores the reference itself, so a mutable sequence such as a StringBuilder is read again at
     * each computation; the overload with bounds copies a subsequence at append time instead.
     */
    @Override public DynamicStringBuilder append(CharSequence csq) {
        parts.add(csq == null ? "null" : csq);
        return this;
    }

    @Override public DynamicStringBuilder append(CharSequence csq, int start, int end) {
        return append((csq == null ? "null" : csq).subSequence(start, end));
    }

    public DynamicStringBuilder append(double d) {
        return append(String.valueOf(d));
    }

    public DynamicStringBuilder append(float f) {
        return append(String.valueOf(f));
    }

    public DynamicStringBuilder append(int i) {
        return append(String.valueOf(i));
    }

    public DynamicStringBuilder append(long l) {
        return append(String.valueOf(l));
    }

    /**
     * An argument typed as Object at the call site is turned into a string once here, even if it
     * is a ReadableValue, so it will not follow later changes.
     */
    public DynamicStringBuilder append(Object obj) {
        return append(String.valueOf(obj));
    }


    public ReadableValue<String> build() {
        // Copies the parts, so later appends to this builder do not change strings already built.
        return new DynamicString(new ArrayList<Object>(parts));
    }



    private static class DynamicString extends CachedReadableValue<String,String> {
        private final List<Object> parts;

        private DynamicString(List<Object> parts) {
            this.parts = parts;
            for (Object part : parts) {
                // Registers this string as a weak listener on each live part, so changes to those
                // parts are delivered to it.
                if (part instanceof ReadableValue) {
                    ((ReadableValue) part).addWeakValueListener(this);
                }
            }
        }

        @Override protected String computeContent() {
            StringBuilder sb = new StringBuilder();
            // Parts are joined in append order; a live value with null content contributes the
            // text null.
            for (Object part : parts) {
                if (part instanceof CharSequence)
                    sb.append((CharSequence)part);
                else if (part instanceof ReadableValue)
                    sb.append(String.valueOf(((ReadableValue<?>) part).get()));
            }
            return sb.toString();
        }

        @Override protected String getOldValue(ValueEvent<String> event) {
            // Uses the previously cached string as the old content, since the event describes one
            // part rather than the whole string.
            return cache;
        }
    }
}
