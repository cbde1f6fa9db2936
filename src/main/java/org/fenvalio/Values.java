/*
 * Static factories for Value and ReadableValue objects: fixed constants, a shared null value,
 * message text that re-formats itself when its sources change, one-way and two-way converted
 * views, a boolean inverter and a value computed only on its first read. The formatted message
 * registers itself as a listener on its pattern and on each ReadableValue argument, then fires a
 * value event carrying the old and new text. Conversion delegates to the abstract converted base
 * classes together with the given converter.
 */
package org.fenvalio;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.fenvalio.logging.LoggerManager;

public final class Values {

    private Values() {
        // Throwing here means even reflective construction fails, so the class stays a holder of
        // static methods.
        throw new AssertionError("should not be instantiated");
    }

    /**
     * One instance holding null is shared by every nullValue call; the unchecked cast never yields
     * a wrongly typed read because get always returns null.
     */
    private static final Value<?> NULL_VALUE = constant(null);

    @SuppressWarnings("unchecked")
    public static <T> Value<T> nullValue() {
        return (Value<T>) NULL_VALUE;
    }

    /**
     * The setContent override ignores its argument, so the content is always the one given to the
     * constructor.
     */
    private final static class ConstantValue<T> extends AbstractValue<T> {

        private final T content;

        public ConstantValue(T content) {
            this.content = content;
        }

        @Override
        public T get() {
            return content;
        }

        @Override
        protected void setContent(T content) {
            // noop
        }
    }

    public static <T> Value<T> constant(T content) {
        return new ConstantValue<T>(content);
    }

    /**
     * Throws an {@link IllegalArgumentException} if {@code value} contains {@code null}.
     *
     * @param value the {@link ReadableValue} which must not contain {@code null}
     *
     * @throws IllegalArgumentException if {@code value} contains {@code null}
     */
    public static void ensureContent(ReadableValue<?> value) {
        if (value.isNull()) {
            throw new IllegalArgumentException("The specified Value must not contain a null value");
        }
    }

    /**
     * The text is formatted once at construction and again on every change event, so get only
     * returns the cached string and does no formatting.
     */
    private static class FormattedTextValue extends AbstractReadableValue<String> implements ValueListener<Object> {

        private final ReadableValue<String> pattern;
        private final Object[] args;
        private String formattedMessage;

        public FormattedTextValue(boolean weakListeners, ReadableValue<String> pattern, Object... args) {
            this.pattern = pattern;
            this.args = args;
            // The weak flag picks the listener kind for the pattern and for every ReadableValue
            // argument alike.
            if (weakListeners) {
                pattern.addWeakValueListener(this);
            } else {
                pattern.addValueListener(this);
            }
            // Only ReadableValue arguments are listened to; other arguments are fixed objects read
            // as they are on every format.
            for (Object arg : args) {
                if (arg instanceof ReadableValue) {
                    ReadableValue<?> readableArg = (ReadableValue<?>) arg;
                    if (weakListeners) {
                        readableArg.addWeakValueListener(this);
                    } else {
                        readableArg.addValueListener(this);
                    }
                }
            }

            // Listeners are registered before the first format.
            formattedMessage = formatMessage();
        }

        @SuppressWarnings("unchecked")
        private String formatMessage() {
            // Argument values are read again on each format; for pattern "{0} of {1}" with args [a
            // value holding 3, 10], arguments becomes [3, 10] and the text is "3 of 10".
            int len = args.length;
            Object[] arguments = new Object[len];
            for (int i = 0; i < len; i++) {
                Object arg = args[i];
                if (arg instanceof ReadableValue) {
                    arg = ((ReadableValue<Object>) arg).get();
                }
                arguments[i] = arg;
            }
            return MessageFormat.format(pattern.get(), arguments);
        }

        @Override
        public void contentChanged(ValueEvent<Object> valueEvent) {
            // Any source event rebuilds the whole text; the previous text is kept so the fired
            // event carries both old and new.
            String old = formattedMessage;
            formattedMessage = formatMessage();
            fireValueEvent(old, formattedMessage);
        }

        @Override
        public String get() {
            return formattedMessage;
        }

    }

    public static ReadableValue<String> formattedMessage(ReadableValue<String> pattern,
                                                         Object... args) {
        return new FormattedTextValue(false, pattern, args);
    }

