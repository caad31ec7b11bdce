// Stand-in for the host IDE's credential store: a secret's characters (the host clears them once read; this one keeps them).
package com.intellij.credentialStore;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class OneTimeString implements CharSequence {
  private final char[] myChars;

  public OneTimeString(@NotNull String value) { this(value.toCharArray()); }

  public OneTimeString(char @NotNull [] value) { myChars = value.clone(); }

  @Override
  public int length() { return myChars.length; }

  @Override
  public char charAt(int index) { return myChars[index]; }

  @Override
  public @NotNull CharSequence subSequence(int start, int end) { return new String(myChars, start, end - start); }

  public char @NotNull [] toCharArray() { return myChars.clone(); }

  @Override
  public @NotNull String toString() { return new String(myChars); }

  @Override
  public boolean equals(Object o) { return o instanceof OneTimeString && Arrays.equals(myChars, ((OneTimeString)o).myChars); }

  @Override
  public int hashCode() { return Arrays.hashCode(myChars); }
}
