package com.intellij.database.model.properties;

/**
 * The sort of a user-defined PostgreSQL type.
 */
public enum PgDataTypeSubKind {
  NONE, BASE, COMPOSITE, DOMAIN, ENUM, PSEUDO, RANGE, MULTIRANGE;

  /**
   * The name as a person reads it, such as "date time".
   */
  public String human_readable_name() {
    // Turns a constant name into lower-case words, for example a constant FOO_BAR would read "foo
    // bar". ENGLISH keeps the result independent of the default locale.
    return name().toLowerCase(java.util.Locale.ENGLISH).replace('_', ' ');
  }
}
