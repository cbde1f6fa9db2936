/*
 * Tests the static helpers in Values and the DynamicStringBuilder. It covers constants that ignore
 * set, null checks, and formatted and built strings that recompute when their inputs change. It
 * also covers one-way and two-way conversion with a logged fallback when parsing fails, boolean
 * inversion, and values computed lazily. A shared recorder logs each event as "old>new" in events.
 */
package org.fenvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class ValuesTest {

    private final List<String> events = new ArrayList<String>();
    private final ValueListener<Object> recorder = new ValueListener<Object>() {
        public void contentChanged(ValueEvent<Object> event) {
            events.add(event.oldContent() + ">" + event.newContent());
        }
    };

    @Test
    public void constantAndNullValueKeepTheirContent() {
        Value<String> constant = Values.constant("a");
        // A set on a constant is ignored rather than rejected.
        constant.set("b");
        assertEquals("a", constant.get());
        assertTrue(Values.<String>nullValue().isNull());
    }

    @Test
    public void ensureContentThrowsOnlyOnNull() {
        Values.ensureContent(Values.constant("a"));
        // ensureContent passes when content is present and throws IllegalArgumentException when it
        // is null.
        assertThrows(IllegalArgumentException.class, () -> Values.ensureContent(Values.nullValue()));
    }

    @Test
    public void formattedMessageFollowsPatternAndArguments() {
        GenericValue<String> pattern = new GenericValue<String>("{0} of {1}");
        GenericValue<Integer> count = new GenericValue<Integer>(3);
        // Arguments may be values or plain objects: count is followed for changes while 10 stays
        // fixed, so "{0} of {1}" first gives "3 of 10".
        ReadableValue<String> message = Values.formattedMessage(pattern, count, 10);
        message.addValueListener(recorder);
        count.set(4);
        pattern.set("{0}/{1}");
        // A change to an argument, or to the pattern, fires one event carrying the re-formatted
        // text.
        assertEquals(List.of("3 of 10>4 of 10", "4 of 10>4/10"), events);
    }

    @Test
    public void weakFormattedMessageFollowsPatternAndArguments() {
        GenericValue<String> pattern = new GenericValue<String>("{0}!");
        GenericValue<String> name = new GenericValue<String>("a");
        // The weak variant is checked through get after each change, since it must follow both the
        // argument and the pattern.
        ReadableValue<String> message = Values.weakFormattedMessage(pattern, name);
        name.set("b");
        assertEquals("b!", message.get());
        pattern.set("{0}?");
        assertEquals("b?", message.get());
    }

    @Test
    public void readableConversionFollowsTheSource() {
        GenericValue<String> source = new GenericValue<String>("1");
        // The cast selects the ReadableValue overload of convert, which takes a one-way Converter.
        ReadableValue<Integer> converted = Values.convert((ReadableValue<String>) source, Converters.converterStringToInteger());
        converted.addValueListener(recorder);
        source.set("2");
        assertEquals(Integer.valueOf(2), converted.get());
        assertEquals(List.of("1>2"), events);
    }

    @Test
    public void twoWayConversionWritesToTheSource() {
        GenericValue<String> source = new GenericValue<String>("1");
        Value<Integer> converted = Values.convert(source, Converters.biDiConverterStringInteger());
        converted.addValueListener(recorder);
        // Setting 5 on the converted value formats it into "5" in the source, and the listener
        // sees the change as 1>5.
        converted.set(5);
        assertEquals("5", source.get());
        assertEquals(List.of("1>5"), events);
    }

    @Test
    public void failedConversionLogsAndReturnsTheConvertedDefault() {
        // "x" cannot be parsed, so the converted value falls back to the source's default "7",
        // which converts to 7.
        GenericValue<String> source = new GenericValue<String>("x") {
            @Override public ReadableValue<String> defaultValue() {
                return Values.constant("7");
            }
        };
        final List<LogRecord> records = new ArrayList<LogRecord>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { records.add(record); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // The handler goes on the logger named after Values' nested ConvertedValue class, where
        // the failed parse is logged. Parent handlers are turned off so that the warning stays out
        // of the console.
        Logger logger = Logger.getLogger("org.fenvalio.Values$ConvertedValue");
        logger.addHandler(handler);
        logger.setUseParentHandlers(false);
        try {
            assertEquals(Integer.valueOf(7), Values.convert(source, Converters.biDiConverterStringInteger()).get());
        } finally {
            logger.removeHandler(handler);
            logger.setUseParentHandlers(true);
        }
        // Exactly one warning is expected, carrying the NumberFormatException from parsing "x".
        assertEquals(1, records.size());
        assertEquals(Level.WARNING, records.get(0).getLevel());
        assertTrue(records.get(0).getThrown() instanceof NumberFormatException);
    }

    @Test
    public void invertNegatesBothWaysAndKeepsNull() {
        GenericValue<Boolean> source = new GenericValue<Boolean>(true);
        Value<Boolean> inverted = Values.invert(source);
        assertEquals(false, inverted.get());
        // Setting the inverted value writes the negation into the source.
        inverted.set(true);
        assertEquals(false, source.get());
        source.set(null);
        // Null stays null rather than being negated.
        assertEquals(null, inverted.get());
    }

    @Test
    public void lazyValueComputesOnceOnFirstGet() {
        final AtomicInteger calls = new AtomicInteger();
        ReadableValue<String> lazy = Values.lazyValue(() -> "computed " + calls.incrementAndGet());
        // The callable has not run yet; it runs on the first get, and the second get returns the
        // cached "computed 1".
        assertEquals(0, calls.get());
        assertEquals("computed 1", lazy.get());
        assertEquals("computed 1", lazy.get());
    }

    @Test
    public void lazyValueWrapsTheCallablesFailure() {
        final Exception failure = new Exception("failed");
        ReadableValue<String> lazy = Values.lazyValue(new Callable<String>() {
            public String call() throws Exception {
                throw failure;
            }
        });
        // The checked exception is wrapped in an IllegalStateException whose cause is the
        // original. get fails again on the next call, and a null callable is refused when the
        // value is created.
        assertSame(failure, assertThrows(IllegalStateException.class, lazy::get).getCause());
        assertThrows(IllegalStateException.class, lazy::get);
        assertThrows(NullPointerException.class, () -> Values.lazyValue(null));
    }

    @Test
    public void dynamicStringFollowsItsValueParts() {
        GenericValue<String> name = new GenericValue<String>("a");
        GenericValue<Integer> count = new GenericValue<Integer>(1);
        // Text parts are fixed and value parts are followed; the char array with offset 0 and
        // length 1 adds only '!'.
        ReadableValue<String> text = new DynamicStringBuilder()
                .append("name=").append(name).append(',').append(count, Converters.converterIntegerToString())
                .append(new char[] {'!', '?'}, 0, 1).build();
        assertEquals("name=a,1!", text.get());
        text.addValueListener(recorder);
        name.set("b");
        count.set(2);
        // Each change of an input fires one event carrying the whole rebuilt string.
        assertEquals(List.of("name=a,1!>name=b,1!", "name=b,1!>name=b,2!"), events);
    }
}
