/*
 * Provides shared converters between strings and common types such as booleans, numbers, charsets,
 * files, enums, log levels and locales, and builders that compose converters. Most one-way
 * converters extend NullSafeConverter, which maps null to null and passes only non-null input to
 * the subclass method. Most two-way converters pair a one-way converter with its inverse in
 * BiDiConverterImpl, reusing the same singletons. Chain, BiDiChain and Reverse wrap existing
 * converters to run them in sequence or swap their directions. No member holds mutable state, so
 * each accessor can hand out one shared instance.
 */
package org.fenvalio;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.ImageIcon;

public class Converters {
    /**
     * Throws if called, so the class cannot be instantiated even from inside; every member is
     * static.
     */
    private Converters() { throw new AssertionError("should not be instantiated");}

    /**
     * Quotes a value for error messages so null stays distinguishable from the text null: null
     * gives null, abc gives 'abc'.
     */
    private static String valueString(String value) {
        return value == null ? "null" : "'" + value + "'";
    }

    /**
     * Template that maps a null source to a null target without calling the subclass, so
     * implementations never need to test for null.
     */
    public static abstract class NullSafeConverter<S,T> implements Converter<S, T> {
        @Override public T sourceToTarget(S s) {
            return s == null ? null : neverNullSourceToTarget(s);
        }

        protected abstract T neverNullSourceToTarget(S s);
    }

    /**
     * Applies the same null-to-null rule in the reverse direction; subclasses implement both
     * neverNull methods.
     */
    public static abstract class NullSafeBiDiConverter<S,T> extends NullSafeConverter<S, T> implements BiDiConverter<S, T> {
        @Override public S targetToSource(T t) {
            return t == null ? null : neverNullTargetToSource(t);
        }

        protected abstract S neverNullTargetToSource(T t);
    }

    private static final Converter<String, Boolean> STRING_BOOLEAN = new NullSafeConverter<String, Boolean>() {
        @Override
        public Boolean neverNullSourceToTarget(String s) {
            // Only the exact lowercase strings true and false are accepted; TRUE, ' true' or 1
            // throw IllegalArgumentException, where Boolean.parseBoolean would quietly return
            // false.
            if ("true".equals(s)) return true;
            if ("false".equals(s)) return false;
            throw new IllegalArgumentException("Illegal boolean string: value must be 'false' or 'true', was: " + valueString(s));
        }
    };

    public static Converter<String, Boolean> converterStringToBoolean() {
        return STRING_BOOLEAN;
    }

    private static final Converter<Boolean, String> BOOLEAN_STRING = new NullSafeConverter<Boolean, String>() {
        @Override
        protected String neverNullSourceToTarget(Boolean b) {
            return b.toString();
        }
    };

    public static Converter<Boolean, String> converterBooleanToString() {
        return BOOLEAN_STRING;
    }

    private static final Converter<String, Charset> STRING_CHARSET = new NullSafeConverter<String, Charset>() {
        @Override protected Charset neverNullSourceToTarget(String s) {
            // Charset.forName throws for unknown or illegal names, and it resolves aliases.
            // CHARSET_STRING writes the canonical name, so a round trip can change the text, for
            // example utf8 comes back as UTF-8.
            return Charset.forName(s);
        }
    };
    public static Converter<String, Charset> converterStringToCharset() {
        return STRING_CHARSET;
    }

    private static final Converter<Charset, String> CHARSET_STRING = new NullSafeConverter<Charset, String>() {
        @Override protected String neverNullSourceToTarget(Charset s) {
            return s.name();
        }
    };
    public static Converter<Charset, String> converterCharsetToString() {
        return CHARSET_STRING;
    }

    private static final Converter<Color, String> COLOR_HEX_STRING = new NullSafeConverter<Color, String>() {
        @Override protected String neverNullSourceToTarget(Color color) {
            // getRGB packs alpha into the top byte; masking with 0xFFFFFF drops it and %06x pads
            // to six lowercase hex digits, so Color(255, 0, 16) gives #ff0010 and fully
            // transparent black gives #000000.
            return String.format("#%06x", color.getRGB() & 0xFFFFFF);
        }
    };

    public static Converter<Color, String> converterColorToHexString() {
        return COLOR_HEX_STRING;
    }

