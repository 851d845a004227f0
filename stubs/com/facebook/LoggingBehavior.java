/*
 * Stand-in for the Facebook SDK's logging behaviours; only the one the trackers turn on.
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