    public static ReadableValue<String> weakFormattedMessage(ReadableValue<String> pattern,
                                                             Object... args) {
        return new FormattedTextValue(true, pattern, args);
    }

    private static class ConvertedReadableValue<S, T, V extends ReadableValue<S>> extends
		AbstractConvertedReadableValue<S, T, V> implements ReadableValue<T> {

	private final Converter<S, T> converter;

	public ConvertedReadableValue(V valueToConvert, Converter<S, T> converter) {
	    super(valueToConvert);
	    this.converter = converter;
	}

	@Override
	protected T sourceToTarget(S value) {
	    return converter.sourceToTarget(value);
	}
    }

    public static <S, T> ReadableValue<T> convert(ReadableValue<S> valueToConvert,
                                                  Converter<S, T> converter) {
        return new ConvertedReadableValue<S, T, ReadableValue<S>>(valueToConvert, converter);
    }

    private static class ConvertedValue<S, T, V extends Value<S>> extends
		    AbstractConvertedValue<S, T, V> {

	protected final BiDiConverter<S, T> converter;

	public ConvertedValue(V valueToConvert, BiDiConverter<S, T> converter) {
	    super(valueToConvert);
	    this.converter = converter;
	}

	@Override
	public T get() {
	    // Any Throwable from reading or converting the source is logged and replaced by the
	    // converted default value, so get does not throw because of it.
	    try {
		return super.get();
	    } catch (Throwable t) {
		LoggerManager.getLogger().warning(ConvertedValue.class, "error reading value form storage", t);
		return defaultValue().get();
	    }
	}

	@Override
	public ReadableValue<T> defaultValue() {
	    // The source's default value is passed through the same converter, giving a result of type
	    // T.
	    return Values.convert(valueToConvert.defaultValue(), converter);
	}

	@Override
	protected T sourceToTarget(S value) {
	    return converter.sourceToTarget(value);
	}

	@Override
	protected S targetToSource(T value) {
	    return converter.targetToSource(value);
	}
    }

    public static <S, T> Value<T> convert(Value<S> value, BiDiConverter<S, T> converter) {
        return new ConvertedValue<S, T, Value<S>>(value, converter);
    }


    private static BiDiConverter<Boolean, Boolean> INVERTER = new BiDiConverter<Boolean, Boolean>() {

        @Override
        public Boolean targetToSource(Boolean b) {
            return invert(b);
        }

        @Override
        public Boolean sourceToTarget(Boolean b) {
            return invert(b);
        }

        private Boolean invert(Boolean b) {
            // Null stays null, Boolean.TRUE maps to FALSE and any other non-null value maps to
            // TRUE, so both directions use the same mapping.
            return b == null ? null : b == Boolean.TRUE ? Boolean.FALSE : Boolean.TRUE;
        }
    };

    public static Value<Boolean> invert(Value<Boolean> toInvert) {
        return convert(toInvert, INVERTER);
    }

    private static class LazyReadableValue<T> extends AbstractReadableValue<T> {

        /**
         * The sentinel tells apart content not yet computed from content that was computed as
         * null.
         */
        private static final Object UN_INITIALIZED = new Object();
        private Callable<T> lazyContent;
        private volatile Object content = UN_INITIALIZED;

        private LazyReadableValue(Callable<T> lazyContent) {
            // A null callable is rejected here, when the value is created, rather than on the
            // first get.
            Objects.requireNonNull(lazyContent);
            this.lazyContent = lazyContent;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            // Double-checked locking: the volatile read skips the lock once content is set, and
            // the second read inside the lock stops two threads from both calling the callable.
            Object t = content;
            if (t == UN_INITIALIZED) {
                synchronized (this) {
                    t = content;
                    if (t == UN_INITIALIZED) {
                        try {
                            // A checked or runtime exception from the callable is wrapped in
                            // IllegalStateException; the finally block drops the callable either
                            // way, so after a failure a later get calls the null callable and
                            // throws IllegalStateException again.
                            content = t = lazyContent.call();
                        } catch (Exception e) {
                            throw new IllegalStateException("Initializing content:", e);
                        } finally {
                            lazyContent = null;
                        }
                    }
                }
            }
            return (T) t;
        }
    }

    public static <T> ReadableValue<T> lazyValue(Callable<T> lazyContent) {
        return new LazyReadableValue<>(lazyContent);
    }

}