    private static final Converter<String, Double> STRING_DOUBLE = new NullSafeConverter<String, Double>() {
        @Override
        public Double neverNullSourceToTarget(String s) {
            // parseDouble ignores surrounding whitespace and throws NumberFormatException on bad
            // text; the inverse uses Double.toString, so 1 comes back as 1.0.
            return Double.parseDouble(s);
        }
    };

    public static Converter<String, Double> converterStringToDouble() {
        return STRING_DOUBLE;
    }

    private static final Converter<Double, String> DOUBLE_STRING = new NullSafeConverter<Double, String>() {
        @Override
        public String neverNullSourceToTarget(Double aDouble) {
            return aDouble.toString();
        }
    };

    public static Converter<Double, String> converterDoubleToString() {
        return DOUBLE_STRING;
    }


    /**
     * Creates a new converter on each call, capturing the enum class; Enum.valueOf needs the exact
     * constant name, case included, and throws IllegalArgumentException otherwise.
     */
    public static <T extends Enum<T>> Converter<String, T> converterStringToEnum(final Class<T> enumClassToConvert) {
        return new NullSafeConverter<String, T>() {
            @Override
            public T neverNullSourceToTarget(String s) {
                return Enum.valueOf(enumClassToConvert, s);
            }
        };
    }

    private static final Converter<Enum<?>, String> ENUM_STRING = new NullSafeConverter<Enum<?>, String>() {
        @Override
        public String neverNullSourceToTarget(Enum<?> t) {
            // Uses name() rather than toString(), so the output is what Enum.valueOf accepts even
            // when an enum overrides toString.
            return t.name();
        }
    };

    public static Converter<Enum<?>, String> converterEnumToString() {
        return ENUM_STRING;
    }


    private static final Converter<String, File> STRING_FILE = new NullSafeConverter<String, File>() {
        @Override
        public File neverNullSourceToTarget(String s) {
            return new File(s);
        }
    };

    public static Converter<String, File> converterStringToFile() {
        return STRING_FILE;
    }

    private static final Converter<File, String> FILE_STRING = new NullSafeConverter<File, String>() {
        @Override
        public String neverNullSourceToTarget(File file) {
            // Writes the absolute path, so a relative name read by STRING_FILE comes back resolved
            // against the working directory: x read while in /tmp is written as /tmp/x.
            return file.getAbsolutePath();
        }
    };

    public static Converter<File, String> converterFileToString(){
        return FILE_STRING;
    }

    private static final Converter<String, Float> STRING_FLOAT = new NullSafeConverter<String, Float>() {
        @Override
        public Float neverNullSourceToTarget(String s) {
            return Float.parseFloat(s);
        }
    };

    public static Converter<String, Float> converterStringToFloat(){
        return STRING_FLOAT;
    }

    private static final Converter<Float, String> FLOAT_STRING = new NullSafeConverter<Float, String>() {
        @Override public String neverNullSourceToTarget(Float aFloat) {
            return aFloat.toString();
        }
    };

    public static Converter<Float, String> converterFloatToString() {
        return FLOAT_STRING;
    }

    private static final Converter<URL, ImageIcon> URL_IMAGE_ICON = new NullSafeConverter<URL, ImageIcon>() {
        @Override
        public ImageIcon neverNullSourceToTarget(URL url) {
            return new ImageIcon(url);
        }
    };

    public static Converter<URL, ImageIcon> converterUrlToImageIcon() {
        return URL_IMAGE_ICON;
    }

    private static final Converter<String, Integer> STRING_INTEGER = new NullSafeConverter<String, Integer>() {
        @Override public Integer neverNullSourceToTarget(String string) {
            // Radix 10 reads leading zeros as decimal, so 010 is ten; unlike parseDouble,
            // surrounding spaces cause NumberFormatException.
            return Integer.parseInt(string, 10);
        }
    };
    public static Converter<String, Integer> converterStringToInteger() {
        return STRING_INTEGER;
    }

    private static final Converter<Integer, String> INTEGER_STRING = new NullSafeConverter<Integer, String>() {
        @Override public String neverNullSourceToTarget(Integer integer) {
            return integer.toString();
        }
    };
    public static Converter<Integer, String> converterIntegerToString() {
        return INTEGER_STRING;
    }



    private static final Converter<String, Level> STRING_LEVEL = new NullSafeConverter<String, Level>() {
        @Override public Level neverNullSourceToTarget(String s) {
            // Level.parse accepts a name such as INFO or an integer such as 800 and throws
            // IllegalArgumentException otherwise; LEVEL_STRING writes getName(), so 800 comes back
            // as INFO.
            return Level.parse(s);
        }
    };

