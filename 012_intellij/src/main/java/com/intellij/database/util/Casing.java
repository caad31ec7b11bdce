package com.intellij.database.util;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The identifier cases of a database: one for plain (unquoted) identifiers and one for quoted ones.
 */
public final class Casing {
  /**
   * create returns this instance for exact/exact instead of a new one.
   */
  public static final Casing EXACT = new Casing(Case.EXACT, Case.EXACT);

  public final @NotNull Case plain;
  public final @NotNull Case quoted;

  private Casing(@NotNull Case plain, @NotNull Case quoted) {
    this.plain = plain;
    this.quoted = quoted;
  }

  public static @NotNull Casing create(@NotNull Case plain, @NotNull Case quoted) {
    return plain == Case.EXACT && quoted == Case.EXACT ? EXACT : new Casing(plain, quoted);
  }

  /**
   * The case for a plain identifier when {@code plainIdentifier} is true, else for a quoted one.
   */
  public @NotNull Case choose(boolean plainIdentifier) {
    return plainIdentifier ? plain : quoted;
  }

  /**
   * The written form read back by {@link #of(String)}, such as "lower/exact".
   */
  public @NotNull String specification() {
    return plain.name().toLowerCase(Locale.ENGLISH) + "/" + quoted.name().toLowerCase(Locale.ENGLISH);
  }

  /**
   * Reads a specification; null when the text is not one.
   */
  public static @Nullable Casing of(@Nullable String specification) {
    if (specification == null) return null;
    // Only the first slash splits the text, so "a/b/c" fails on "b/c".
    int slash = specification.indexOf('/');
    if (slash < 0) return null;
    try {
      // Both parts are trimmed and upper-cased, so " Lower / EXACT " is read too. An unknown name
      // makes valueOf throw, and that becomes null.
      return create(Case.valueOf(specification.substring(0, slash).trim().toUpperCase(Locale.ENGLISH)),
                    Case.valueOf(specification.substring(slash + 1).trim().toUpperCase(Locale.ENGLISH)));
    }
    catch (IllegalArgumentException e) {
      return null;
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Casing && ((Casing)o).plain == plain && ((Casing)o).quoted == quoted;
  }

  @Override
  public int hashCode() {
    // Consistent with equals, which compares both cases.
    return plain.hashCode() * 31 + quoted.hashCode();
  }

  @Override
  public String toString() {
    return specification();
  }
}
