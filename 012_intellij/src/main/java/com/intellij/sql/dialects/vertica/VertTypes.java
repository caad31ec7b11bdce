package com.intellij.sql.dialects.vertica;

/**
 * Every type of the Vertica dialect in one place: its keyword tokens (its elements are the common ones).
 */
public interface VertTypes extends VerticaTokens {
}