    public static Converter<String, Level> converterStringToLevel() {
        return STRING_LEVEL;
    }

    private static final Converter<Level, String> LEVEL_STRING = new NullSafeConverter<Level, String>() {
        @Override public String neverNullSourceToTarget(Level t) {
            return t.getName();
        }
    };

    public static Converter<Level, String> converterLevelToString() {
        return LEVEL_STRING;
    }

    private static final Converter<String, Locale> STRING_LOCALE = new NullSafeConverter<String, Locale>() {
        @Override public Locale neverNullSourceToTarget(String s) {
            // Splits on underscores and trims each part, then picks the constructor by part count:
            // en gives a language only, en_US adds a country, en_US_x adds a variant. An empty or
            // blank string yields no parts and, like four or more parts, reaches the exception.
            List<String> parts = Utilities.splitTrimmed(s, '_');
            final int count = parts.size();
            if (count == 1) return new Locale(parts.get(0));
            if (count == 2) return new Locale(parts.get(0), parts.get(1));
            if (count == 3) return new Locale(parts.get(0), parts.get(1), parts.get(2));
            throw new IllegalArgumentException("'" + s + "' is not a legal Locale string");
        }
    };

    public static Converter<String, Locale> converterStringToLocale() {
        return STRING_LOCALE;
    }

    private static final Converter<Locale, String> LOCALE_STRING = new NullSafeConverter<Locale, String>() {
        @Override public String neverNullSourceToTarget(Locale locale) {
            // Locale.toString joins the parts that are present with underscores, the form
            // STRING_LOCALE parses, so en_US round-trips.
            return locale.toString();
        }
    };

    public static Converter<Locale, String> converterLocaleToString() {
        return LOCALE_STRING;
    }

    private static final Converter<String, Long> STRING_LONG = new NullSafeConverter<String, Long>() {
        @Override public Long neverNullSourceToTarget(String string) {
            return Long.parseLong(string, 10);
        }
    };
    public static Converter<String, Long> converterStringToLong() {
        return STRING_LONG;
    }

    private static final Converter<Long, String> LONG_STRING = new NullSafeConverter<Long, String>() {
        @Override public String neverNullSourceToTarget(Long aLong) {
            return aLong.toString();
        }
    };
    public static Converter<Long, String> converterLongToString() {
        return LONG_STRING;
    }


    public static Converter<String, URL> converterClassLoaderResourceToURL(final ClassLoader classLoader) {
        return new NullSafeConverter<String, URL>() {
            @Override public URL neverNullSourceToTarget(String string) {
                // getResource returns null for a name it cannot find, so a missing resource yields
                // null rather than an exception.
                return classLoader.getResource(string);
            }
        };
    }

    /**
     * Holds the first converter of a fluent chain; a Link is not itself a Converter, so at least
     * two steps must be chained before the result can convert.
     */
    public static class Link<S,I> {
      private final Converter<S, I> first;

      private Link(Converter<S, I> first) {
        this.first = first;
      }

      public <T> Chain<S, I, T> chain(Converter<I, T> second) {
        return new Chain<S, I, T>(this.first, second);
      }
    }

    public static class Chain<S, I, T> implements Converter<S, T> {
      private final Converter<S, I> first;
      private final Converter<I, T> second;

      private Chain(Converter<S, I> first, Converter<I, T> second) {this.first = first;this.second = second;}

      /**
       * Passes the intermediate on even when it is null; whether the second step accepts null
       * depends on that converter, and the null-safe ones above return null.
       */
      @Override public T sourceToTarget(S s) {
        I intermediate = first.sourceToTarget(s);
        return second.sourceToTarget(intermediate);
      }

      /**
       * Nests this chain as the first step, so chain(a).chain(b).chain(c) runs a, then b, then c,
       * each output feeding the next.
       */
      public <NT> Chain<S, T, NT> chain(Converter<T, NT> second) {
        return new Chain<S, T, NT>(this, second);
      }
    }


    /**
     * Entry point of the fluent builder:
     * chain(converterStringToInteger()).chain(converterIntegerToString()) reads 007 as 7 and
     * yields the string 7.
     */
    public static <S,I> Link<S,I> chain(Converter<S, I> firstConverter) {
      return new Link<S, I>(firstConverter);
    }


