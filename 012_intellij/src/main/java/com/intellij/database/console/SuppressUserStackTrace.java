package com.intellij.database.console;

/**
 * An exception whose message alone is shown to the user, without its stack trace.
 */
public interface SuppressUserStackTrace {
}
