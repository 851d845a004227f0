/*
 * Stand-in for Google Analytics' crash reporter: sends an exception hit to its tracker, then
 * passes the crash on to the handler it wraps.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler next;
    private ExceptionParser parser;

    /**
     * Ignores context; the real one builds a parser from it.
     */
    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler next, Context context) {
        this.tracker = tracker;
        this.next = next;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "exception");
        hit.put("description", parser != null ? parser.getDescription(thread.getName(), t) : String.valueOf(t));
        tracker.send(hit);
        if (next != null) next.uncaughtException(thread, t);
    }
}
