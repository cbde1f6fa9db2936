/*
 * Checks the factory methods in Converters. Each string converter parses, formats and round-trips
 * its type, and passes null through as null. Malformed strings raise the listed exceptions. The
 * remaining tests cover locale parts, colour hex text, image loading, class-loader lookup,
 * chaining, reversal, identity and negation.
 */
package org.fenvalio;

import static org.fenvalio.Converters.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.Test;

public class ConvertersTest {

    /**
     * Raw types let one helper take converters of any type pair. It checks the parse converter,
     * the format converter and both directions of the two-way converter against the same text and
     * value. It also checks that null comes back unchanged from each of them.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void assertConverts(Converter parse, Converter format, BiDiConverter both, String text, Object value) {
        assertEquals(value, parse.sourceToTarget(text));
        assertEquals(text, format.sourceToTarget(value));
        assertEquals(value, both.sourceToTarget(text));
        assertEquals(text, both.targetToSource(value));
        assertNull(parse.sourceToTarget(null));
        assertNull(format.sourceToTarget(null));
        assertNull(both.sourceToTarget(null));
        assertNull(both.targetToSource(null));
    }

    @Test
    public void stringConvertersWorkBothWays() {
        // An absolute path is used as the text, so the expected File and the formatted text name
        // the same path.
        String path = new File("x").getAbsolutePath();
        assertConverts(converterStringToBoolean(), converterBooleanToString(), biDiConverterStringBoolean(), "true", true);
        assertConverts(converterStringToCharset(), converterCharsetToString(), biDiConverterStringCharset(), "UTF-8", StandardCharsets.UTF_8);
        assertConverts(converterStringToDouble(), converterDoubleToString(), biDiConverterStringDouble(), "1.5", 1.5);
        assertConverts(converterStringToEnum(TimeUnit.class), converterEnumToString(), biDiConverterStringEnum(TimeUnit.class), "SECONDS", TimeUnit.SECONDS);
        assertConverts(converterStringToFile(), converterFileToString(), biDiConverterStringFile(), path, new File(path));
        assertConverts(converterStringToFloat(), converterFloatToString(), biDiConverterStringFloat(), "2.5", 2.5f);
        assertConverts(converterStringToInteger(), converterIntegerToString(), biDiConverterStringInteger(), "42", 42);
        assertConverts(converterStringToLevel(), converterLevelToString(), biDiConverterStringLevel(), "INFO", Level.INFO);
        assertConverts(converterStringToLocale(), converterLocaleToString(), biDiConverterStringLocale(), "en_US", Locale.US);
        assertConverts(converterStringToLong(), converterLongToString(), biDiConverterStringLong(), "12345678901", 12345678901L);
    }

    @Test
    public void badStringsFail() {
        // Parsing is strict: "TRUE" in capitals is rejected, enum and level names must match
        // exactly, a leading space stops integer parsing and "1.0" is not a long.
        assertThrows(IllegalArgumentException.class, () -> converterStringToBoolean().sourceToTarget("TRUE"));
        assertThrows(UnsupportedCharsetException.class, () -> converterStringToCharset().sourceToTarget("nosuchcharset"));
        assertThrows(NumberFormatException.class, () -> converterStringToDouble().sourceToTarget("x"));
        assertThrows(IllegalArgumentException.class, () -> biDiConverterStringEnum(TimeUnit.class).sourceToTarget("seconds"));
        assertThrows(NumberFormatException.class, () -> converterStringToFloat().sourceToTarget("x"));
        assertThrows(NumberFormatException.class, () -> converterStringToInteger().sourceToTarget(" 1"));
        assertThrows(IllegalArgumentException.class, () -> converterStringToLevel().sourceToTarget("LOUD"));
        assertThrows(IllegalArgumentException.class, () -> converterStringToLocale().sourceToTarget(" "));
        assertThrows(NumberFormatException.class, () -> converterStringToLong().sourceToTarget("1.0"));
    }

    @Test
    public void localeTakesOneToThreeParts() {
        assertEquals(new Locale("en"), converterStringToLocale().sourceToTarget("en"));
        // Parts are split on underscores and trimmed, so " en _ US _x" gives language en, country
        // US and variant x.
        assertEquals(new Locale("en", "US", "x"), converterStringToLocale().sourceToTarget(" en _ US _x"));
        // A fourth part is rejected, as is a blank string.
        assertThrows(IllegalArgumentException.class, () -> converterStringToLocale().sourceToTarget("a_b_c_d"));
    }

    @Test
    public void colorBecomesHexWithoutAlpha() {
        // The colour is written as "#" followed by two lowercase hex digits each for red, green
        // and blue: 255, 0, 16 gives ff, 00, 10.
        assertEquals("#ff0010", converterColorToHexString().sourceToTarget(new Color(255, 0, 16)));
        // Alpha is dropped, so a fully transparent black still gives #000000.
        assertEquals("#000000", converterColorToHexString().sourceToTarget(new Color(0, 0, 0, 0)));
    }

    @Test
    public void urlBecomesImageIcon() throws Exception {
        // A 3 by 2 PNG is written to a temporary file; the icon's size, read back through the
        // file's URL, shows that the image was really loaded.
        File file = File.createTempFile("icon", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file);
        ImageIcon icon = converterUrlToImageIcon().sourceToTarget(file.toURI().toURL());
        assertEquals(3, icon.getIconWidth());
        assertEquals(2, icon.getIconHeight());
    }

    @Test
    public void classLoaderResourceBecomesUrlOrNull() {
        Converter<String, java.net.URL> converter = converterClassLoaderResourceToURL(getClass().getClassLoader());
        // The compiled Converters class is found as a resource on the test class path; a missing
        // name gives null rather than an exception.
        assertNotNull(converter.sourceToTarget("org/fenvalio/Converters.class"));
        assertNull(converter.sourceToTarget("no/such/resource"));
    }

    @Test
    public void chainsRunInOrder() {
        // The chain runs left to right: "007" parses to 7, formats to "7" and parses back to 7, so
        // the leading zeros are lost.
        Converter<String, Integer> oneWay = chain(converterStringToInteger()).chain(converterIntegerToString()).chain(converterStringToInteger());
        assertEquals(Integer.valueOf(7), oneWay.sourceToTarget("007"));
        // Forward, the two-way chain applies string-to-boolean and then negation; backward it runs
        // in reverse order, so false becomes true and then "true".
        BiDiConverter<String, Boolean> twoWay = chain(biDiConverterStringBoolean(), biDiConverterNot());
        assertEquals(false, twoWay.sourceToTarget("true"));
        assertEquals("true", twoWay.targetToSource(false));
    }

    @Test
    public void reverseIdentityAndNot() {
        // reverse swaps the two directions, turning the string-to-integer converter into an
        // integer-to-string one.
        BiDiConverter<Integer, String> reversed = reverse(biDiConverterStringInteger());
        assertEquals("7", reversed.sourceToTarget(7));
        assertEquals(Integer.valueOf(7), reversed.targetToSource("7"));
        Object o = new Object();
        // Identity hands back the same instance in both directions, which is why assertSame is
        // used rather than equality.
        assertSame(o, biDiConverterIdentity().sourceToTarget(o));
        assertSame(o, biDiConverterIdentity().targetToSource(o));
        assertEquals(false, biDiConverterNot().sourceToTarget(true));
        assertEquals(true, biDiConverterNot().targetToSource(false));
        // Negation leaves null as null in both directions.
        assertNull(biDiConverterNot().sourceToTarget(null));
        assertNull(biDiConverterNot().targetToSource(null));
    }
}
