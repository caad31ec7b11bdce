// Stand-in for the host IDE's platform: a string as stubs keep it (a name read from a stub stream).
package com.intellij.util.io;

public final class StringRef {
  public static final StringRef[] EMPTY_ARRAY = new StringRef[0];
  private final String myString;

  private StringRef(String string) { myString = string; }

  public static StringRef fromString(String string) { return string == null ? null : new StringRef(string); }

  public static String toString(StringRef ref) { return ref == null ? null : ref.getString(); }

  public String getString() { return myString; }

  @Override public boolean equals(Object o) { return o instanceof StringRef && myString.equals(((StringRef)o).myString); }
  @Override public int hashCode() { return myString.hashCode(); }
  @Override public String toString() { return myString; }
}