    /**
     * Two-step converter whose type parameters keep the exact converter types, so a subclass can
     * call the reverse methods on its fields.
     */
    private static class Chainx<S, I, T, FI extends Converter<S, I>, SE extends Converter<I, T>> implements Converter<S, T> {

      protected final FI first;
      protected final SE second;

      private Chainx(FI first, SE second) {this.first = first;this.second = second;}

      @Override public T sourceToTarget(S s) {
        final I intermediate = first.sourceToTarget(s);
        return second.sourceToTarget(intermediate);
      }
    }

    private static class BiDiChain<S,I,T, FI extends BiDiConverter<S, I>, SE extends BiDiConverter<I,T>> extends Chainx<S,I,T,FI,SE> implements BiDiConverter<S,T> {

      private BiDiChain(FI first, SE second) {
        super(first, second);
      }

      /**
       * Runs the steps in the opposite order, the second converter's inverse first and then the
       * first's, mirroring sourceToTarget.
       */
      @Override public S targetToSource(T t) {
        final I intermediate = second.targetToSource(t);
        return first.targetToSource(intermediate);
      }
    }




    /**
     * Forward conversion runs first and then second; backward conversion runs second's inverse and
     * then first's.
     */
    public static <S,I,T> BiDiConverter<S,T> chain(BiDiConverter<S, I> first, BiDiConverter<I, T> second) {
      return new BiDiChain<S, I, T, BiDiConverter<S, I>, BiDiConverter<I, T>>(first, second);
    }

    /**
     * Pairs two one-way converters into a two-way one; both must be non-null, which is checked at
     * construction so a bad pair fails at once rather than on first use.
     */
    private static class BiDiConverterImpl<S,T> implements BiDiConverter<S,T> {
        protected final Converter<S,T> converter;
        protected final Converter<T,S> inverter;

        private BiDiConverterImpl(Converter<S, T> converter, Converter<T, S> inverter) {
            if (converter == null || inverter == null) throw new NullPointerException();
            this.converter = converter;
            this.inverter = inverter;
        }

        /**
         * Null passes straight through in either direction without calling the wrapped converters.
         */
        @Override public S targetToSource(T t) {
            return t == null ? null: tToS(t);
        }

        @Override public T sourceToTarget(S s) {
            return s == null ? null : sToT(s);
        }

        public T sToT(S s) {
            return converter.sourceToTarget(s);
        }

        public S tToS(T t) {
            return inverter.sourceToTarget(t);
        }
    }

    /**
     * These instances wrap the one-way singletons above. Static fields initialize in textual
     * order, so each must stay below the fields it wraps, or it would receive null and the
     * constructor would throw during class initialization.
     */
    private static final BiDiConverter<String, Boolean> STRING_BOOLEAN_BI_CONVERTER = new BiDiConverterImpl<String, Boolean>(STRING_BOOLEAN, BOOLEAN_STRING);

    public static BiDiConverter<String, Boolean> biDiConverterStringBoolean() {
        return STRING_BOOLEAN_BI_CONVERTER;
    }

    private static final BiDiConverter<String, Charset> STRING_CHARSET_BI_DI_CONVERTER = new BiDiConverterImpl<String, Charset>(STRING_CHARSET, CHARSET_STRING);
    public static BiDiConverter<String, Charset> biDiConverterStringCharset() {
        return STRING_CHARSET_BI_DI_CONVERTER;
    }

    private static final BiDiConverter<String, Double> STRING_DOUBLE_BI_CONVERTER = new BiDiConverterImpl<String, Double>(STRING_DOUBLE, DOUBLE_STRING);

    public static BiDiConverter<String, Double> biDiConverterStringDouble() {
        return STRING_DOUBLE_BI_CONVERTER;
    }

    /**
     * Two-way enum converter bound to one enum class; null maps to null both ways, and reading
     * needs the exact constant name.
     */
    private static class StringEnumBiDiConverter<T extends Enum<T>> implements BiDiConverter<String, T> {

        private final Class<T> enumClassToConvert;

        public StringEnumBiDiConverter(Class<T> enumClassToConvert) {
            this.enumClassToConvert = enumClassToConvert;
        }


        @Override public T sourceToTarget(String s) {
            return s == null ? null : Enum.valueOf(enumClassToConvert, s);
        }

        @Override public String targetToSource(T t) {
            return t == null ? null : t.name();
        }
    }

