package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/**
 * A statement a trigger or rule fires on; {@link #code} is its letter in the serialized form.
 */
public enum TrigEvent {
  INSERT('I'),
  UPDATE('U'),
  DELETE('D'),
  SELECT('S'),
  TRUNCATE('T');

  public final char code;

  TrigEvent(char code) {
    this.code = code;
  }

  /**
   * The event with the given letter (any case), or null.
   */
  public static @Nullable TrigEvent of(char code) {
    // Matches either case, e.g. 'u' gives UPDATE; any other letter gives null.
    char c = Character.toUpperCase(code);
    for (TrigEvent e : values()) {
      if (e.code == c) return e;
    }
    return null;
  }
}
