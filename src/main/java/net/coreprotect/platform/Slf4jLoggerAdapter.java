package net.coreprotect.platform;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A java.util.logging logger that writes through the game's SLF4J logger, so the services that
 * take a JUL logger end up in the server log.
 */
public final class Slf4jLoggerAdapter extends Logger {

    private final org.slf4j.Logger delegate;

    public Slf4jLoggerAdapter(org.slf4j.Logger delegate) {
        // requireNonNull runs before the logger is built. The null resource bundle name means
        // messages go out as given.
        super(Objects.requireNonNull(delegate, "delegate").getName(), null);
        this.delegate = delegate;
        // Every record goes to the delegate; parent handlers would print it a second time.
        setUseParentHandlers(false);
    }

    /** Asks the delegate, so the SLF4J configuration decides which levels are written. */
    @Override
    public boolean isLoggable(Level level) {
        // Level mapping: SEVERE and up to error, WARNING to warn, INFO to info, CONFIG and FINE to
        // debug, FINER and below to trace. OFF goes to error and ALL to trace.
        int value = level.intValue();
        if (value >= Level.SEVERE.intValue()) {
            return delegate.isErrorEnabled();
        }
        if (value >= Level.WARNING.intValue()) {
            return delegate.isWarnEnabled();
        }
        if (value >= Level.INFO.intValue()) {
            return delegate.isInfoEnabled();
        }
        return value >= Level.FINE.intValue() ? delegate.isDebugEnabled() : delegate.isTraceEnabled();
    }

    @Override
    public void log(LogRecord record) {
        // A null record is dropped without output.
        if (record == null) {
            return;
        }
        int value = record.getLevel().intValue();
        // Only the raw message and the throwable reach SLF4J; the record's parameters are not
        // used.
        String message = record.getMessage();
        Throwable thrown = record.getThrown();
        // Same thresholds as isLoggable, so both map a level the same way. The SLF4J calls apply
        // the delegate's own level.
        if (value >= Level.SEVERE.intValue()) {
            delegate.error(message, thrown);
        }
        else if (value >= Level.WARNING.intValue()) {
            delegate.warn(message, thrown);
        }
        else if (value >= Level.INFO.intValue()) {
            delegate.info(message, thrown);
        }
        else if (value >= Level.FINE.intValue()) {
            delegate.debug(message, thrown);
        }
        else {
            delegate.trace(message, thrown);
        }
    }
}