    public static<T extends Enum<T>> BiDiConverter<String,T> biDiConverterStringEnum(Class<T> enumClass) {
        // Returns a new instance on each call because each one is bound to its enum class.
        return new StringEnumBiDiConverter<T>(enumClass);
    }

    private static final BiDiConverter<String, File> STRING_FILE_BI_CONVERTER = new BiDiConverterImpl<String, File>(STRING_FILE, FILE_STRING);
    public static BiDiConverter<String, File>biDiConverterStringFile() {
        return STRING_FILE_BI_CONVERTER;
    }

    private static final BiDiConverter<String, Float> STRING_FLOAT_BI_CONVERTER = new BiDiConverterImpl<String, Float>(STRING_FLOAT, FLOAT_STRING);

    public static BiDiConverter<String, Float> biDiConverterStringFloat() {
        return STRING_FLOAT_BI_CONVERTER;
    }

    private static final BiDiConverter<String, Integer> STRING_INTEGER_BI_CONVERTER = new BiDiConverterImpl<String, Integer>(STRING_INTEGER, INTEGER_STRING);
    public static BiDiConverter<String, Integer> biDiConverterStringInteger() {
        return STRING_INTEGER_BI_CONVERTER;
    }

    private static final BiDiConverter<String, Level> STRING_LEVEL_BI_CONVERTER = new BiDiConverterImpl<String, Level>(STRING_LEVEL, LEVEL_STRING);

    public static BiDiConverter<String, Level> biDiConverterStringLevel() {
        return STRING_LEVEL_BI_CONVERTER;
    }

    private static final BiDiConverter<String, Locale> STRING_LOCALE_BI_CONVERTER = new BiDiConverterImpl<String, Locale>(STRING_LOCALE, LOCALE_STRING);

    public static BiDiConverter<String, Locale> biDiConverterStringLocale() {
        return STRING_LOCALE_BI_CONVERTER;
    }

    private static final BiDiConverter<String, Long> STRING_LONG_BI_CONVERTER = new BiDiConverterImpl<String, Long>(STRING_LONG, LONG_STRING);

    public static BiDiConverter<String, Long> biDiConverterStringLong() {
        return STRING_LONG_BI_CONVERTER;
    }

    private static final BiDiConverter<Boolean, Boolean> NOT_BI_CONVERTER = new BiDiConverter<Boolean, Boolean>() {
        @Override
        public Boolean sourceToTarget(Boolean aBoolean) {
            // Negates its input and is its own inverse, so both directions do the same thing: true
            // gives false, false gives true, and null stays null.
            return aBoolean == null ? null : aBoolean ? Boolean.FALSE : Boolean.TRUE;
        }

        @Override
        public Boolean targetToSource(Boolean aBoolean) {
            return sourceToTarget(aBoolean);
        }
    };

    public static BiDiConverter<Boolean, Boolean> biDiConverterNot() {
        return NOT_BI_CONVERTER;
    }


    /**
     * Swaps the directions of a wrapped converter, so reverse(biDiConverterStringInteger())
     * formats an Integer going forward and parses the string going back.
     */
    private static class Reverse<T, S> implements BiDiConverter<T, S> {
        private final BiDiConverter<S, T> toReverse;

        private Reverse(BiDiConverter<S, T> toReverse) {
            this.toReverse =  toReverse;
        }

        @Override
        public T targetToSource(S s) {
            return toReverse.sourceToTarget(s);
        }

        @Override
        public S sourceToTarget(T t) {
            return toReverse.targetToSource(t);
        }
    }

    public static <S,T> BiDiConverter<T,S> reverse(final BiDiConverter<S, T> toReverse) {
        return new Reverse<T, S>(toReverse);
    }

    @SuppressWarnings("unchecked")
    //Avoid allocation of one instance for each call, just use the same one.
    private static final BiDiConverter IDENTITY_CONVERTER = new BiDiConverter() {
        @Override
        public Object targetToSource(Object o) {
            return o;
        }

        @Override
        public Object sourceToTarget(Object o) {
            return o;
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> BiDiConverter<T, T> biDiConverterIdentity() {
        // One raw instance serves every type; because each method returns its argument unchanged,
        // the cast never lets a value of another type through.
        return (BiDiConverter<T, T>) IDENTITY_CONVERTER;
    }


    /**
     * Declared after IDENTITY_CONVERTER, so it receives that same initialized instance rather than
     * null or a new object.
     */
    private static final BiDiConverter<String, String> STRING_IDENTITY = biDiConverterIdentity();
}
