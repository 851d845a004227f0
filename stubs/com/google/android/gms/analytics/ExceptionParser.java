/*
 * Stand-in for Google Analytics' exception parser: turns a crash into its description.
 */
package com.google.android.gms.analytics;

public interface ExceptionParser {

    String getDescription(String threadName, Throwable t);
}
